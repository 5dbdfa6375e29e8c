/*
 * Binds a toggleable map filter chip: icon, label and background take the filter's selected or
 * unselected colour resources. Tapping the chip flips the filter's state, redraws the whole list
 * and sends an in-app broadcast that carries the filter. The state changes before the broadcast is
 * sent, so receivers see the new value.
 */
package net.norlario.colmapp.adapters.view_holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import net.norlario.colmapp.R;
import net.norlario.colmapp.model.entities.MapFilter;
import net.norlario.colmapp.utils.ColmappPreferences;

public class MapFilterViewHolder extends AbstractViewHolder<MapFilter> {

    private ImageView filterIcon;
    private TextView filterDescription;
    private LinearLayout filterLayout;

    public MapFilterViewHolder(Context context, View itemView) {
        super(context, itemView);

        filterIcon = itemView.findViewById(R.id.filterIcon);
        filterDescription = itemView.findViewById(R.id.filterDescription);
        filterLayout = itemView.findViewById(R.id.filterLayout);
    }

    @Override
    public void bindElement(final RecyclerView.Adapter adapter, final MapFilter element) {
        // The icon is resolved on every bind because its colour filter depends on the current
        // state.
        final Drawable icon = context.getResources().getDrawable(element.getIconResource());
        filterIcon.setImageDrawable(icon);
        filterDescription.setText(element.getType().getLabel());

        // The layout's background must be a GradientDrawable, or this cast throws; setColor then
        // recolours it in place.
        final GradientDrawable layoutBackground = (GradientDrawable) filterLayout.getBackground();

        // Only SELECTED and UNSELECTED are handled. Any other state leaves the colours from this
        // recycled row's previous bind.
        switch (element.getState()) {
            case SELECTED:
                // MULTIPLY scales each icon pixel by the colour, so white areas take the colour
                // fully and transparent areas stay transparent.
                icon.setColorFilter(context.getResources().getColor(element.getSelectedtextAndIconColor()), PorterDuff.Mode.MULTIPLY);
                filterDescription.setTextColor(context.getResources().getColor(element.getSelectedtextAndIconColor()));
                layoutBackground.setColor(context.getResources().getColor(element.getSelectedBackgroundColor()));
                break;
            case UNSELECTED:
                icon.setColorFilter(context.getResources().getColor(element.getUnselectedTextAndIconColor()), PorterDuff.Mode.MULTIPLY);
                filterDescription.setTextColor(context.getResources().getColor(element.getUnselectedTextAndIconColor()));
                layoutBackground.setColor(context.getResources().getColor(element.getUnselectedBackgroundColor()));
                break;
        }

        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleState(element);
                // The whole list is refreshed because each chip's colours come from its own state,
                // which has just changed.
                adapter.notifyDataSetChanged();
                // The changed filter travels under the key mapFilter on the
                // MAP_FILTER_UPDATED_BROADCAST action. LocalBroadcastManager delivers it only
                // within this app.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ColmappPreferences.MAP_FILTER_UPDATED_BROADCAST.getProperty()).putExtra("mapFilter", element));
            }
        });
    }

    private void toggleState(MapFilter element) {
        // Any state other than SELECTED, including null, becomes SELECTED.
        if (MapFilter.State.SELECTED.equals(element.getState())) {
            element.setState(MapFilter.State.UNSELECTED);
        } else {
            element.setState(MapFilter.State.SELECTED);
        }
    }
}
