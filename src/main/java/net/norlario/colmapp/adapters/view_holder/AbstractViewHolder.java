/*
 * Base view holder that keeps a context and requires subclasses to bind one element of type T,
 * given the adapter so they can notify it.
 */
package net.norlario.colmapp.adapters.view_holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AbstractViewHolder<T> extends RecyclerView.ViewHolder {

    public AbstractViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    public Context context;

    public abstract void bindElement(RecyclerView.Adapter adapter, T product);
}
