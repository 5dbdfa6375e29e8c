/*
 * Shares row binding and item count for store lists over AbstractAdapter, leaving subclasses to
 * supply the holder for their row layout.
 */
package net.norlario.colmapp.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.List;

import net.norlario.colmapp.adapters.view_holder.AbstractViewHolder;
import net.norlario.colmapp.model.entities.Colmado;

public abstract class StoreAdapter extends AbstractAdapter<Colmado> {

    public StoreAdapter(Context context, int layout, List<Colmado> elements) {
        super(context, layout, elements);
    }

    @Override
    public void onBindViewHolder(@NonNull AbstractViewHolder<Colmado> holder, int position) {
        holder.bindElement(this, getElements().get(position));
    }

    @Override
    public int getItemCount() {
        return getElements().size();
    }

    /**
     * Each subclass creates its own holder; onBindViewHolder above then passes it the adapter and
     * the store.
     */
    @Override
    public abstract AbstractViewHolder<Colmado> onCreateViewHolder(@NonNull ViewGroup parent, int viewType);
}
