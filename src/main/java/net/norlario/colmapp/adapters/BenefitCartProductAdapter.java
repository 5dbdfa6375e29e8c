package net.norlario.colmapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.norlario.colmapp.R;
import net.norlario.colmapp.adapters.view_holder.BenefitCartProductViewHolder;
import net.norlario.colmapp.clean.features.benefitshoppingcart.BenefitShoppingCartListener;
import net.norlario.colmapp.model.entities.BenefitsProduct;

/**
 * Rows of the benefits cart screen. The plus, minus and delete buttons of each row go to the
 * listener; the screen then hands a fresh product list back through setElements.
 */
public class BenefitCartProductAdapter extends RecyclerView.Adapter<BenefitCartProductViewHolder> {

    private final Context context;
    private List<BenefitsProduct> elements;
    private final BenefitShoppingCartListener listener;

    public BenefitCartProductAdapter(Context context, List<BenefitsProduct> elements, BenefitShoppingCartListener listener) {
        this.context = context;
        this.elements = elements;
        this.listener = listener;
    }

    /**
     * Replaces the rows; the caller redraws with notifyDataSetChanged.
     */
    public void setElements(List<BenefitsProduct> elements) {
        this.elements = elements;
    }

    @NonNull
    @Override
    public BenefitCartProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.benefit_cart_product_item, parent, false);
        return new BenefitCartProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BenefitCartProductViewHolder holder, int position) {
        holder.bindElement(elements.get(position), context, this, position, listener);
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }
}
