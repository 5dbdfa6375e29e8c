/*
 * Fetches a user's profile through WebServiceMethod.getProfile on a worker thread. It passes the
 * shared ObvirixData.serviceResponce string to the activity, which must implement ProfileDataList.
 */
package net.obvirix.async;

import android.app.Activity;
import android.os.AsyncTask;

import net.obvirix.ObvirixData;
import net.obvirix.commonutils.Constant;
import net.obvirix.http.client.WebServiceMethod;
import net.obvirix.http.datamodel.JsonResponseProfile;
import net.obvirix.iproxdelegate.ProfileDataList;

public class GetProfileAsync extends
        AsyncTask<String, Void, JsonResponseProfile> {
    /**
     * This field is package-private, unlike the listeners in the other tasks here. It is set from
     * the activity cast in the constructor.
     */
    ProfileDataList listener;
    private String userUUID;
    private Activity activity;

    public GetProfileAsync(String userUUID, Activity activity) {
        super();
        this.activity = activity;
        this.userUUID = userUUID;
        // The cast throws ClassCastException at construction if the activity does not implement
        // ProfileDataList.
        this.listener = (ProfileDataList) activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected JsonResponseProfile doInBackground(String... params) {
        return new WebServiceMethod().getProfile(userUUID);
    }

    @Override
    protected void onPostExecute(JsonResponseProfile result) {
        super.onPostExecute(result);
        // Success, a failure code and a null result all call onProfileData the same way. The
        // listener must read the string to see which one happened.
        if (result != null) {
            if (result.responseCode == Constant.RESPONSE_SUCCESS_CODE) {
                listener.onProfileData(ObvirixData.serviceResponce);
            } else {
                listener.onProfileData(ObvirixData.serviceResponce);
            }
        } else {
            listener.onProfileData(ObvirixData.serviceResponce);
        }
    }

}
