/*
 * Binds the compact map filter chip with only the small icon and the background. It always uses
 * the filter's selected colours, whatever its state, and attaches no click handling, so it only
 * displays the filter.
 */
package net.norlario.colmapp.adapters.view_holder;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import net.norlario.colmapp.R;
import net.norlario.colmapp.model.entities.MapFilter;

public class MapFilterViewHolderSmall extends AbstractViewHolder<MapFilter> {

    private ImageView filterIcon;
    private LinearLayout filterLayout;

    public MapFilterViewHolderSmall(Context context, View itemView) {
        super(context, itemView);

        filterIcon = itemView.findViewById(R.id.filterIcon);
        filterLayout = itemView.findViewById(R.id.filterLayout);
    }

    @Override
    public void bindElement(RecyclerView.Adapter adapter, final MapFilter element) {
        final Drawable icon = context.getResources().getDrawable(element.getIconResourceSmall());
        filterIcon.setImageDrawable(icon);

        // The background must be a GradientDrawable, or the cast throws.
        final GradientDrawable layoutBackground = (GradientDrawable) filterLayout.getBackground();

        // MULTIPLY tints the icon's opaque pixels with the selected colour and keeps transparent
        // areas clear.
        icon.setColorFilter(context.getResources().getColor(element.getSelectedtextAndIconColor()), PorterDuff.Mode.MULTIPLY);
        layoutBackground.setColor(context.getResources().getColor(element.getSelectedBackgroundColor()));
    }
}
