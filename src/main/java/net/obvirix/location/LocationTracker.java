/*
 * Gets one location fix through the SmartLocation library and passes it to an optional
 * LocationResult callback. The fix is also saved through AppSession, and then updates are stopped.
 * Callers construct the tracker with a context and a callback, then call startUpdates; stopUpdates
 * ends the request and drops the callback.
 */
package net.obvirix.location;

import android.content.Context;
import android.location.Location;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesWithFallbackProvider;

import net.obvirix.commonutils.AppSession;

public class LocationTracker {

    private OnLocationUpdatedListener listener;
    private Context context;
    private AppSession appSession;
    /**
     * This field may be null, and it is set to null by stopUpdates, so later fixes reach no
     * caller.
     */
    private LocationResult locationResult;

    public LocationTracker(Context context, LocationResult locationResult) {
        this.context = context;
        this.locationResult = locationResult;
        appSession = new AppSession(this.context);
    }


    public void startUpdates() {
        listener = new OnLocationUpdatedListener() {
            @Override
            public void onLocationUpdated(Location location) {
                // The callback is checked and used before stopUpdates runs, because stopUpdates
                // clears it.
                if (locationResult != null) {
                    locationResult.gotLocation(location);
                }
                // Latitude, longitude and accuracy are stored on every fix, even when no callback
                // is set.
                appSession.storeLocationValue(location.getLatitude(), location.getLongitude(), location.getAccuracy());
                stopUpdates();
            }
        };

        // The request asks for medium accuracy, a 50 metre distance and a 900000 ms (15 minute)
        // interval, but oneFix limits it to a single update. The provider uses Google Play
        // Services and falls back to another source when that is not available.
        SmartLocation.with(context)
                .location(new LocationGooglePlayServicesWithFallbackProvider(context))
                .config(new LocationParams.Builder().setAccuracy(LocationAccuracy.MEDIUM).setDistance(50).setInterval(900000).build())
                .oneFix()
                .start(listener);
    }


    /**
     * This stops the SmartLocation location request tied to this context and clears the callback
     * so no further fixes are delivered.
     */
    public void stopUpdates() {
        SmartLocation.with(context).location().stop();
        locationResult = null;
    }

}
