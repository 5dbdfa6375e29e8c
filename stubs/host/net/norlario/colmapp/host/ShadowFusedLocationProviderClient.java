// Stands in for the device's fused location provider, which lives in the Google Play services app that the host
// (Robolectric) has not. The device has one provider for all its clients; it asks the platform's LocationManager for
// fixes (GPS and network for high accuracy, network for balanced or low power, and for no power only the passive
// provider, which passes on fixes made for others) and hands them to each callback as a LocationResult. The host
// gives the device its fixes through Robolectric's ShadowLocationManager. Applied to every run through
// robolectric.properties.
package net.norlario.colmapp.host;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(FusedLocationProviderClient.class)
public class ShadowFusedLocationProviderClient {

    /** The provider's requests, by callback, whichever client made them. */
    private static final Map<LocationCallback, LocationListener> requests = new HashMap<>();

    /**
     * A callback asked for again replaces its earlier request. Callbacks run on the looper given, or else on the
     * calling thread's. A fix no older than the request's interval is handed over at once, as the fused provider
     * does; later ones come no faster than the fastest interval.
     */
    @Implementation
    protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        Looper callbackLooper = looper != null ? looper
                : Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        LocationListener listener = location ->
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        requests.put(callback, listener);

        LocationManager locationManager = locationManager();
        Location recent = null;
        for (String provider : providers(request.getPriority())) {
            locationManager.requestLocationUpdates(provider, request.getFastestInterval(),
                    request.getSmallestDisplacement(), listener, callbackLooper);
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (recent == null || last.getElapsedRealtimeNanos() > recent.getElapsedRealtimeNanos())) {
                recent = last;
            }
        }
        if (recent != null
                && (SystemClock.elapsedRealtimeNanos() - recent.getElapsedRealtimeNanos()) / 1_000_000 <= request.getInterval()) {
            Location fix = recent;
            new Handler(callbackLooper).post(() -> {
                if (requests.get(callback) == listener) {
                    listener.onLocationChanged(fix);
                }
            });
        }
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = requests.remove(callback);
        if (listener != null) {
            locationManager().removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    @Resetter
    public static void reset() {
        requests.clear();
    }

    private static List<String> providers(int priority) {
        switch (priority) {
            case LocationRequest.PRIORITY_HIGH_ACCURACY:
                return Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER);
            case LocationRequest.PRIORITY_NO_POWER:
                return Collections.singletonList(LocationManager.PASSIVE_PROVIDER);
            default:
                return Collections.singletonList(LocationManager.NETWORK_PROVIDER);
        }
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }
}
