/*
 * Fetches a user's categories through WebServiceMethod.category on a worker thread. It passes the
 * shared ObvirixData.serviceResponce string to the context, which must implement
 * ListCategoryListener.
 */
package net.obvirix.async;

import android.content.Context;
import android.os.AsyncTask;

import net.obvirix.ObvirixData;
import net.obvirix.commonutils.Constant;
import net.obvirix.http.client.WebServiceMethod;
import net.obvirix.http.datamodel.JsonResponseCategory;
import net.obvirix.iproxdelegate.ListCategoryListener;

public class CategoryAsync extends
		AsyncTask<String, Void, JsonResponseCategory> {
	private ListCategoryListener listener;
	private String userId, action;
	private Context activity;

	public CategoryAsync(String userId, String action, Context context) {
		super();
		this.activity = context;
		this.userId = userId;
		this.action = action;
		// The cast throws ClassCastException at construction if the context does not implement
		// ListCategoryListener.
		this.listener = (ListCategoryListener) context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected JsonResponseCategory doInBackground(String... params) {
		return new WebServiceMethod().category(userId, action);
	}

	@Override
	protected void onPostExecute(JsonResponseCategory result) {
		super.onPostExecute(result);
		// All three branches make the same call, so the listener runs even on a null result. It
		// must tell success from failure by reading the string.
		if (result != null) {
			if (result.responseCode == Constant.RESPONSE_SUCCESS_CODE) {
				listener
						.onListCategoryListener(ObvirixData.serviceResponce);
			} else {
				listener
						.onListCategoryListener(ObvirixData.serviceResponce);
			}
		} else {
			listener
					.onListCategoryListener(ObvirixData.serviceResponce);
		}
	}

}
