/*
 * Looks up content for a detected beacon or scanned code, either from the web service or from
 * stored offline content. On success it starts an audit of the beacon seen before. The
 * constructors choose the mode: the first goes online and keeps prevBeacon, and the second turns
 * on offlineMode and drops prevBeacon. doInBackground does the fetch. onPostExecute, on the UI
 * thread, clears obvirixData's running flag, starts AuditBeaconsAsync, records the visit for
 * iBeacon scans, saves offline stats, and finally calls the listener.
 */
package net.obvirix.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import net.obvirix.ObvirixData;
import net.obvirix.commonutils.AppSession;
import net.obvirix.commonutils.CommonMethods;
import net.obvirix.commonutils.CommonUtils;
import net.obvirix.commonutils.Constant;
import net.obvirix.http.client.WebServiceMethod;
import net.obvirix.http.datamodel.JsonResponseFetchBeaconsInfo;
import net.obvirix.http.datamodel.beaconInfo;
import net.obvirix.listener.OnWebServiceListener;

import org.altbeacon.beacon.Beacon;

public class FetchBeaconsInfoAsync
	extends AsyncTask<String, Void, JsonResponseFetchBeaconsInfo>
{
	private Context context;
	private String timeStamp;
	private String bUID;
	private String major;
	private String minor;
    private String userUUID,visitUUID;
	private OnWebServiceListener onWebServiceListener;
	private String proximity;
	/**
	 * The beacon seen before this one. When this lookup succeeds, its IDs and the dwell time since
	 * AppSession's found time are audited.
	 */
	private Beacon prevBeacon;
	private ObvirixData obvirixData;
	private int batteryLevel;
	private String devicedata;
	private int scanType;
	private beaconInfo info;
	private boolean offlineMode;

	public FetchBeaconsInfoAsync(ObvirixData obvirixData,Beacon prevBeacon,int proxmityValue,String bUID,String major,String minor,String userUUID,String visitUUID,String timeStamp,int batteryLevel,Context context,
								 OnWebServiceListener onWebServiceListener,String deviceData,int scanType)
	{
		this.context = context;
		this.timeStamp = timeStamp;
		this.bUID = bUID;
		this.major = major;
		this.minor = minor;
		this.userUUID = userUUID;
		this.onWebServiceListener = onWebServiceListener;
		this.prevBeacon=prevBeacon;
        this.visitUUID=visitUUID;
		// The proximity is sent as its decimal string, so a value of 3 becomes "3".
		this.proximity=String.valueOf(proxmityValue);
		this.obvirixData=obvirixData;
		this.batteryLevel=batteryLevel;
		this.devicedata=deviceData;
		this.scanType=scanType;
		this.offlineMode=false;
	}

	public FetchBeaconsInfoAsync(ObvirixData obvirixData,Beacon prevBeacon, int proxmityValue, String bUID, String major, String minor, String userUUID, String visitUUID, String timeStamp, int batteryLevel, Context context,
								 OnWebServiceListener onWebServiceListener, String deviceData, int scanType, boolean offlineMode)
	{
		this.context = context;
		this.timeStamp = timeStamp;
		this.bUID = bUID;
		this.major = major;
		this.minor = minor;
		this.userUUID = userUUID;
		this.onWebServiceListener = onWebServiceListener;
		// This constructor always discards prevBeacon, so offline lookups never start the audit in
		// onPostExecute.
		this.prevBeacon=null;
		this.visitUUID=visitUUID;
		this.proximity=String.valueOf(proxmityValue);
		this.obvirixData=obvirixData;
		this.batteryLevel=batteryLevel;
		this.devicedata=deviceData;
		this.scanType=scanType;
		this.offlineMode=true;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();

	}

	@Override
	protected JsonResponseFetchBeaconsInfo doInBackground(String... params)
	{
        JsonResponseFetchBeaconsInfo mResponse = null;
        if(!offlineMode){

		// The online lookup sends battery level, proximity, device data and scan type along with
		// the beacon IDs.
		mResponse = new WebServiceMethod().fetchBeaconInformation(bUID,
				major, minor, userUUID, visitUUID, timeStamp, batteryLevel, proximity, devicedata, scanType, context);
        }else{
			// offline mode: load the stored content instead of calling the service
			ObvirixData.serviceResponce = "";

			CommonUtils cU=new CommonUtils();
			// When device data is present it is the offline lookup key. Otherwise the beacon's
			// uuid, major and minor are used.
			if(devicedata!=null){
				Log.d("fetch Sync", "devicedata:" +devicedata);
				mResponse=cU.loadOfflineContent(context, devicedata);
			}else {
				Log.d("fetch Sync", "uuid:" + bUID + " major:" + major + " minor:" + minor);
				mResponse=cU.loadOfflineContent(context, bUID, major, minor);
			}
		}
        // info is filled only for a non-null response that has the success code and a beaconInfo.
        if(mResponse!=null && mResponse.responseCode == Constant.RESPONSE_SUCCESS_CODE && mResponse.beaconInfo != null){
            info = mResponse.beaconInfo;

        }
		return mResponse;
	}

	@Override
	protected void onPostExecute(JsonResponseFetchBeaconsInfo result)
	{

		super.onPostExecute(result);
		AppSession appSession=new AppSession(context);
        // The running flag is cleared before any result check, so it resets even on a null or
        // failed response.
        obvirixData.setServiceRunning(false);
		if(result!=null ){
			Log.d("fetch Sync PE", "responseCode=" + result.responseCode);
			if(result.responseCode == Constant.RESPONSE_SUCCESS_CODE ) {

				// The audit needs both stored previous data for this scan type and a prevBeacon.
				// previousServiceData is called again below to read the campaign ID and the audit
				// flag.
				if(CommonMethods.previousServiceData(obvirixData,scanType)!=null &&  prevBeacon!=null){

					String timeStamp= CommonMethods.getCurrentTimestamp();
					String major=String.valueOf(prevBeacon.getId2());
					String minor=String.valueOf(prevBeacon.getId3());
					// Dwell time in whole seconds: a found time 10999 ms ago gives "10", because
					// long division truncates.
					String timeDifference=String.valueOf((System.currentTimeMillis()-appSession.getFoundTime())/1000);
					String campaignID= CommonMethods.previousServiceData(obvirixData,scanType).beaconInfo.CAMPAIGNID;
					String auditValue= CommonMethods.previousServiceData(obvirixData,scanType).beaconInfo.AUDIT;
					// The audit reuses the current visitUUID, sends an empty uri and has no
					// listener. It is built before the found time is reset below, so the dwell
					// time covers the previous beacon.
					AuditBeaconsAsync auditBeaconsAsync = new AuditBeaconsAsync(obvirixData,String.valueOf(prevBeacon.getId1()),major, minor, appSession.getUid(), visitUUID,timeStamp, timeDifference, context,null, campaignID, "", auditValue);
					auditBeaconsAsync.execute("");
				}
                // For iBeacon scans only, the visit UUID is stored as the device uuid and the
                // found time is reset to now. This starts the dwell timer that the next audit
                // reads.
                if(scanType==Constant.IBEACON_TYPE) {
                    obvirixData.setDeviceUuid(visitUUID);
                    appSession.setFoundTime(System.currentTimeMillis());
                }
				if(offlineMode){
					// Only offline lookups record stats, keyed by the same device data or beacon
					// IDs used for the lookup.
					CommonUtils.saveOfflineStats(context,scanType,devicedata, bUID, major, minor, visitUUID,result);
				}

                // The listener must be non-null here. It gets the scan type as its code.
                onWebServiceListener.onComplete(result, this.scanType);
            }
            else if(result.responseCode == 201 ) {
                // Code 201 goes to onFailed. Any other non-success code gets no callback at all.
                onWebServiceListener.onFailed(result, this.scanType);
            }
		}else {
			// A null result is only logged, and the listener is not called.
			Log.d("fetch Sync PE", "responseCode=NULL");
		}
	}
}
