/*
 * Posts an audit record for a beacon visit to the web service and tells an optional listener when
 * it succeeds. FetchBeaconsInfoAsync creates it with the previous beacon's IDs, its dwell time in
 * seconds, the campaign ID and the campaign's audit flag. That caller passes a null listener and
 * an empty uri. The audit flag decides whether the device's GPS position is sent along.
 */
package net.obvirix.async;

import android.content.Context;
import android.os.AsyncTask;

import net.obvirix.ObvirixData;
import net.obvirix.commonutils.AppSession;
import net.obvirix.commonutils.Constant;
import net.obvirix.http.client.WebServiceMethod;
import net.obvirix.http.datamodel.JsonResponseCreateAuditRecord;
import net.obvirix.listener.OnWebServiceListener;

public class AuditBeaconsAsync extends
		AsyncTask<String, Void, JsonResponseCreateAuditRecord>
{
	private Context context;
	private String timeStamp,major,minor, uuid,userUUID,visitUUID;
	private String timeDifference;
	private OnWebServiceListener onWebServiceListener;
	private ObvirixData obvirixData;
	private AppSession appSession;
	private String campaignID;
	private String uri;
	/**
	 * The audit flag must be non-null, because doInBackground calls equals on it.
	 */
	private String auditValue;

	public AuditBeaconsAsync(final ObvirixData obvirixData,String uuid, String major, String minor, String userUUID, String visitUUID,
                             String timeStamp, String timeDifference,Context context,OnWebServiceListener onWebServiceListener,String campaignID,String uri,String auditValue)
	{
		super();
		this.context = context;
		this.timeStamp = timeStamp;
		this.uuid = uuid;
		this.major = major;
		this.minor=minor;
		this.visitUUID = visitUUID;
		this.userUUID = userUUID;
		this.timeDifference = timeDifference;
		this.onWebServiceListener=onWebServiceListener;
		this.obvirixData=obvirixData;
		this.appSession=new AppSession(context);
		this.campaignID=campaignID;
		this.uri=uri;
		this.auditValue=auditValue;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();

	}

	@Override
	protected JsonResponseCreateAuditRecord doInBackground(String... params)
	{
		JsonResponseCreateAuditRecord mResponse=null;
		// Only the value "2" attaches location. Any other flag sends null for all three coordinate
		// fields.
		if(auditValue.equals("2")){
			// The first three entries of the GPS array are sent in order as strings, so the array
			// needs at least three elements.
			double[] locgps= ObvirixData.getGPS(context);

			mResponse = new WebServiceMethod().createAuditRecord(
					uuid, major, minor, userUUID, visitUUID, timeStamp, timeDifference,campaignID,uri,String.valueOf(locgps[0]),String.valueOf(locgps[1]),String.valueOf(locgps[2]));
		}else{
			mResponse = new WebServiceMethod().createAuditRecord(
					uuid, major, minor, userUUID, visitUUID, timeStamp, timeDifference,campaignID,uri,null,null,null);
		}

		return mResponse;
	}

	@Override
	protected void onPostExecute(JsonResponseCreateAuditRecord result)
	{

		super.onPostExecute(result);
		// A null result does nothing: the stored beacon is kept and no listener is called.
		if(result!=null ){

            // When Constant.isPBNull is set, a successful audit clears the beacon stored on
            // obvirixData.
            if(Constant.isPBNull) {
                obvirixData.setBeacon(null);
            }
			if(onWebServiceListener!=null){
				// The listener is told with code 1, while ContentViewedAsync reports with code 0.
				onWebServiceListener.onComplete(result,1);
			}
		}
	}



}
