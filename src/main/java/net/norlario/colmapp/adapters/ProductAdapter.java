/*
 * Shows products in rows inflated from a given layout. Each row is built as a ProductViewHolder
 * holding the activity, the product list, the optional log listener and the adult-product
 * callback. setData swaps the list and redraws every row. Binding passes the product, this
 * adapter, its position and the activity to the holder.
 */
package net.norlario.colmapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import javax.annotation.Nullable;

import net.norlario.colmapp.adapters.view_holder.ProductViewHolder;
import net.norlario.colmapp.clean.base.AdultProductClickListener;
import net.norlario.colmapp.clean.features.shoppingcart.LogProductActionListener;
import net.norlario.colmapp.model.entities.Product;

public class ProductAdapter extends RecyclerView.Adapter<ProductViewHolder> {
    private List<Product> products;
    private LogProductActionListener listener;
    private int layout;
    private FragmentActivity context;
    private final AdultProductClickListener adultProductClickListener;

    public ProductAdapter(List<Product> products,
                          FragmentActivity context,
                          int layout,
                          @Nullable LogProductActionListener listener,
                          AdultProductClickListener callback
    ) {
        this.products = products;
        this.context = context;
        this.layout = layout;
        // May be null, as the constructor parameter is marked @Nullable.
        this.listener = listener;
        adultProductClickListener = callback;
    }

    /**
     * Holders created earlier keep the list they got in their constructor, while binding and the
     * row count use this new list.
     */
    public void setData(List<Product> newData) {
        products = newData;
        notifyDataSetChanged();
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(this.layout, parent, false);
        return new ProductViewHolder(view, context, products, listener, adultProductClickListener);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, final int position) {
        holder.bindElement(products.get(position), this, position, context);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Returns the list currently shown, not a copy.
     */
    public List<Product> getProducts() {
        return products;
    }
}
