/*
 * Asks the server to resend the verification email for one address on a background thread, then
 * passes the shared ObvirixData.serviceResponce text to the activity. The activity must implement
 * SendEmailVerificationListener, or the constructor's cast throws ClassCastException.
 */
package net.obvirix.async;

import android.app.Activity;
import android.os.AsyncTask;

import net.obvirix.ObvirixData;
import net.obvirix.commonutils.Constant;
import net.obvirix.http.client.WebServiceMethod;
import net.obvirix.http.datamodel.JsonResponseLogin;
import net.obvirix.iproxdelegate.SendEmailVerificationListener;

public class SignUpAsyncVerification extends
		AsyncTask<String, Void, JsonResponseLogin> {

	private Activity activity;
	private String emailID;
	SendEmailVerificationListener listenere;

	public SignUpAsyncVerification(String email, Activity act) {
		this.activity = act;
		this.emailID = email;
		listenere = (SendEmailVerificationListener) act;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	};

	@Override
	protected JsonResponseLogin doInBackground(String... params) {
		WebServiceMethod method = new WebServiceMethod();
		JsonResponseLogin response = method.resendVerificationEmail(emailID);
		return response;

	}

	@Override
	protected void onPostExecute(JsonResponseLogin result) {
		super.onPostExecute(result);

		// A success, an error code and a null result all produce the same callback, so the
		// listener must read the outcome from the response text.
		if (result != null) {

			if (result.responseCode == Constant.RESPONSE_SUCCESS_CODE) {
				listenere.onEmailVerificationListener(ObvirixData.serviceResponce);
			} else {
				listenere.onEmailVerificationListener(ObvirixData.serviceResponce);
			}

		} else {
			listenere.onEmailVerificationListener(ObvirixData.serviceResponce);
		}
	}
}
