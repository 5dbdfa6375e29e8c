/*
 * Registers a new account on a background thread and reports to a SignUpListener with 1 for
 * success or 0 for failure, along with the shared ObvirixData.serviceResponce text. Only a success
 * response writes anything locally: the returned UserUUID is saved through AppSession so later
 * code can read it with getUid.
 */
package net.obvirix.async;

import android.content.Context;
import android.os.AsyncTask;

import net.obvirix.ObvirixData;
import net.obvirix.commonutils.AppSession;
import net.obvirix.commonutils.Constant;
import net.obvirix.http.client.WebServiceMethod;
import net.obvirix.http.datamodel.JsonResponseSignUp;
import net.obvirix.iproxdelegate.SignUpListener;

public class SignUpAsync extends AsyncTask<String, Void, JsonResponseSignUp> {

	private Context context;
	private String firstname;
	private String emailID;
	private String mobile;
	private String password;
	private String appID;
	private String appVer;
	private SignUpListener listener;

	public SignUpAsync(String firstname, String emailID, String mobile,
			String password, Context context, String appID, String appVer,
			SignUpListener listener) {
		this.context = context;
		this.firstname = firstname;
		this.emailID = emailID;
		this.mobile = mobile;
		this.password = password;
		this.appID = appID;
		this.appVer = appVer;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected JsonResponseSignUp doInBackground(String... params) {
		WebServiceMethod method = new WebServiceMethod();
		return method.signUp(firstname, emailID, mobile, password, appID,
				appVer);

	}

	@Override
	protected void onPostExecute(JsonResponseSignUp result) {
		super.onPostExecute(result);

		// A null result and a non-success response code both give 0; only RESPONSE_SUCCESS_CODE
		// gives 1 and stores the user ID.
		if (result != null) {

			if (result.responseCode == Constant.RESPONSE_SUCCESS_CODE) {
				// A new AppSession reads and writes the same "USER_PREFS" store as every other
				// instance, so the saved ID is visible to all of them.
				AppSession appSession = new AppSession(context);
				appSession.setUID(result.UserUUID);
				listener.onSignUpComplete(1, ObvirixData.serviceResponce);
			} else {
				listener.onSignUpComplete(0, ObvirixData.serviceResponce);
			}

		} else {
			listener.onSignUpComplete(0, ObvirixData.serviceResponce);

		}
	}
}
