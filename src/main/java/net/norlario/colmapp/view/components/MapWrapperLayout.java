package net.norlario.colmapp.view.components;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import net.norlario.colmapp.R;
import net.norlario.colmapp.utils.map.MapTouchEventListener;

/**
 * Layout that wraps a map. Every touch on the map passes through it first:
 * - a host screen that is a {@link MapTouchEventListener} hears when a touch goes down and up,
 *   and the {@link MoveScreen} set through setListener hears every drag;
 * - the map draws info windows as a still picture, so while the marker set through
 *   setMarkerWithInfoWindow shows its window, touches that fall on that window are handed to the
 *   window's view (whose touch listener decides what a click does).
 */
public class MapWrapperLayout extends RelativeLayout {

    private GoogleMap map;
    private Marker marker;
    private View infoWindow;
    private MoveScreen listener;
    private boolean windowTouched;

    public MapWrapperLayout(Context context) {
        super(context);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(MoveScreen listener) {
        this.listener = listener;
    }

    /**
     * Called each time an info window is shown, with the marker it belongs to and the view it was
     * drawn from. The map of the wrapped map fragment is looked up the first time.
     */
    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        this.marker = marker;
        this.infoWindow = infoWindow;
        if (map == null) {
            SupportMapFragment mapFragment = findMapFragment(this);
            if (mapFragment != null) {
                mapFragment.getMapAsync(googleMap -> map = googleMap);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Context host = getContext();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (host instanceof MapTouchEventListener) {
                    ((MapTouchEventListener) host).onMapTouchEventActionDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    listener.move();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (host instanceof MapTouchEventListener) {
                    ((MapTouchEventListener) host).onMapTouchEventActionUp();
                }
                break;
            default:
                break;
        }

        boolean handled = false;
        if (marker != null && marker.isInfoWindowShown() && map != null && infoWindow != null) {
            // The window is drawn centred on top of the marker's image, which stands on the
            // marker's point, so the touch is moved into the window's own coordinates. The app's
            // store markers all have ic_store's size.
            Point point = map.getProjection().toScreenLocation(marker.getPosition());
            int iconHeight = ContextCompat.getDrawable(host, R.drawable.ic_store).getIntrinsicHeight();
            MotionEvent windowEvent = MotionEvent.obtain(ev);
            windowEvent.offsetLocation(-point.x + (infoWindow.getWidth() / 2f),
                    -point.y + infoWindow.getHeight() + iconHeight);
            float x = windowEvent.getX();
            float y = windowEvent.getY();
            if (x >= 0 && y >= 0 && x < infoWindow.getWidth() && y < infoWindow.getHeight()) {
                handled = infoWindow.dispatchTouchEvent(windowEvent);
                windowTouched = ev.getActionMasked() != MotionEvent.ACTION_UP
                        && ev.getActionMasked() != MotionEvent.ACTION_CANCEL;
            } else if (windowTouched) {
                windowEvent.setAction(MotionEvent.ACTION_CANCEL);
                infoWindow.dispatchTouchEvent(windowEvent);
                windowTouched = false;
            }
            windowEvent.recycle();
        }
        return handled || super.dispatchTouchEvent(ev);
    }

    /**
     * Depth-first search of this layout's views for the one a SupportMapFragment owns.
     */
    private static SupportMapFragment findMapFragment(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            try {
                Fragment fragment = FragmentManager.findFragment(child);
                if (fragment instanceof SupportMapFragment) {
                    return (SupportMapFragment) fragment;
                }
            } catch (IllegalStateException notInFragment) {
                // This view belongs to no fragment.
            }
            if (child instanceof ViewGroup) {
                SupportMapFragment found = findMapFragment((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Host screens implement this to hear that the user is dragging the map.
     */
    public interface MoveScreen {
        void move();
    }
}
