package net.norlario.colmapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.norlario.colmapp.adapters.view_holder.AbstractViewHolder;
import net.norlario.colmapp.adapters.view_holder.BenefitShoppingCartBarProductViewHolder;
import net.norlario.colmapp.model.entities.BenefitShoppingCart;
import net.norlario.colmapp.model.entities.BenefitsProduct;
import net.norlario.colmapp.utils.benefits.BenefitShoppingCartUIUtility;

/**
 * Rows of the benefits cart sheet. The list is a snapshot of the cart taken when the sheet opens;
 * the row buttons change the cart itself and drop a row once its product has left the cart.
 */
public class BenefitShoppingCartBarProductsAdapter extends AbstractAdapter<BenefitsProduct> {

    public BenefitShoppingCartBarProductsAdapter(Context context, int layout, List<BenefitsProduct> elements) {
        super(context, layout, elements);
    }

    @Override
    public AbstractViewHolder<BenefitsProduct> onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(), parent, false);
        return new BenefitShoppingCartBarProductViewHolder(getContext(), view);
    }

    @Override
    public void onBindViewHolder(AbstractViewHolder<BenefitsProduct> holder, int position) {
        holder.bindElement(this, getElements().get(position));
        // onCreateViewHolder only makes this holder type.
        final BenefitShoppingCartBarProductViewHolder productHolder = (BenefitShoppingCartBarProductViewHolder) holder;

        // The position is read when clicked, since removals shift the rows below.
        productHolder.minusButton.setOnClickListener(v -> {
            int current = productHolder.getAdapterPosition();
            if (current < 0) return;
            BenefitsProduct product = getElements().get(current);
            BenefitShoppingCartUIUtility.getInstance().decrease(product, getContext());
            if (BenefitShoppingCart.INSTANCE.getQuantity(product) > 0) {
                productHolder.bindQty(BenefitShoppingCart.INSTANCE.getQuantity(product));
            } else {
                removeRow(current);
            }
        });

        // The cart ignores an add beyond the product's limit, so the label shows what it kept.
        productHolder.plusButton.setOnClickListener(v -> {
            int current = productHolder.getAdapterPosition();
            if (current < 0) return;
            BenefitsProduct product = getElements().get(current);
            BenefitShoppingCartUIUtility.getInstance().add(product, getContext());
            productHolder.bindQty(BenefitShoppingCart.INSTANCE.getQuantity(product));
        });

        productHolder.removeProductButton.setOnClickListener(v -> {
            int current = productHolder.getAdapterPosition();
            if (current < 0) return;
            BenefitShoppingCartUIUtility.getInstance().remove(getElements().get(current), getContext());
            removeRow(current);
        });
    }

    private void removeRow(int position) {
        getElements().remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return getElements().size();
    }
}
