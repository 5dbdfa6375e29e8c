/*
 * Logs a user in on a background thread and reports the outcome to a LoginListener with a status
 * code: 1 for success, 0 for any failure, and 2 when the second constructor replays a saved login
 * response. On success the parsed response fills AppSession, which also stores the raw response
 * text. A ban response sets the "iPXBanLogin" flag in the "net.obvirix" preferences, and
 * doInBackground checks that flag before any network call.
 */
package net.obvirix.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import net.obvirix.ObvirixData;
import net.obvirix.commonutils.AppSession;
import net.obvirix.commonutils.Constant;
import net.obvirix.http.client.WebServiceMethod;
import net.obvirix.http.datamodel.JsonResponseLogin;
import net.obvirix.iproxdelegate.LoginListener;

public class LoginAsync extends AsyncTask<String, Void, JsonResponseLogin> {

	private Context context;
	private String emailID;
	private String password;
	private String timeStamp;
	LoginListener listener;
	private AppSession session;
	private SharedPreferences preferences;
	/**
	 * Only the first constructor sets this, always to true, and nothing else changes it, so a
	 * session saved after a live login is marked as remembered.
	 */
	boolean rememberMe;

	public LoginAsync(String email, String password, String timeStamp,
			Context context, LoginListener listener) {
		this.context = context;
		emailID = email;
		this.password = password;
		this.timeStamp = timeStamp;
		rememberMe = true;
		session = new AppSession(context);
		this.listener = listener;
		preferences = context.getSharedPreferences("net.obvirix",
				Context.MODE_PRIVATE);
	}

	// Restores the session from a saved login response instead of logging in again.
	public LoginAsync(String email, String password, String timeStamp,
			Context context, LoginListener listener, String response) {
		WebServiceMethod method = new WebServiceMethod();
		JsonResponseLogin resultData = method.getLoginResponse(response);
		session = new AppSession(context);
		// Everything here runs inside the constructor on the caller's thread, so the listener
		// receives code 2 before the constructor returns and no network request is made.
		session.setSession(email, password, true, true, "e",
				resultData.MINIMUMBEACONPERIOD, resultData.ABOUTURL,
				resultData.BKGURL, resultData.FNAME,
				resultData.MINIMUMPROXIMITYBEACONPERIOD);
		session.setUID(resultData.USERUUID);
		session.setMinDB(resultData.MINDB);
		session.setBackgroudScanPeriod(resultData.BKGSCANPERIOD);
		listener.onLoginComplete(2, ObvirixData.serviceResponce);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected JsonResponseLogin doInBackground(String... params) {
		// Once set, the ban flag makes this return null without contacting the server, and
		// onPostExecute reports that as code 0; nothing here clears the flag.
		boolean isBannedLogin = preferences.getBoolean("iPXBanLogin", false);
		WebServiceMethod method = null;
		if (!isBannedLogin) {
			method = new WebServiceMethod();
			return method.login(emailID, password, timeStamp, context);
		}
		return null;
	}

	@Override
	protected void onPostExecute(JsonResponseLogin resultData) {
		super.onPostExecute(resultData);
		SharedPreferences.Editor editor = null;
		if (resultData != null) {

			if (resultData.responseCode == Constant.RESPONSE_SUCCESS_CODE) {

				session.setSession(emailID, password, true, rememberMe, "e",
						resultData.MINIMUMBEACONPERIOD, resultData.ABOUTURL,
						resultData.BKGURL, resultData.FNAME,
						resultData.MINIMUMPROXIMITYBEACONPERIOD);
				session.setUID(resultData.USERUUID);
				session.setMinDB(resultData.MINDB);
				session.setBackgroudScanPeriod(resultData.BKGSCANPERIOD);
				// The raw response text is kept so it can be read back later with
				// getLoginResponse.
				session.setLoginResponse(ObvirixData.serviceResponce);
				listener.onLoginComplete(1, ObvirixData.serviceResponce);

			} else {
				int responseCode = resultData.responseCode;
				switch (responseCode) {
				// Only the ban code gets extra handling; every other non-success code falls
				// through to the code 0 callback.
				case Constant.RESPONSE_BAN_LOGIN_CODE:
					// banned user
					editor = preferences.edit();
					editor.putBoolean("iPXBanLogin", true);
					editor.commit();
					break;
				}
				listener.onLoginComplete(0, ObvirixData.serviceResponce);
			}
		} else {
			listener.onLoginComplete(0, ObvirixData.serviceResponce);
		}

	}
}
