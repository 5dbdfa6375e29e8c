// Stand-in for the Google Places SDK (not served with this API here): one autocomplete suggestion.
package com.google.android.libraries.places.api.model;

public abstract class AutocompletePrediction {

    public abstract String getPlaceId();
}
