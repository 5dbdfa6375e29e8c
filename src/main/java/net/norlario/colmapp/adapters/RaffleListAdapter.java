/*
 * Lists raffles in a RecyclerView, one raffle_list_item row each, with the row holder binding each
 * raffle using the stored context.
 */
package net.norlario.colmapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.norlario.colmapp.R;
import net.norlario.colmapp.adapters.view_holder.RaffleListViewHolder;
import net.norlario.colmapp.model.entities.Raffle;

public class RaffleListAdapter extends RecyclerView.Adapter<RaffleListViewHolder> {

    private List<Raffle> raffleList;
    private Context context;

    /**
     * The context is kept for the holders' bindElement calls; inflation uses the parent's context
     * instead.
     */
    public RaffleListAdapter(Context context, List<Raffle> raffleList) {
        this.raffleList = raffleList;
        this.context = context;
    }

    @NonNull
    @Override
    public RaffleListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View cardView = layoutInflater.inflate(R.layout.raffle_list_item, parent, false);
        RaffleListViewHolder raffleHolder = new RaffleListViewHolder(cardView);
        return raffleHolder;
    }

    /**
     * Binding is delegated to the holder, which also receives the stored context.
     */
    @Override
    public void onBindViewHolder(@NonNull RaffleListViewHolder holder, int position) {
        Raffle raffle = raffleList.get(position);
        holder.bindElement(raffle, context);

    }

    @Override
    public int getItemCount() {
        return raffleList.size();
    }
}
