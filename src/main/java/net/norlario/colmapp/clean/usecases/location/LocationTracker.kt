/*
 * Keeps a long-lived, passive subscription to fused location updates that writes each reported
 * location into LocationUtility. startListeningLocationUpdates registers the callback if a
 * location permission is granted, and removeLocationUpdates unregisters the same callback from the
 * current client. The two calls share the fusedLocationProviderClient field, so removal must come
 * after the start it pairs with to target the same client.
 */
package net.norlario.colmapp.clean.usecases.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.firebase.crashlytics.FirebaseCrashlytics
import net.norlario.colmapp.utils.location.LocationUtility

/**
 * MissingPermission is suppressed because the permission check is done at runtime inside
 * startListeningLocationUpdates.
 */
@SuppressLint("MissingPermission", "LogNotTimber")
class LocationTracker(private val context: Context) {

    private val TAG = LocationTracker::class.java.simpleName


    /**
     * PRIORITY_NO_POWER makes no location requests of its own. It only receives fixes that other
     * requests on the device produce, so updates can be rare.
     */
    private val priorityLocationRequest: LocationRequest = LocationRequest.create().apply {
        priority = LocationRequest.PRIORITY_NO_POWER
    }


    private var fusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)



    /**
     * The same callback instance is used to register and to remove, so removeLocationUpdates can
     * match the registration.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            Log.d(
                TAG,
                "onLocationChanged(Location) - location : ${locationResult?.lastLocation.toString()}"
            )
            // A null locationResult passes null to LocationUtility.
            LocationUtility.setCurrentLocation(locationResult?.lastLocation)
        }

    }


    /**
     * Trigger to listen to location updates. Does nothing if neither fine nor coarse location
     * permission is granted.
     */
    fun startListeningLocationUpdates() {
        Log.d(TAG, "startListeningLocationUpdates(Context context)")
        // The client is replaced on each start. A later removeLocationUpdates then acts on this
        // newest client.
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
        // The non-short-circuit `and` evaluates both permission checks. The skip branch runs only
        // when fine and coarse are both denied.
        if ((ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
                    != PackageManager.PERMISSION_GRANTED) and (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
                    != PackageManager.PERMISSION_GRANTED)
        ) {
            Log.d(
                TAG,
                "Permissions to access location not granted..."
            )
        } else {
            try {
                fusedLocationProviderClient
                    .requestLocationUpdates(
                        priorityLocationRequest,
                        locationCallback,
                        null
                    )
            } catch (e: Exception) {
                // The failure is logged and reported to Crashlytics, not rethrown, so the caller
                // carries on without updates.
                Log.e(TAG, "fail to request location update, ignore", e)
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    fun removeLocationUpdates() {
        Log.d(TAG, "removeLocationUpdates()")
        fusedLocationProviderClient.removeLocationUpdates(locationCallback)
    }
}
