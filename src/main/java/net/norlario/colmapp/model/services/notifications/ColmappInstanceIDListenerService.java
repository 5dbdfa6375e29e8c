/*
 * Starts RegistrationIntentService each time the Firebase instance token is refreshed, so the new
 * token is fetched and stored.
 */
package net.norlario.colmapp.model.services.notifications;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class ColmappInstanceIDListenerService extends FirebaseInstanceIdService {

    private static final String TAG = "MyInstanceIDLS";

    @Override
    public void onTokenRefresh() {
        Log.i(TAG, "The Token has been refreshed");
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
