/*
 * Binds a list of products into historical-benefit rows of a RecyclerView, each row inflated from
 * the benefits detail layout and filled by its view holder.
 */
package net.norlario.colmapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.norlario.colmapp.R;
import net.norlario.colmapp.adapters.view_holder.ProductHistoricalBenefitsViewHolder;
import net.norlario.colmapp.model.entities.Product;

public class ProductHistoricalBenefitsAdapter extends RecyclerView.Adapter<ProductHistoricalBenefitsViewHolder> {

    private List<Product> products;

    /**
     * Keeps the list by reference and offers no setter, so whoever owns the list must notify after
     * changing it.
     */
    public ProductHistoricalBenefitsAdapter(List<Product> products) {
        this.products = products;
    }

    /**
     * Inflates without attaching, since RecyclerView adds the row to the parent itself.
     */
    @NonNull
    @Override
    public ProductHistoricalBenefitsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View cardView = layoutInflater.inflate(R.layout.historical_benefits_detail_item_list, parent, false);
        ProductHistoricalBenefitsViewHolder productHistoricalBenefitsViewHolder = new ProductHistoricalBenefitsViewHolder(cardView);
        return productHistoricalBenefitsViewHolder;
    }

    /**
     * Field binding is delegated wholly to the holder's bindElement.
     */
    @Override
    public void onBindViewHolder(@NonNull ProductHistoricalBenefitsViewHolder holder, int position) {
        Product product = products.get(position);

        holder.bindElement(product);

    }

    @Override
    public int getItemCount() {
        return products.size();
    }
}
