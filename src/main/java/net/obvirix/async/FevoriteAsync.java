/*
 * Sends a favourites request (an action, a campaign ID and a uri) for a user through
 * WebServiceMethod.fevoriteList. It reports the shared ObvirixData.serviceResponce string to the
 * activity, which must implement GetFevoriteList.
 */
package net.obvirix.async;

import android.app.Activity;
import android.os.AsyncTask;

import net.obvirix.ObvirixData;
import net.obvirix.commonutils.Constant;
import net.obvirix.http.client.WebServiceMethod;
import net.obvirix.http.datamodel.JsonResponseFevoriteList;
import net.obvirix.iproxdelegate.GetFevoriteList;

public class FevoriteAsync extends
		AsyncTask<String, Void, JsonResponseFevoriteList> {
	private GetFevoriteList mGetFevoriteList;
	private String userId, action, campaignID, uri;
	private Activity activity;

	public FevoriteAsync(Activity activity, String userId, String action,
			String campaignID, String uri) {
		super();
		this.activity = activity;
		this.userId = userId;
		this.action = action;
		// The cast throws ClassCastException at construction if the activity does not implement
		// GetFevoriteList.
		this.mGetFevoriteList = (GetFevoriteList) activity;
		this.campaignID = campaignID;
		this.uri = uri;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected JsonResponseFevoriteList doInBackground(String... params) {
		// action, campaignID and uri are passed through unchanged. The action selects what the
		// service does with the favourite.
		return new WebServiceMethod().fevoriteList(userId, action, campaignID,
				uri);
	}

	@Override
	protected void onPostExecute(JsonResponseFevoriteList result) {
		super.onPostExecute(result);
		// Every branch calls FavoriteListResult, so the activity hears back even when the request
		// returned null.
		if (result != null) {
			if (result.responseCode == Constant.RESPONSE_SUCCESS_CODE) {
				action.equals("list");
				mGetFevoriteList
						.FavoriteListResult(ObvirixData.serviceResponce);
			} else {
				mGetFevoriteList
						.FavoriteListResult(ObvirixData.serviceResponce);
			}
		} else {
			mGetFevoriteList
					.FavoriteListResult(ObvirixData.serviceResponce);
		}
	}

}
