/*
 * Binds Product elements to rows inflated from the layout given to the constructor, each shown by
 * a PreShoppingCartProductsViewHolder. Filling a row is left to the holder, which receives this
 * adapter and the product at that position.
 */
package net.norlario.colmapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.norlario.colmapp.adapters.view_holder.AbstractViewHolder;
import net.norlario.colmapp.adapters.view_holder.PreShoppingCartProductsViewHolder;
import net.norlario.colmapp.model.entities.Product;

public class PreShoppingCartProductsAdapter extends AbstractAdapter<Product> {
    public PreShoppingCartProductsAdapter(Context context, int layout, List<Product> elements) {
        super(context, layout, elements);
    }

    @Override
    public AbstractViewHolder<Product> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching lets RecyclerView add the view itself
        // while layout params still come from the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(), parent, false);
        return new PreShoppingCartProductsViewHolder(getContext(), view);
    }

    @Override
    public void onBindViewHolder(AbstractViewHolder<Product> holder, int position) {
        holder.bindElement(this, getElements().get(position));
    }

    @Override
    public int getItemCount() {
        return getElements().size();
    }

}
