// Stand-in for the Google Places SDK (not served with this API here): a place and the fields it can carry.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public abstract class Place {

    public enum Field {
        ID, NAME, LAT_LNG, ADDRESS
    }

    public abstract String getName();

    public abstract String getAddress();

    public abstract LatLng getLatLng();
}
