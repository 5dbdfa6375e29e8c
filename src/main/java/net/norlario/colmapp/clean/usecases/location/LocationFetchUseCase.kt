/*
 * Wraps fused location and geocoder calls in RxJava Singles. performRequestLocationUpdates starts
 * high-accuracy updates and turns the first callback into a Single.
 * performFetchLastAccurateKnownLocation builds on it and also stores the location in
 * LocationUtility. fetchAddressInformation reverse-geocodes a point to at most one Address.
 */
package net.norlario.colmapp.clean.usecases.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import io.reactivex.Single
import java.io.IOException
import net.norlario.colmapp.clean.data.models.utils.None
import net.norlario.colmapp.clean.data.models.utils.Optional
import net.norlario.colmapp.clean.data.models.utils.asOptional
import net.norlario.colmapp.clean.data.models.utils.value
import net.norlario.colmapp.utils.location.LocationUtility

class LocationFetchUseCase(private val context: Context) {
    /**
     * Asks for high-accuracy fixes every 10 s, and accepts them as often as every 5 s, while the
     * request is active.
     */
    private val highPriorityLocationRequest: LocationRequest = LocationRequest.create().apply {
        interval = 10000
        fastestInterval = 5000
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }

    private val TAG = LocationFetchUseCase::class.java.simpleName

    private val fusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)


    private var test: Location? = null


    /**
     * The Single succeeds with the first location callback. Because a Single accepts one value,
     * its cancellable then removes the callback, so each subscription makes a short-lived request.
     */
    private fun performRequestLocationUpdates(): Single<Location> {

        return Single.create<Optional<Location>> { emitter ->
            val mLocationCallback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult?) {
                    // If locationResult is null, the safe call passes null to asOptional.
                    emitter.onSuccess(locationResult?.lastLocation.asOptional())
                }
            }

            // Only fine location permission is checked here, so a grant of coarse location alone
            // takes this branch.
            if ((ContextCompat.checkSelfPermission(this.context,Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)
            ) {
                Log.d(
                    TAG,
                    "Permissions to access location not granted..."
                )
                // No updates are requested in this branch, so the emitter completes at once.
                emitter.onSuccess(None)
            } else {
                // Runs on dispose and after the first result, stopping this request's own updates.
                emitter.setCancellable {
                    fusedLocationProviderClient.removeLocationUpdates(mLocationCallback)
                }
                fusedLocationProviderClient.requestLocationUpdates(
                    highPriorityLocationRequest,
                    mLocationCallback,
                    context.mainLooper
                )
            }
        }.map {it.value!!}
    }

    fun performFetchLastAccurateKnownLocation(
    ): Single<Location> {
        return performRequestLocationUpdates().flatMap {
            // This is a side effect on shared state: every successful fetch replaces the location
            // held by LocationUtility before it is passed downstream.
            LocationUtility.setCurrentLocation(it)
            Single.just(it)
        }
    }


    fun fetchAddressInformation(point: LatLng): Single<Optional<Address>> {
        return Single.create<Optional<Address>> { emitter ->
            val geocoder = Geocoder(context)
            var list: MutableList<Address>? = null
            try {
                // Geocoder.getFromLocation blocks on the subscribing thread. A maxResults of 1
                // limits the list to at most one address.
                list = geocoder.getFromLocation(
                    point.latitude,
                    point.longitude,
                    1
                )
            } catch (e: IOException) {
                e.printStackTrace()
                emitter.onError(e)
            }
            // A null list (after an IOException) or an empty list both give None.
            val address = list?.firstOrNull()?.asOptional() ?: None
            emitter.onSuccess(address)
        }
    }



}
