/*
 * Static helpers used across the app: logging, a connectivity check, timestamp strings, choosing
 * the nearest detected beacon, and picking the cached service response for a scan type. None of
 * them keep state between calls.
 */
package net.obvirix.commonutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.obvirix.ObvirixData;
import net.obvirix.http.datamodel.JsonResponseFetchBeaconsInfo;

import org.altbeacon.beacon.Beacon;

public class CommonMethods {

	public static void printLog(Context context, String message) {
	}

	public static void showLogMesage(String title, String message) {
		// A null message is logged at error level as the text "null" instead of being passed to
		// Log.d.
		if (message == null) {
			Log.e(title, "null");
		}

		if (message != null)
			Log.d(title, message);
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// No active network gives false, just as a network that exists but is not connected does.
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	public static String getCurrentTimestamp() {
		// The pattern ends in Z, so the device's zone offset, such as +0530, is appended to the
		// local time.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US);
		String currentDate = df.format(new Date());
		return currentDate;

	}

	public static String getCurrentUTCTimestamp() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US);
		// Same pattern with the zone set to UTC, so the offset part is +0000.
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		String currentTime = df.format(new Date());
		return currentTime;
	}

	// Returns the closest beacon with a known, non-zero distance.
	public static Beacon getBeacon(Collection<Beacon> beaconList) {
		ArrayList<Beacon> beacons = new ArrayList<Beacon>();
		ArrayList<Beacon> catchedBeacons = new ArrayList<Beacon>();

		for (Beacon beacon : beaconList) {
			double distance = beacon.getDistance();
			if (distance != 0f) {
				beacons.add(beacon);
			}
		}

		// Each beacon closer than the running minimum is put at the front, so index 0 holds the
		// smallest distance under 999. Example: distances 3, 0, 1.5, 2 leave 3, 1.5, 2 after
		// filtering; 3 and then 1.5 go in front, 2 is skipped, and 1.5 is returned. If no distance
		// is under 999, null is returned.
		double lastDis = 999;
		for (Beacon beacon : beacons) {
			double distance = beacon.getDistance();
			if (distance < lastDis) {
				lastDis = distance;
				catchedBeacons.add(0, beacon);
			}
		}
		if (catchedBeacons.size() > 0) {
			return catchedBeacons.get(0);
		} else {
			return null;
		}
	}

	public static JsonResponseFetchBeaconsInfo previousServiceData(
			ObvirixData iproxData, int type) {
		// An unknown type value falls to default and returns null.
		switch (type) {
		case Constant.IBEACON_TYPE:
			return iproxData.getResponseFetchBeaconsInfo();
		case Constant.QR_CODE_TYPE:
			return iproxData.getQrCodeFetchResponse();
		case Constant.NFC_TYPE:
			return iproxData.getNfcFetchResponse();
		default:
			break;
		}
		return null;
	}

}
