/*
 * Shows products in rows inflated from a given layout. Each row is bound by an
 * OrderProductViewHolder together with the benefit flag, which is the same for every row.
 */
package net.norlario.colmapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.norlario.colmapp.adapters.view_holder.OrderProductViewHolder;
import net.norlario.colmapp.model.entities.Product;

public class OrderProductAdapter extends RecyclerView.Adapter<OrderProductViewHolder> {
    private List<Product> products;
    private int layout;
    private boolean benefit = false;

    public OrderProductAdapter(List<Product> products, int layout, boolean benefit) {
        this.products = products;
        this.layout = layout;
        this.benefit = benefit;
    }

    @Override
    public OrderProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(this.layout, parent, false);

        return new OrderProductViewHolder(view);

    }

    @Override
    public void onBindViewHolder(OrderProductViewHolder holder, int position) {
        holder.bindElement(products.get(position), benefit);


    }

    @Override
    public int getItemCount() {
        // Any exception while reading the size, such as a NullPointerException when the list is
        // null, gives zero rows.
        try {
            return products.size();
        } catch (Exception e) {
            return 0;
        }
    }
}
