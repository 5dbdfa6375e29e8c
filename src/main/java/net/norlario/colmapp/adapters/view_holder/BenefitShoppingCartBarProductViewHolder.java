/*
 * Binds a product row of the benefit cart bar: image via UIUtility, the quantity held in the
 * shared BenefitShoppingCart, name, and a price formatted by BenefitShoppingCartUIUtility. The
 * quantity and button views are public and bindElement attaches no listeners. The owning adapter
 * wires the buttons and can refresh only the count through bindQty.
 */
package net.norlario.colmapp.adapters.view_holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.norlario.colmapp.R;
import net.norlario.colmapp.model.entities.BenefitShoppingCart;
import net.norlario.colmapp.model.entities.BenefitsProduct;
import net.norlario.colmapp.utils.UIUtility;
import net.norlario.colmapp.utils.benefits.BenefitShoppingCartUIUtility;

public class BenefitShoppingCartBarProductViewHolder extends AbstractViewHolder<BenefitsProduct> {

    private ImageView productImage;
    public TextView productQuantity;
    public ImageView minusButton;
    public ImageView plusButton;
    public ImageView removeProductButton;
    private TextView productName;
    private TextView productPrice;

    public BenefitShoppingCartBarProductViewHolder(final Context context, View view) {
        super(context, view);

        productImage = view.findViewById(R.id.productImage);
        productQuantity = view.findViewById(R.id.productQuantity);
        productName = view.findViewById(R.id.productName);
        productPrice = view.findViewById(R.id.productPrice);
        minusButton = view.findViewById(R.id.minusButton);
        plusButton = view.findViewById(R.id.plusButton);
        removeProductButton = view.findViewById(R.id.removeProductButton);
    }

    /**
     * Updates only the quantity text and leaves image, name and price as last bound; bindQty(3)
     * shows 3.
     */
    public void bindQty(int qty) {
        this.productQuantity.setText(String.valueOf(qty));
    }

    @Override
    public void bindElement(final RecyclerView.Adapter adapter, final BenefitsProduct element) {
        UIUtility.loadImage(context, element.getImagex400(), productImage);
        // The count is read from the cart singleton rather than the product, so it matches
        // whatever the cart holds at bind time.
        productQuantity.setText(String.valueOf(BenefitShoppingCart.INSTANCE.getQuantity(element)));
        productName.setText(element.getName());
        productPrice.setText(BenefitShoppingCartUIUtility.getPriceFormatted(context, element.getPrice()));
    }

}
