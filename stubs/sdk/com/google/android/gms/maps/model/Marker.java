// Stand-in for the Google Maps SDK (it needs the Google Play services app, which the host has not): a marker on a map.
package com.google.android.gms.maps.model;

public final class Marker {

    /** The map side of a marker: as in the real SDK, the map makes its markers and they report to it. */
    public interface Delegate {
        void remove(Marker marker);

        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final Delegate map;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final boolean visible;

    public Marker(MarkerOptions options, Delegate map) {
        this.map = map;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.visible = options.isVisible();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isVisible() {
        return visible;
    }

    public void remove() {
        map.remove(this);
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        map.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.isInfoWindowShown(this);
    }
}
