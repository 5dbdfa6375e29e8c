/*
 * Runs one of two offline-sync requests on a background thread and tells an OfflineSyncListener
 * when it finishes. The two-argument constructor leaves contentFetch true, which makes
 * doInBackground call offlineSync() with no arguments. The four-argument one sets it false, so
 * userUUID and stats are sent instead.
 */
package net.obvirix.async;

import android.content.Context;
import android.os.AsyncTask;

import net.obvirix.ObvirixData;
import net.obvirix.http.client.WebServiceMethod;
import net.obvirix.http.datamodel.JsonResponseOfflineSync;
import net.obvirix.iproxdelegate.OfflineSyncListener;

public class OfflineContentSync extends AsyncTask<String, Void, JsonResponseOfflineSync> {

	private Context activity;
	private OfflineSyncListener mSyncInfo;
	private String stats;
	private String userUUID;
	private boolean contentFetch = true;

	public OfflineContentSync(Context activity, OfflineSyncListener mSync) {
		this.activity = activity;
		this.mSyncInfo = mSync;
		this.stats = null;
		this.userUUID = null;
	}

	public OfflineContentSync(Context activity, OfflineSyncListener mSync,
			String userUUID, String stats) {
		this.contentFetch = false;
		this.activity = activity;
		this.mSyncInfo = mSync;
		this.stats = stats;
		this.userUUID = userUUID;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected JsonResponseOfflineSync doInBackground(String... params) {

		if (contentFetch) {
			WebServiceMethod method = new WebServiceMethod();
			return method.offlineSync();
		} else {
			WebServiceMethod method = new WebServiceMethod();
			return method.offlineSync(userUUID, stats);
		}

	}

	@Override
	protected void onPostExecute(JsonResponseOfflineSync result) {
		super.onPostExecute(result);
		// The parsed result is not passed on; the listener gets the shared
		// ObvirixData.serviceResponce text plus contentFetch, so it can tell which of the two
		// requests finished.
		mSyncInfo.onOfflineSyncListener(ObvirixData.serviceResponce,contentFetch);
	}

}
