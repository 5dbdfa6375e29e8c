// Stand-in for the Google Maps SDK (it needs the Google Play services app, which the host has not): a marker's image.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** For the map, which draws it. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
