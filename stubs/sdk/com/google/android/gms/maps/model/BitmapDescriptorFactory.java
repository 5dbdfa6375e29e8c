// Stand-in for the Google Maps SDK (it needs the Google Play services app, which the host has not): makes marker images.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /** Keeps its own copy: callers hand over bitmaps they go on using (a view's drawing cache, a drawable's bitmap). */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image.copy(Bitmap.Config.ARGB_8888, false));
    }
}
