package net.obvirix;

import android.app.Activity;

public class ObvirixNfc {
	
	public ObvirixNfc() {
		
	}
	
	public void processNfcResult(Activity mainActivity, String nfcUid, ObvirixAccount obviRixAccount) {
		// A null or empty uid does nothing. Otherwise the uid goes to callFetchBeacon.
		if (nfcUid != null && !nfcUid.equalsIgnoreCase("")) {
			ObvirixBeacons obviRixBeacons = new ObvirixBeacons(mainActivity, 1, obviRixAccount);
			obviRixBeacons.callFetchBeacon(3, nfcUid);
		}
	}
}
