/*
 * Shows the stores from StoreUtility as markers on a Google Map with a custom info window.
 * onCreate builds the open and closed marker icons, inflates one info-window view that every
 * marker shares, and requests the map asynchronously. When the map arrives, onMapReady moves the
 * camera to the selected address, adds one marker per store and installs an adapter that fills the
 * shared view for the tapped marker. Each marker's snippet holds the index of its store in
 * storeHolder, which addMarker appends to in call order. Touches on the window pass through
 * OnInfoWindowElemTouchListener and MapWrapperLayout, and both are given the current marker every
 * time the window is drawn.
 */
package net.norlario.colmapp.view.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import net.norlario.colmapp.R;
import net.norlario.colmapp.core.ColmappActivity;
import net.norlario.colmapp.model.entities.Colmado;
import net.norlario.colmapp.utils.location.LocationUtility;
import net.norlario.colmapp.utils.map.OnInfoWindowElemTouchListener;
import net.norlario.colmapp.utils.store.StoreUtility;
import net.norlario.colmapp.view.components.MapWrapperLayout;

public class MapActivity extends ColmappActivity implements OnMapReadyCallback {
    private GoogleMap googleMap;
    private TextView infoStoreName, notAvailableStoreTextView;
    private ImageButton storeHeartIcon;
    private ViewGroup infoWindow;
    private ImageView paymentMethodCreditCard;
    private RatingBar storeRating;
    private OnInfoWindowElemTouchListener infoButtonListener;
    /**
     * These icons are prepared before the map is ready, so addMarker only has to choose between
     * them.
     */
    private BitmapDescriptor storeIcon, storeIconClosed;
    private MapWrapperLayout mapWrapperLayout;

    /**
     * These two lists are kept in step: the marker and the store at the same position belong
     * together.
     */
    private List<Marker> storeMarker = new ArrayList<>();
    private List<Colmado> storeHolder = new ArrayList<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later, and until then googleMap is null, so addMarker does nothing.
        mapFragment.getMapAsync(this);
        storeIcon = BitmapDescriptorFactory
                .fromBitmap(getBitmapFromDrawable(this, R.drawable.ic_store));
        storeIconClosed = BitmapDescriptorFactory
                .fromBitmap(getBitmapFromDrawable(this, R.drawable.ic_store_closed));
        // The view is inflated without a parent and refilled for each marker in getInfoWindow, so
        // it always shows the last marker drawn.
        infoWindow = (ViewGroup) getLayoutInflater()
                .inflate(R.layout.store_info_window, null);

        infoStoreName = infoWindow.findViewById(R.id.storeInfoName);
        paymentMethodCreditCard = infoWindow.findViewById(R.id.paymentMethodCreditCard);
        notAvailableStoreTextView = infoWindow.findViewById(R.id.notAvailableStoreTextView);
        storeRating = infoWindow.findViewById(R.id.storeRating);
        storeHeartIcon = infoWindow.findViewById(R.id.storeHeartIcon);

        mapWrapperLayout = findViewById(R.id.mapInfoWindowLayer);

