/*
 * Builds the map's filter chips and turns a store into a marker image for Google Maps.
 * getMapFilters creates the favorites, new and suggested filters with their icons and colors.
 * getBitmapDescriptor takes such a list, keeps the filters that are selected and apply to the
 * given store, shows them in an inflated marker layout, and captures that layout as a
 * BitmapDescriptor. getBitmapFromDrawable turns a drawable resource into a Bitmap. Nothing is
 * stored between calls; each call builds fresh objects.
 */
package net.norlario.colmapp.utils.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.ArrayList;
import java.util.List;

import net.norlario.colmapp.R;
import net.norlario.colmapp.adapters.FilterAdapterSmall;
import net.norlario.colmapp.model.entities.Colmado;
import net.norlario.colmapp.model.entities.MapFilter;
import net.norlario.colmapp.model.entities.MapFilter.State;
import net.norlario.colmapp.model.entities.MapFilter.Type;
import net.norlario.colmapp.utils.store.StoreUtility;

public class MapUtility {

    /**
     * return the filters to show in the map window*
     */
    public static List<MapFilter> getMapFilters() {
        // Each call makes a new list and new filter objects, so changing the state of one returned
        // list never touches another.
        List<MapFilter> mapFilters = new ArrayList<>();
        MapFilter favorites = new MapFilter();
        favorites.setIconResource(R.drawable.ic_favorite_white_24dp);
        favorites.setIconResourceSmall(R.drawable.ic_favorite_white_small);
        favorites.setType(Type.FAVORITES);

        favorites.setUnselectedTextAndIconColor(R.color.map_filter_gray);
        favorites.setUnselectedBackgroundColor(R.color.white);
        favorites.setSelectedtextAndIconColor(R.color.white);
        // The unselected colors and the selected text color are the same for all three filters;
        // only the selected background differs per filter.
        favorites.setSelectedBackgroundColor(R.color.map_filter_favorite_bg);

        //Filter New
        MapFilter recents = new MapFilter();

        recents.setIconResource(R.drawable.ic_timer);
        recents.setIconResourceSmall((R.drawable.ic_timer_small));
        recents.setType(Type.NEW);

        recents.setUnselectedTextAndIconColor(R.color.map_filter_gray);
        recents.setUnselectedBackgroundColor(R.color.white);
        recents.setSelectedtextAndIconColor(R.color.white);
        recents.setSelectedBackgroundColor(R.color.map_filter_new_bg);


        //Filter Premium
        MapFilter premiums = new MapFilter();
        premiums.setIconResource(R.drawable.ic_stars_24dp);
        premiums.setIconResourceSmall(R.drawable.ic_stars_small);
        premiums.setType(Type.SUGGESTED);

        premiums.setUnselectedTextAndIconColor(R.color.map_filter_gray);
        premiums.setUnselectedBackgroundColor(R.color.white);
        premiums.setSelectedtextAndIconColor(R.color.white);
        premiums.setSelectedBackgroundColor(R.color.map_filter_premium_bg);

        // The returned order is favorites, new, suggested, and getBitmapDescriptor keeps this
        // order when it picks the filters to show.
        mapFilters.add(favorites);
        mapFilters.add(recents);
        mapFilters.add(premiums);

        return mapFilters;
    }

    public static BitmapDescriptor getBitmapDescriptor(Colmado colmado, LayoutInflater layoutInflater, List<MapFilter> mapFilters) {
        // An available and open store gets store_filters, and any other combination gets
        // store_filters_closed. Because the view is inflated with no parent, it is never attached,
        // so it has to be measured and laid out by hand further down.
        View customMarkerView = layoutInflater.inflate(colmado.isAvailability_status() && colmado.is_store_open() ? R.layout.store_filters : R.layout.store_filters_closed, null);
        RecyclerView filterList = customMarkerView.findViewById(R.id.filterListSmall);

        List<MapFilter> selectedFilters = new ArrayList<>();

        // A filter is kept only when it is selected and matches the store: favorites for a
        // favorite store, suggested for a premium store. NEW never matches, so it never shows on a
        // marker. For example, a premium store that is not a favorite, with favorites and
        // suggested both selected, gets only the suggested chip. Each filter is added at most once
        // because of the else-if.
        for (MapFilter filter : mapFilters) {
            if (StoreUtility.isFavoriteStore(colmado) && Type.FAVORITES.equals(filter.getType()) && State.SELECTED.equals(filter.getState())) {
                selectedFilters.add(filter);
            } else if (colmado.isPremium() && Type.SUGGESTED.equals(filter.getType()) && State.SELECTED.equals(filter.getState())) {
                selectedFilters.add(filter);
            }
        }

        FilterAdapterSmall adp;
        adp = new FilterAdapterSmall(customMarkerView.getContext(), R.layout.filter_item_small, selectedFilters);
        // Chips are laid out in one horizontal row, not reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(customMarkerView.getContext(), LinearLayoutManager.HORIZONTAL, false);


        filterList.setLayoutManager(layoutManager);
        filterList.setAdapter(adp);

        RelativeLayout viewRelativeLayout = customMarkerView.findViewById(R.id.markerLayout);
        // The drawing cache must be on for getDrawingCache to return the rendered bitmap below.
        viewRelativeLayout.setDrawingCacheEnabled(true);
        // UNSPECIFIED with size 0 lets the layout take its natural size, since no parent gives it
        // limits.
        viewRelativeLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Without measure and layout the view keeps zero size and there is nothing to capture.
        // Placing it at 0,0 makes the bitmap cover exactly the measured area.
        viewRelativeLayout.layout(0, 0, viewRelativeLayout.getMeasuredWidth(), viewRelativeLayout.getMeasuredHeight());


        viewRelativeLayout.buildDrawingCache(true);
        Bitmap bm = viewRelativeLayout.getDrawingCache();

        return BitmapDescriptorFactory.fromBitmap(bm);
    }

    /**
     * Only BitmapDrawable, VectorDrawableCompat and VectorDrawable are handled. Any other drawable
     * type throws IllegalArgumentException.
     */
    public static Bitmap getBitmapFromDrawable(Context context, int drawableId) {
        // ContextCompat resolves the resource with the context's theme, so the concrete drawable
        // class depends on the resource.
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);

        if (drawable instanceof BitmapDrawable) {
            // A bitmap drawable already has a bitmap, so it is returned without drawing.
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof VectorDrawableCompat
                || drawable instanceof VectorDrawable) {
            // Vector drawables have no bitmap, so they are drawn at their intrinsic size into a
            // new ARGB_8888 bitmap. Setting the bounds to the canvas size makes the vector fill
            // the whole bitmap.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            return bitmap;
        } else {
            // Any other drawable class lands here. A null drawable also lands here, because
            // instanceof is false for null.
            throw new IllegalArgumentException("unsupported drawable type");
        }
    }


}
