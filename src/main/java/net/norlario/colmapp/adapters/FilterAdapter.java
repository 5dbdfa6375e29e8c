/*
 * Binds MapFilter elements to rows inflated from the layout given to the constructor, each shown
 * by a MapFilterViewHolder. Filling a row is left to the holder, which receives this adapter and
 * the element at that position.
 */
package net.norlario.colmapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.norlario.colmapp.adapters.view_holder.AbstractViewHolder;
import net.norlario.colmapp.adapters.view_holder.MapFilterViewHolder;
import net.norlario.colmapp.model.entities.MapFilter;

public class FilterAdapter extends AbstractAdapter<MapFilter> {
    public FilterAdapter(Context context, int layout, List<MapFilter> elements) {
        super(context, layout, elements);
    }

    @Override
    public AbstractViewHolder<MapFilter> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching lets RecyclerView add the view itself
        // while layout params still come from the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(), parent, false);
        return new MapFilterViewHolder(getContext(), view);
    }

    @Override
    public void onBindViewHolder(AbstractViewHolder<MapFilter> holder, int position) {
        holder.bindElement(this, getElements().get(position));
    }

    @Override
    public int getItemCount() {
        return getElements().size();
    }
}