        // onClickConfirmed shows a toast with the title of the marker that getInfoWindow last
        // passed to setMarker.
        infoButtonListener = new OnInfoWindowElemTouchListener(infoWindow) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {
                Toast.makeText(MapActivity.this, "I like store " + marker.getTitle() + "!!",
                        Toast.LENGTH_SHORT).show();
            }
        };

        infoWindow.setOnTouchListener(infoButtonListener);
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setTrafficEnabled(false);

        // The my-location layer is turned on only if fine location was already granted; no
        // permission request is made here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            this.googleMap.setMyLocationEnabled(true);
        }

        this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        this.googleMap.getUiSettings().setZoomControlsEnabled(true);
        // Existing markers and overlays are removed before the camera move and the store markers.
        this.googleMap.clear();
        renderUserLocationPin();

        // Store i gets markerId i, so its snippet is "i", which matches its position in
        // storeHolder only while every earlier call appended.
        for (int i = 0; i < StoreUtility.getStoresList().size(); i++) {
            addMarker(i, StoreUtility.getStoresList().get(i));
        }

        // A non-null view from getInfoWindow replaces the whole default window, so getInfoContents
        // is not consulted for those markers.
        this.googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // A marker whose store name was null has no title and falls back to the default
                // info window.
                if (marker.getTitle() == null) return null;

                // For example, a snippet of "3" selects storeHolder.get(3); a snippet that is not
                // a number throws NumberFormatException.
                Colmado store = storeHolder.get(Integer.parseInt(marker.getSnippet()));

                infoStoreName.setText(store.getName());

                if (store.isTarjetaSupported()) {
                    paymentMethodCreditCard.setVisibility(View.VISIBLE);
                } else {
                    paymentMethodCreditCard.setVisibility(View.GONE);
                }

                // The notice appears when either flag is false, which is the same test that gives
                // a marker the closed icon.
                if (!store.isAvailability_status() || !store.is_store_open()) {
                    notAvailableStoreTextView.setVisibility(View.VISIBLE);
                } else {
                    notAvailableStoreTextView.setVisibility(View.GONE);
                }

                storeRating.setRating(store.getRating());

                // The listener is replaced on every draw so that it captures the store now being
                // shown.
                storeHeartIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(MapActivity.this, "I like store " + store.getName() +
                                "!!", Toast.LENGTH_SHORT).show();
                    }
                });

                infoButtonListener.setMarker(marker);

                // We must call this to set the current marker and infoWindow references
                // to the MapWrapperLayout
                mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);

                return infoWindow;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
    }

    /**
     * If there is no selected location, or its latitude or longitude is exactly 0.0
     * (String.valueOf gives "0.0"), the default location is used instead; for example, latitude
     * 18.5 with longitude 0.0 falls back.
     */
    private void renderUserLocationPin() {
        Location location = LocationUtility.getSelectedAddressLocation();
        if (location == null ||
                "0.0".equals(String.valueOf(location.getLatitude())) ||
                "0.0".equals(String.valueOf(location.getLongitude()))) {
            location = LocationUtility.getDefaultLocation();
        }

        // Zoom 17 gives a street-level view around the target.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                .zoom(17)
                .build();

        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        // Every time the camera settles, a Handler on the current thread's looper reads the camera
        // position 500 ms later.
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        googleMap.getCameraPosition();
                    }
                }, 500);
            }
        });

    }

    /**
     * Nothing happens before the map is ready. Latitude and longitude are parsed from strings, so
     * a null or non-numeric value throws.
     */
    public void addMarker(int markerId, Colmado store) {
        if (googleMap != null) {
            LatLng storePosition = new LatLng(Double.parseDouble(store.getLatitude()),
                    Double.parseDouble(store.getLongtitude()));
            // The open icon is used only when the store is both available and open; otherwise it
            // gets the closed icon.
            BitmapDescriptor storesIcons = store.isAvailability_status()
                    && store.is_store_open() ? storeIcon : storeIconClosed;
            Marker marker = googleMap.addMarker(
                    new MarkerOptions()
                            .position(storePosition)
                            .title(store.getName())
                            .icon(storesIcons)
                            // the snippet holds the index into storeHolder
                            .snippet(String.valueOf(markerId))
            );

            // The store is recorded only when the map actually returned a marker.
            if (marker != null) {
                storeMarker.add(marker);
                storeHolder.add(store);
            }
        }
    }

    /**
     * Bitmap drawables are returned as is, and VectorDrawableCompat or VectorDrawable is drawn onto a
     * new ARGB_8888 bitmap at its intrinsic size. Any other type, or a missing drawable, throws
     * IllegalArgumentException.
     */
    public static Bitmap getBitmapFromDrawable(Context context, int drawableId) {
        final Drawable drawable = ContextCompat.getDrawable(context, drawableId);

        if (drawable instanceof BitmapDrawable) {
            // This hands back the drawable's own bitmap rather than a new one.
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof VectorDrawableCompat || drawable instanceof VectorDrawable) {
            // The bitmap uses the drawable's intrinsic size; if either dimension is zero or
            // negative, createBitmap throws IllegalArgumentException.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Setting the bounds to the whole canvas makes the vector fill the bitmap exactly.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            return bitmap;
        } else {
            throw new IllegalArgumentException("unsupported drawable type");
        }
    }
}
