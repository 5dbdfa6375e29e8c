/*
 * Sends a user's selected strings to WebServiceMethod.addCategory on a worker thread and reports
 * to the activity, which must implement AddCategoryListener. On the success code it shows the
 * server message, finishes the activity, then calls the listener. Every other outcome only calls
 * the listener.
 */
package net.obvirix.async;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;

import net.obvirix.ObvirixData;
import net.obvirix.commonutils.Constant;
import net.obvirix.http.client.WebServiceMethod;
import net.obvirix.http.datamodel.JsonResponseCategory;
import net.obvirix.iproxdelegate.AddCategoryListener;

public class CategoryAddAsync extends
		AsyncTask<String, Void, JsonResponseCategory> {

	private AddCategoryListener listener;
	private ArrayList<String> selected;
	private String userId, action;
	private Activity activity;

	public CategoryAddAsync(String userId, String action, Activity activity,
			ArrayList<String> selected) {
		super();
		this.activity = activity;
		this.userId = userId;
		this.action = action;
		// The cast throws ClassCastException at construction if the activity does not implement
		// AddCategoryListener.
		this.listener = (AddCategoryListener) activity;
		this.selected = selected;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected JsonResponseCategory doInBackground(String... params) {
		return new WebServiceMethod().addCategory(userId, action, selected);
	}

	@Override
	protected void onPostExecute(JsonResponseCategory result) {
		super.onPostExecute(result);
		if (result != null) {
			if (result.responseCode == Constant.RESPONSE_SUCCESS_CODE) {
				Toast.makeText(activity, result.responseMessage,
						Toast.LENGTH_SHORT).show();
				// finish() only asks the activity to close, so the listener call just after it
				// still runs.
				activity.finish();
				listener
						.onAddCategoryListener(ObvirixData.serviceResponce);
			} else {
				listener
						.onAddCategoryListener(ObvirixData.serviceResponce);
			}
		} else {
			// A null result from a failed request still calls the listener, with whatever
			// ObvirixData.serviceResponce holds.
			listener
					.onAddCategoryListener(ObvirixData.serviceResponce);
		}
	}

}
