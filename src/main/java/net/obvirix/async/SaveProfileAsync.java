/*
 * Sends profile changes for one user to the server on a background thread and hands the shared
 * ObvirixData.serviceResponce text to the listener when done. The activity passed in also serves
 * as the listener, so the caller decides success or failure from that text, not from this class.
 */
package net.obvirix.async;

import android.app.Activity;
import android.os.AsyncTask;

import net.obvirix.ObvirixData;
import net.obvirix.commonutils.Constant;
import net.obvirix.http.client.WebServiceMethod;
import net.obvirix.http.datamodel.JsonResponseSignUp;
import net.obvirix.iproxdelegate.SaveProfileDataListener;

public class SaveProfileAsync extends
		AsyncTask<String, Void, JsonResponseSignUp> {

	private Activity activity;
	private String userUUID;
	private String email;
	private String mobile;
	private String password;
	private String acceptOffers;
	private String maxDailyInteractions;

	SaveProfileDataListener listener;

	public SaveProfileAsync(String userUUID, String email, String password,
			String mobile, String acceptOffers, Activity act,
			String maxDailyInteractions) {
		this.activity = act;
		this.userUUID = userUUID;
		this.email = email;
		this.mobile = mobile;
		this.password = password;
		this.acceptOffers = acceptOffers;
		this.maxDailyInteractions = maxDailyInteractions;
		// The cast requires the activity to implement SaveProfileDataListener; otherwise
		// construction throws ClassCastException.
		listener = (SaveProfileDataListener) act;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	};

	@Override
	protected JsonResponseSignUp doInBackground(String... params) {
		WebServiceMethod method = new WebServiceMethod();
		JsonResponseSignUp response = method.saveProfile(userUUID, email,
				password, mobile, acceptOffers, maxDailyInteractions);
		return response;

	}

	@Override
	protected void onPostExecute(JsonResponseSignUp result) {
		super.onPostExecute(result);

		// All three branches make the same call, so a success, an error code and a null result all
		// reach the listener the same way.
		if (result != null) {

			if (result.responseCode == Constant.RESPONSE_SUCCESS_CODE) {
				listener.onSaveProfileDataListener(ObvirixData.serviceResponce);
			} else {
				listener.onSaveProfileDataListener(ObvirixData.serviceResponce);
			}

		} else {
			listener.onSaveProfileDataListener(ObvirixData.serviceResponce);
		}
	}
}
