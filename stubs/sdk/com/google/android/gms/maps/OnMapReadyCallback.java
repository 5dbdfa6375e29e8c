// Stand-in for the Google Maps SDK (it needs the Google Play services app, which the host has not): told when a map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
