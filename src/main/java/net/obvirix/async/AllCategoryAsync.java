/*
 * Fetches the category list for a user on a worker thread, through WebServiceMethod.category. The
 * reply goes to the context, which must implement ListAllCategoryListener, on the UI thread.
 */
package net.obvirix.async;

import android.content.Context;
import android.os.AsyncTask;

import net.obvirix.ObvirixData;
import net.obvirix.http.client.WebServiceMethod;
import net.obvirix.http.datamodel.JsonResponseCategory;
import net.obvirix.iproxdelegate.ListAllCategoryListener;

public class AllCategoryAsync extends AsyncTask<String, Void, JsonResponseCategory> {
	private ListAllCategoryListener listener;
	private String userId, action;
	private Context activity;

	public AllCategoryAsync(String userId, String action, Context context) {
		super();
		this.activity = context;
		this.userId = userId;
		this.action = action;
		// The cast throws ClassCastException at construction if the context does not implement
		// ListAllCategoryListener.
		this.listener = (ListAllCategoryListener) context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected JsonResponseCategory doInBackground(String... params) {
		// Any params passed to execute are ignored, because userId and action come from the
		// constructor.
		return new WebServiceMethod().category(userId, action);
	}

	@Override
	protected void onPostExecute(JsonResponseCategory result) {
		super.onPostExecute(result);
		// The listener gets the shared ObvirixData.serviceResponce rather than result, and is
		// called even when result is null.
		listener.onListAllCategoryListener(ObvirixData.serviceResponce);
	}

}
