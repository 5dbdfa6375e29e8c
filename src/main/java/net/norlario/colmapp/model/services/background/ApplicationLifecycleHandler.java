/*
 * Stops location updates whenever an activity pauses or the app's UI is hidden, and restarts them
 * on the next activity resume. One boolean links the two kinds of callbacks: the pause and trim
 * handlers set it, and the resume handler clears it. Every resume also sends the user to the
 * splash screen when the application does not report itself as open. Only these three callbacks do
 * anything.
 */
package net.norlario.colmapp.model.services.background;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import net.norlario.colmapp.clean.features.splashscreen.SplashScreenActivity;
import net.norlario.colmapp.clean.usecases.location.LocationTracker;
import net.norlario.colmapp.core.ColmappApplication;
import net.norlario.colmapp.utils.UIUtility;

/**
 * Needs registering as both activity and component callbacks: the flag set in onActivityPaused or
 * onTrimMemory is what re-enables location updates on resume.
 */
public class ApplicationLifecycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    private LocationTracker locationTracker;
    /**
     * Stays true from a pause or hidden signal until the next resume, so a resume with nothing
     * stopped does not start updates a second time.
     */
    private boolean isInBackground = false;

    public ApplicationLifecycleHandler(LocationTracker locationTracker) {
        this.locationTracker = locationTracker;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Restarts updates removed by a pause or by the hidden state.
        if (isInBackground) {
            locationTracker.startListeningLocationUpdates();
            isInBackground = false;
        }

        // This runs on every resume, after any location restart, whether or not the app was in the
        // background.
        if (!ColmappApplication.isOpen())
            UIUtility.startActivity(activity, SplashScreenActivity.class);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        locationTracker.removeLocationUpdates();
        isInBackground = true;
    }

    @Override
    public void onTrimMemory(int level) {
        // Only the UI-hidden level stops updates; any other trim level leaves tracking running.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            locationTracker.removeLocationUpdates();
            isInBackground = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
