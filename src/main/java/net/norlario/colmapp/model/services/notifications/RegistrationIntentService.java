/*
 * Fetches an FCM token for the configured sender id, passes it to the Marketing Cloud push
 * manager, and saves it in encrypted preferences with a saved flag. On failure the flag is set to
 * false instead. In both cases a local REGISTRATION_COMPLETE broadcast follows, so listeners must
 * read SAVED_TOKEN_IN_PREF to learn whether the token was saved.
 */
package net.norlario.colmapp.model.services.notifications;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.salesforce.marketingcloud.MarketingCloudSdk;

import net.norlario.colmapp.R;
import net.norlario.colmapp.core.ColmappApplication;
import net.norlario.colmapp.utils.ColmappPreferences;
import net.norlario.colmapp.utils.SharePreferenceEncryptor;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharePreferenceEncryptor preferences = ColmappApplication.getPreferences();

        try {
            // getToken blocks; IntentService runs onHandleIntent on a worker thread, so it does
            // not stall the UI.
            final String token = FirebaseInstanceId.getInstance().getToken(getString(R.string.senderId), "FCM");
            Log.i(TAG, "GCM Registration Token received");

            MarketingCloudSdk.requestSdk(sdk -> {
                sdk.getPushMessageManager().setPushToken(token);
            });

            // Saving the token locally does not wait on the SDK callback above.
            saveToken(token, preferences);

            preferences.putBoolean(ColmappPreferences.SAVED_TOKEN_IN_PREF.getProperty(), true);
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            // The TOKEN entry is left untouched, so an older token may remain stored while the
            // flag says false.
            preferences.putBoolean(ColmappPreferences.SAVED_TOKEN_IN_PREF.getProperty(), false);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        Intent broadcastIntent = new Intent(ColmappPreferences.REGISTRATION_COMPLETE.getProperty());
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    private void saveToken(String token, SharePreferenceEncryptor preferences) {
        preferences.putString(ColmappPreferences.TOKEN.getProperty(), token);
    }
}
