/*
 * Builds Google Places requests: a one-time SDK setup, autocomplete requests for a typed query and
 * detail requests for a chosen place ID. The builders send nothing, and the SDK needs setting up
 * before a client can send what they return.
 */
package net.norlario.colmapp.clean.helpers

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest

object GooglePlaceHelper {
    fun initializePlacesSDK(context: Context, apiKey: String) {
        // Only the first call takes effect, so a later call with a different key is ignored.
        if (!Places.isInitialized()){
            Places.initialize(context, apiKey);
        }
    }

    fun getPlacesSuggestions(search: String): FindAutocompletePredictionsRequest {
        // A fresh token per call makes each query its own autocomplete session.
        val token = AutocompleteSessionToken.newInstance()
        // Bias results towards the Dominican Republic (southwest, northeast)
        val bounds = RectangularBounds.newInstance(
            LatLng(17.598564358, -71.9451120673),
            LatLng(19.8849105901, -68.3179432848))

        return FindAutocompletePredictionsRequest.builder()
            .setLocationBias(bounds)
            .setCountry("DO")
            .setSessionToken(token)
            .setQuery(search)
            .build()
    }

    fun getPlaceDetailRequest(placeId: String): FetchPlaceRequest {
        // Getters for fields not listed here return null on the fetched Place.
        val placeFields =   listOf(
            Place.Field.ID,
            Place.Field.NAME,
            Place.Field.LAT_LNG,
            Place.Field.ADDRESS,
            Place.Field.NAME);

        return FetchPlaceRequest.newInstance(placeId, placeFields)
    }
}
