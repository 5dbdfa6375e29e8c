// Stand-in for the Google Maps SDK (it needs the Google Play services app, which the host has not): a map, without
// tiles. It keeps its camera and markers and draws the markers and the open info window on a plain background; a
// drag pans the camera, a tap clicks the marker or info window under it or else the map, and its own controls (zoom
// buttons, id 1, and the my-location button, id 2, in one RelativeLayout as on the real map) work as the real ones.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    /** The map's view, which SupportMapFragment shows. */
    final FrameLayout view;

    private final Context context;
    private final float density;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Surface surface;
    private final ZoomControls zoomControls;
    private final ImageButton myLocationButton;
    private final UiSettings uiSettings = new UiSettings(this);
    private final Marker.Delegate markerDelegate = new MarkerDelegate();
    /** Markers in the order they were added (later ones drawn on top), with their images. */
    private final Map<Marker, Bitmap> markers = new LinkedHashMap<>();

    // A new map looks at the whole world.
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(2).build();
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private Bitmap defaultIcon;
    private Marker infoWindowMarker;
    /** The open info window, drawn once from the adapter's view into a picture, as the real map does. */
    private Bitmap infoWindow;

    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnInfoWindowLongClickListener onInfoWindowLongClickListener;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;

    private final Runnable cameraIdle = () -> {
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    };

    GoogleMap(Context context) {
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        surface = new Surface(context);

        zoomControls = new ZoomControls(context);
        zoomControls.setId(1);
        zoomControls.setOnZoomInClickListener(v -> moveCamera(camera.target, camera.zoom + 1));
        zoomControls.setOnZoomOutClickListener(v -> moveCamera(camera.target, camera.zoom - 1));
        myLocationButton = new ImageButton(context);
        myLocationButton.setId(2);
        myLocationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
        myLocationButton.setOnClickListener(v -> myLocationButtonClicked());

        int margin = Math.round(12 * density);
        RelativeLayout controls = new RelativeLayout(context);
        RelativeLayout.LayoutParams topRight = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topRight.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        topRight.setMargins(margin, margin, margin, margin);
        controls.addView(myLocationButton, topRight);
        RelativeLayout.LayoutParams bottomRight = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomRight.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bottomRight.setMargins(margin, margin, margin, margin);
        controls.addView(zoomControls, bottomRight);

        view = new FrameLayout(context);
        view.addView(surface, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.addView(controls, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        updateControls();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markerDelegate);
        BitmapDescriptor icon = options.getIcon();
        markers.put(marker, icon != null ? icon.getBitmap() : defaultIcon());
        surface.invalidate();
        return marker;
    }

    /** Removes every marker (and the open info window); listeners and settings stay. */
    public void clear() {
        markers.clear();
        closeInfoWindow();
    }

    /** Moves the camera; the camera-idle listener hears of it once the camera has stopped. */
    public void animateCamera(CameraUpdate update) {
        // The camera jumps straight to the new position, where the real map moves it smoothly over
        // time. The idle listener still hears of it only afterwards, from a posted message.
        camera = update.move.from(camera);
        surface.invalidate();
        cameraStopped();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, surface.getWidth(), surface.getHeight(), density);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        // Only the flag is kept here, and no traffic is ever drawn, unlike the real map, which
        // shows a traffic layer while this is on.
        trafficEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** As on the real map, the my-location layer needs a location permission. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
        updateControls();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) {
        onInfoWindowLongClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    /** The zoom buttons show while enabled; the my-location button while both it and the my-location layer are. */
    void updateControls() {
        zoomControls.setVisibility(uiSettings.zoomControlsEnabled ? View.VISIBLE : View.GONE);
        myLocationButton.setVisibility(myLocationEnabled && uiSettings.myLocationButtonEnabled ? View.VISIBLE : View.GONE);
    }

    private void moveCamera(LatLng target, float zoom) {
        // The zoom is used as given, not clamped to a minimum or maximum level as the real map
        // clamps it, so repeated zoom-out taps can take it below 0.
        camera = new CameraPosition.Builder().target(target).zoom(zoom).build();
        surface.invalidate();
        cameraStopped();
    }

    private void cameraStopped() {
        handler.removeCallbacks(cameraIdle);
        handler.post(cameraIdle);
    }

    /** Unless the listener takes the click, the camera goes to the device's last known location. */
    private void myLocationButtonClicked() {
        if (onMyLocationButtonClickListener != null && onMyLocationButtonClickListener.onMyLocationButtonClick()) {
            return;
        }
        LocationManager locationManager =
                (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            moveCamera(new LatLng(location.getLatitude(), location.getLongitude()), camera.zoom);
        }
    }

    /**
     * The adapter's window, else its contents, else (for a marker with a title) the title and snippet. A marker that
     * gets no window closes the open one.
     */
    private void showInfoWindow(Marker marker) {
        if (!marker.isVisible()) {
            return;
        }
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                // The real map puts these contents inside its default window frame. Here the
                // contents view is drawn bare, just as a whole window from getInfoWindow would be.
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null && marker.getTitle() != null) {
            TextView text = new TextView(context);
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            text.setBackgroundColor(0xFFFFFFFF);
            int padding = Math.round(8 * density);
            text.setPadding(padding, padding, padding, padding);
            window = text;
        }
        if (window == null) {
            closeInfoWindow();
            return;
        }
        window.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        Bitmap picture = Bitmap.createBitmap(Math.max(window.getMeasuredWidth(), 1),
                Math.max(window.getMeasuredHeight(), 1), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        infoWindowMarker = marker;
        infoWindow = picture;
        surface.invalidate();
    }

    private void closeInfoWindow() {
        infoWindowMarker = null;
        infoWindow = null;
        surface.invalidate();
    }

    /** A marker's image stands with its bottom centre on the marker's point. */
    private RectF iconBounds(Marker marker, Projection projection) {
        Bitmap icon = markers.get(marker);
        Point point = projection.toScreenLocation(marker.getPosition());
        return new RectF(point.x - icon.getWidth() / 2f, point.y - icon.getHeight(),
                point.x + icon.getWidth() / 2f, point.y);
    }

    /** The info window stands centred on top of its marker's image. */
    private RectF infoWindowBounds(Projection projection) {
        RectF icon = iconBounds(infoWindowMarker, projection);
        return new RectF(icon.centerX() - infoWindow.getWidth() / 2f, icon.top - infoWindow.getHeight(),
                icon.centerX() + infoWindow.getWidth() / 2f, icon.top);
    }

    /** The real map's default marker: a red pin. */
    private Bitmap defaultIcon() {
        if (defaultIcon == null) {
            float width = 22 * density;
            defaultIcon = Bitmap.createBitmap(Math.round(width), Math.round(36 * density), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(defaultIcon);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xFFEA4335);
            Path pin = new Path();
            pin.moveTo(width / 2f, defaultIcon.getHeight());
            pin.lineTo(width * 0.1f, width * 0.7f);
            pin.lineTo(width * 0.9f, width * 0.7f);
            pin.close();
            canvas.drawPath(pin, paint);
            canvas.drawCircle(width / 2f, width / 2f, width / 2f, paint);
            paint.setColor(0xFFA50E0E);
            canvas.drawCircle(width / 2f, width / 2f, width / 6f, paint);
        }
        return defaultIcon;
    }

    private void tap(float x, float y) {
        Projection projection = getProjection();
        if (infoWindow != null && infoWindowBounds(projection).contains(x, y)) {
            if (onInfoWindowClickListener != null) {
                onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
            }
            return;
        }
        List<Marker> topFirst = new ArrayList<>(markers.keySet());
        for (int i = topFirst.size() - 1; i >= 0; i--) {
            Marker marker = topFirst.get(i);
            if (marker.isVisible() && iconBounds(marker, projection).contains(x, y)) {
                // Unless the listener takes the click, the camera goes to the marker and its info window opens.
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    moveCamera(marker.getPosition(), camera.zoom);
                    showInfoWindow(marker);
                }
                return;
            }
        }
        closeInfoWindow();
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(projection.fromScreenLocation(x, y));
        }
    }

    private void longPress(float x, float y) {
        if (infoWindow != null && onInfoWindowLongClickListener != null
                && infoWindowBounds(getProjection()).contains(x, y)) {
            onInfoWindowLongClickListener.onInfoWindowLongClick(infoWindowMarker);
        }
    }

    /** The view the map draws on; it takes the touches that the controls above it leave. */
    private final class Surface extends View {

        private final GestureDetector gestures;
        private boolean dragged;

        Surface(Context context) {
            super(context);
            setBackgroundColor(0xFFE8E4DC);
            gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent event) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent event) {
                    tap(event.getX(), event.getY());
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent event) {
                    longPress(event.getX(), event.getY());
                }

                @Override
                public boolean onScroll(MotionEvent down, MotionEvent event, float distanceX, float distanceY) {
                    // The point that was under the finger follows it.
                    dragged = true;
                    // Only one-finger drags move the camera. Unlike the real map, there is no
                    // pinch or double-tap zoom.
                    camera = new CameraPosition.Builder()
                            .target(getProjection().fromScreenLocation(getWidth() / 2f + distanceX, getHeight() / 2f + distanceY))
                            .zoom(camera.zoom)
                            .build();
                    invalidate();
                    return true;
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean handled = gestures.onTouchEvent(event);
            int action = event.getActionMasked();
            if (dragged && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                dragged = false;
                cameraStopped();
            }
            return handled;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Only markers and the info window are drawn. Unlike the real map, the my-location
            // layer shows no dot for the device even while it is enabled.
            Projection projection = getProjection();
            for (Map.Entry<Marker, Bitmap> marker : markers.entrySet()) {
                if (marker.getKey().isVisible()) {
                    RectF bounds = iconBounds(marker.getKey(), projection);
                    canvas.drawBitmap(marker.getValue(), bounds.left, bounds.top, null);
                }
            }
            if (infoWindow != null) {
                RectF bounds = infoWindowBounds(projection);
                canvas.drawBitmap(infoWindow, bounds.left, bounds.top, null);
            }
        }
    }

    private final class MarkerDelegate implements Marker.Delegate {

        @Override
        public void remove(Marker marker) {
            if (marker == infoWindowMarker) {
                closeInfoWindow();
            }
            markers.remove(marker);
            surface.invalidate();
        }

        @Override
        public void showInfoWindow(Marker marker) {
            if (markers.containsKey(marker)) {
                GoogleMap.this.showInfoWindow(marker);
            }
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (marker == infoWindowMarker) {
                closeInfoWindow();
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return marker == infoWindowMarker;
        }
    }
}
