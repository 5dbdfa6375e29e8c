/*
 * Holds shared constants and a few mutable static settings. They cover preference keys, scan
 * types, the names of the two private sync files, and integer codes for sync kinds and beacon-info
 * results. CommonUtils relies on the file names, and saveOfflineStats relies on the result codes
 * it maps to stored device types.
 */
package net.obvirix.commonutils;

import org.json.JSONObject;

public class Constant {
	public static final String BLANK_STRING = "";
	/**
	 * PACKAGE_NAME, IPROX_SDK_VERSION, isPBNull, CONSTANT_KEY and FILTER are not final. Any code
	 * can change them at run time, and every reader sees the shared value.
	 */
	public static String PACKAGE_NAME = BLANK_STRING;

	//		<!-- -: Required default values for offline mode :- -->
	public static String IPROX_SDK_VERSION = "1.1";
	public static final String BASE_URL = "https://cms.sdkhost.example/mapi";
	public static final String CONSTANT_HELLO_KEY = BLANK_STRING;
	public static final int RESPONSE_SUCCESS_CODE = 200;
	public static final int RESPONSE_BAN_LOGIN_CODE = 999;
	public static boolean isPBNull = false;
	public static String CONSTANT_KEY = BLANK_STRING;
	public static JSONObject FILTER = new JSONObject();

	//		<!-- -: Required static tags for obviRix operationsfor Login :- -->
	public static final String IS_LOGGED_IN = "isLogin";
	public static final String LOGIN_PREFERENCES = "loginPrefrence";
	public static final String TIME_STAMP = "timePrefrence";
	public static final String USERUUID = "UserUUID";
	public static final String PASSWORD = "pwd";

	//		<!-- -: Required static tags for obviRix operations for Facebook Login :- -->
	public static final String EMAIL = "email";
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

	//		<!-- -: Required types for obviRix operations for local iBeacon SCAN :- -->
	public static final int IBEACON_TYPE = 1;
	public static final int QR_CODE_TYPE = 2;
	public static final int NFC_TYPE = 3;

	public static final String DEFAULT_NOTIFICATION_CHANNEL = "miscellaneous";
	/**
	 * Both names refer to files in the app's private files directory, opened by name through
	 * Context.
	 */
	public static final String SYNC_OFFLINE_CONTENTS_FILE = "ipxofflinecontent.srl";
	public static final String SYNC_OFFLINE_STATS_FILE = "ipxofflinestats.srl";

	/**
	 * Passed to obviRix_performSyncOperation to choose the sync kind.
	 */
	public static final int SYNC_TYPE_OFF = 0;
	public static final int SYNC_TYPE_CONTENT = 1;
	public static final int SYNC_TYPE_STATS = 2;
	public static final int SYNC_TYPE_DELETE = 3;

	/**
	 * saveOfflineStats switches on these three codes. They overlap numerically with the SYNC_TYPE
	 * values, so a value from one set must not be passed where the other is expected.
	 */
	public static final int FETCH_BEACON_INFO_SUCCESS = 1;
	public static final int AUDIT_BEACON_INFO = 2;
	public static final int FETCH_BEACON_INFO_FAIL = 3;

	public static final boolean HELLOLOCAL = false;
	public static final boolean DEBUG = false;

}
