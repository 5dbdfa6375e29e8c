/*
 * Passes a scanned NFC uid to ObvirixBeacons.callFetchBeacon with the NFC type. A null or empty
 * uid is ignored.
 */
package net.obvirix;

import android.app.Activity;

import net.obvirix.commonutils.Constant;

public class ObvirixNfc {
	
	public ObvirixNfc() {
		
	}
	
	public void processNfcResult(Activity mainActivity, String nfcUid, ObvirixAccount obviRixAccount) {
		if (nfcUid != null && !nfcUid.equalsIgnoreCase("")) {
			ObvirixBeacons obviRixBeacons = new ObvirixBeacons(mainActivity, 1, obviRixAccount);
			obviRixBeacons.callFetchBeacon(Constant.NFC_TYPE, nfcUid);
		}
	}
}
