/*
 * Tells the web service that a beacon's content was viewed, naming the beacon by uuid, major and
 * minor plus the visit UUID and timestamp. It then hands the raw result to the listener with code
 * 0.
 */
package net.obvirix.async;

import android.os.AsyncTask;

import net.obvirix.http.client.WebServiceMethod;
import net.obvirix.http.datamodel.JsonResponseCreateAuditRecord;
import net.obvirix.listener.OnWebServiceListener;

public class ContentViewedAsync extends AsyncTask<String, Void,JsonResponseCreateAuditRecord>
{
    private String uuid,major,minor,visitUUID,timeStamp;
    /**
     * The listener must be non-null, because onPostExecute calls it without a check.
     */
    private OnWebServiceListener  onWebServiceListener;

    public ContentViewedAsync(String uuid,String major,String minor,String visitUUID,String timeStamp,OnWebServiceListener onWebServiceListener)
    {
        super();
        this.uuid=uuid;
        this.major=major;
        this.minor=minor;
        this.visitUUID=visitUUID;
        this.timeStamp=timeStamp;
        this.onWebServiceListener=onWebServiceListener;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

    }

    @Override
    protected JsonResponseCreateAuditRecord doInBackground(String... params)
    {
        return new WebServiceMethod().contentViewed(uuid,major,minor,visitUUID,timeStamp);
    }

    @Override
    protected void onPostExecute(JsonResponseCreateAuditRecord result)
    {
        super.onPostExecute(result);
            // The result is passed on as is, even when it is null. AuditBeaconsAsync, by contrast,
            // skips null results.
            onWebServiceListener.onComplete(result, 0);
    }
}
