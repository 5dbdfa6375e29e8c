/*
 * Logs a user out through WebServiceMethod.getLogOut on a worker thread. It reports a status flag
 * and the shared service response string to a LogoutListener passed in directly, so the context
 * need not implement it.
 */
package net.obvirix.async;

import android.content.Context;
import android.os.AsyncTask;

import net.obvirix.ObvirixData;
import net.obvirix.commonutils.Constant;
import net.obvirix.http.client.WebServiceMethod;
import net.obvirix.http.datamodel.JsonResponseForgotPassword;
import net.obvirix.iproxdelegate.LogoutListener;

public class LogOutAsync extends
		AsyncTask<String, Void, JsonResponseForgotPassword> {
	private LogoutListener listener;
	private String userUUID;
	private Context context;

	public LogOutAsync(String userUUID, Context context,LogoutListener listener) {
		super();
		this.context = context;
		this.userUUID = userUUID;
		// The listener must be non-null, because every branch of onPostExecute calls it.
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected JsonResponseForgotPassword doInBackground(String... params) {
		return new WebServiceMethod().getLogOut(userUUID);
	}

	@Override
	protected void onPostExecute(JsonResponseForgotPassword result) {
		super.onPostExecute(result);
		// The status is 1 only for a non-null result with the success code. A failure code and a
		// null result both give 0.
		if (result != null) {
			if (result.responseCode == Constant.RESPONSE_SUCCESS_CODE) {
				listener.onLogoutComplete(1, ObvirixData.serviceResponce);
			} else {
				listener.onLogoutComplete(0, ObvirixData.serviceResponce);
			}
		} else {
			listener.onLogoutComplete(0, ObvirixData.serviceResponce);
		}
	}

}
