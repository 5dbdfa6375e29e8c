package net.obvirix;

import android.app.Activity;

import net.obvirix.async.GetProfileAsync;
import net.obvirix.async.SaveProfileAsync;
import net.obvirix.async.SignUpAsyncVerification;
import net.obvirix.commonutils.AppSession;

/**
 * Each call reads the uid from a new AppSession and starts an async task. No status is returned.
 */
public class ObvirixAdmin {
	
	AppSession appSession;
	
	/**
	 * Requests the user profile.
	 * 
	 */
	public void obviRix_getProfile(Activity activity)
	{
		appSession = new AppSession(activity);
		new GetProfileAsync(appSession.getUid(), activity).execute("");
	}

	/**
	 * Saves the user profile.
	 * 
	 * @param activity
	 *            Represent the current activity context
	 * @param name
	 *            Represent the user name
	 * @param surName
	 *            Represent the user surname.
	 * @param emailId
	 *            Represent the user email address .
	 * @param mobNo
	 *            Represent the user mobile number.
	 * @param imageUrl
	 *            Represent the user image URL.
	 */
	public void obviRix_saveProfile(Activity activity, String name, String surName,
			String emailId, String mobNo, String imageUrl) {
		appSession = new AppSession(activity);
		// trim requires emailId to be non-null. mobNo is passed unchanged; the password and the offers flag stay as they are.
		new SaveProfileAsync(appSession.getUid(), emailId.trim(), null, mobNo, null, activity, "0").execute("");
	}

	public void obviRix_resendVerificationEmail (Activity activity, String emailId) {
		new SignUpAsyncVerification(emailId.trim(), activity).execute("");
	}

}
