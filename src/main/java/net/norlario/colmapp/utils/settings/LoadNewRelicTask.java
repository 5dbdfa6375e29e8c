/*
 * Starts the New Relic agent for the given application on a background thread. Any exception from
 * the start call is recorded in Crashlytics and logged, so a failed start does not crash the app.
 */
package net.norlario.colmapp.utils.settings;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.newrelic.agent.android.NewRelic;

import java.lang.ref.WeakReference;

public class LoadNewRelicTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = LoadNewRelicTask.class.getName();

    private WeakReference<Application> application;

    public LoadNewRelicTask(WeakReference<Application> application) {
        this.application = application;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // The application is held weakly, so get() returns null once it has been collected.
            NewRelic.withApplicationToken("YOUR_NEW_RELIC_APPLICATION_TOKEN").start(application.get());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "Error trying initialize new relic", e);
        }
        return null;
    }
}
