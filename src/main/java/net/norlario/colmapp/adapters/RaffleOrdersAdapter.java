/*
 * Lists orders in a RecyclerView, inflating a raffle_order_items row per order and letting the
 * holder bind it with the stored context.
 */
package net.norlario.colmapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import java.util.List;

import net.norlario.colmapp.R;
import net.norlario.colmapp.adapters.view_holder.RaffleOrdersViewHolder;
import net.norlario.colmapp.model.entities.Order;

public class RaffleOrdersAdapter extends RecyclerView.Adapter<RaffleOrdersViewHolder> {

    private List<Order> orders;
    private int layout;
    private AQuery imageQuery;
    private Context context;

    /**
     * Keeps the order list by reference and builds an AQuery on the given context.
     */
    public RaffleOrdersAdapter(List<Order> orders, Context context) {
        this.orders = orders;
        this.context = context;
        imageQuery = new AQuery(context);
    }


    @NonNull
    @Override
    public RaffleOrdersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View cardView = layoutInflater.inflate(R.layout.raffle_order_items, parent, false);
        RaffleOrdersViewHolder orderHolder = new RaffleOrdersViewHolder(cardView);
        return orderHolder;
    }

    /**
     * The holder does all binding, given the order and the stored context.
     */
    @Override
    public void onBindViewHolder(@NonNull RaffleOrdersViewHolder holder, int position) {
        Order order = orders.get(position);

        holder.bindElement(order, context);

    }

    @Override
    public int getItemCount() {
        return orders.size();
    }
}
