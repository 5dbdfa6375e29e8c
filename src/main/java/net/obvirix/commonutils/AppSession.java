/*
 * Keeps the logged-in user's settings in the private "USER_PREFS" SharedPreferences, read and
 * written through the fixed key strings below. The constructor creates one editor that every
 * setter reuses, and each setter commits at once, so values are on disk before it returns.
 * setSession also restarts location monitoring through LocationUtils, so each login or restored
 * session resets it.
 */
package net.obvirix.commonutils;

import android.content.Context;
import android.content.SharedPreferences;

import net.obvirix.location.LocationUtils;

public class AppSession {
	private SharedPreferences appSharedPrefs;
	/**
	 * Every setter commits through this editor, so no setter ever carries unsaved edits from an
	 * earlier one.
	 */
	private SharedPreferences.Editor prefsEditor;
	private Context context;

	public AppSession(Context context) {
		appSharedPrefs = context.getSharedPreferences("USER_PREFS",
				Context.MODE_PRIVATE);
		this.context = context;
		this.prefsEditor = appSharedPrefs.edit();
	}

	/**
	 * These strings are the stored keys, spelling included ("remmember"), so renaming one makes
	 * values saved under the old key unreadable.
	 */
	private static String EMAIL = "email";

	private static String PASSWORD = "password";

	private static String USER_STATUS = "user_status";

	private static String REMEMBER = "remmember";

	private static String TIME_DIFFERENCE = "timedifference";

	private static String UID = "uid";

	private static String LOGIN_TYPE = "login_type";

	private static String TAG_INTERVAL = "interval";

	private static String BEACON_ID = "beaconId";

	private static String TAG_PROX_INTERVAL = "proxinterval";

	private static String ABOUTURL = "aboutURL";

	private static String BKGURL = "bkgURL";

	private static String FNAME = "fName";

	private static String LOGIN_RESPONSE = "login_response";

	private static String MINDB = "mindb";

	private static String BKG_SCAN_PERIOD = "bkgscanbetweenperiod";

	public void setSession(String emailID, String password, boolean status,
			boolean remember, String login_type, int interval, String aboutURL,
			String bkgURL, String fName, int proxInterval) {
		// A failure while cancelling is printed and ignored, so the repeating location service
		// below is still set up.
		try {
			LocationUtils.cancelLocationMonitoring(context);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		LocationUtils.setRepeatLocationService(context);
		// A null email leaves any previously saved email in place.
		if (emailID != null) {
			prefsEditor.putString(EMAIL, emailID);
		}

		prefsEditor.putBoolean(USER_STATUS, status);
		prefsEditor.putBoolean(REMEMBER, remember);
		// Both intervals are multiplied by 1000 and stored as longs, e.g. 5 is saved as 5000;
		// getIntervalTime returns the scaled value.
		prefsEditor.putLong(TAG_INTERVAL, (interval * 1000));
		prefsEditor.putLong(TAG_PROX_INTERVAL, (proxInterval * 1000));
		prefsEditor.putString(LOGIN_TYPE, login_type);
		prefsEditor.putString(ABOUTURL, aboutURL);
		prefsEditor.putString(BKGURL, bkgURL);
		prefsEditor.putString(FNAME, fName);
		// MINDB is reset to 10 here; LoginAsync calls setMinDB right after this to store the
		// server's value.
		prefsEditor.putLong(MINDB, 10);
		prefsEditor.commit();
	}

	public void setLoginResponse(String result) {
		prefsEditor.putString(LOGIN_RESPONSE, result);
		prefsEditor.commit();
	}

	public String getLoginResponse() {
		return appSharedPrefs.getString(LOGIN_RESPONSE, null);
	}

	public void setUID(String result) {
		prefsEditor.putString(UID, result);
		prefsEditor.commit();
	}

	public void setMinDB(int result) {
		prefsEditor.putLong(MINDB, result);
		prefsEditor.commit();
	}

	public int getBackgroudScanPeriod() {
		// The value is stored with putInt, so it is read back with getInt; 2 is returned when
		// nothing has been saved yet.
		return appSharedPrefs.getInt(BKG_SCAN_PERIOD, 2);
	}

	public void setBackgroudScanPeriod(int period) {
		prefsEditor.putInt(BKG_SCAN_PERIOD, period);
		prefsEditor.commit();
	}

	public void setBeconseID(String beaconId) {
		prefsEditor.putString(BEACON_ID, beaconId);
		prefsEditor.commit();
	}

	public void setBackgroudURL(String bkgURL) {
		prefsEditor.putString(BKGURL, bkgURL);
		prefsEditor.commit();
	}

	public void setFoundTime(long foundTime) {
		prefsEditor.putLong(TIME_DIFFERENCE, foundTime);
		prefsEditor.commit();
	}

	public long getFoundTime() {
		return appSharedPrefs.getLong(TIME_DIFFERENCE, 0l);
	}

	public long getIntervalTime() {
		return appSharedPrefs.getLong(TAG_INTERVAL, 0l);
	}

	public String getBeaconId() {
		return appSharedPrefs.getString(BEACON_ID, null);
	}

	public String getUid() {
		return appSharedPrefs.getString(UID, null);
	}

	public Long getMinDB() {
		return appSharedPrefs.getLong(MINDB, 10);
	}

	public void storeLocationValue(final double latitude,
			final double longitude, final double accuracy) {
		// Coordinates are kept as text via String.valueOf, e.g. 12.5 becomes "12.5", so readers
		// must parse them back into numbers.
		prefsEditor.putString("latitude", getStringValue(latitude));
		prefsEditor.putString("longitude", getStringValue(longitude));
		prefsEditor.putString("accuracy", getStringValue(accuracy));
		prefsEditor.commit();
	}

	public String getStringValue(final double param) {
		return String.valueOf(param);
	}

}
