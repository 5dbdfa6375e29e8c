/*
 * Sends each LogEventRequest to the application's Google Analytics tracker as an event hit on a
 * background thread, using the event name as the category and the string form of the parameters as
 * the action.
 */
package net.norlario.colmapp.utils.fblogger;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.norlario.colmapp.core.ColmappApplication;
import net.norlario.colmapp.model.dto.LogEventRequest;

/**
 * Clase para loggear eventos en Google Analytics.
 *
 */

public class GoogleAnalyticsLoggerTask extends AsyncTask<LogEventRequest,Void,Void> {

    private static final String TAG = GoogleAnalyticsLoggerTask.class.getName();

    @Override
    protected Void doInBackground(LogEventRequest... log) {


        for (final LogEventRequest e : log) {

            try {

                // A failure on one request is logged and recorded to Crashlytics, and the loop
                // goes on with the next request; the task always returns null.
                ColmappApplication.Companion.getTracker()
                        .send(new HitBuilders.EventBuilder()
                                .setCategory(e.getEventName())
                                .setAction(String.valueOf(e.getParameters()))
                                .build());

            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                Log.e(TAG, "Error logging event to Google", ex);
            }
        }

        return null;
    }

}
