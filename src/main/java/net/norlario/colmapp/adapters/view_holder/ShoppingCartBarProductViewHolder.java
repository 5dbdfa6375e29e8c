/*
 * Binds one product row in the shopping cart bar: it shows the image, name, formatted unit price
 * and the quantity currently held by ShoppingCartRepository. The plus and minus controls are
 * hidden for coupons. The quantity and button fields are public, so the code that owns the holder
 * can attach listeners and refresh the count through bindQty without rebinding the whole row.
 */
package net.norlario.colmapp.adapters.view_holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.norlario.colmapp.R;
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository;
import net.norlario.colmapp.model.entities.Product;
import net.norlario.colmapp.utils.UIUtility;
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility;

@Deprecated
public class ShoppingCartBarProductViewHolder extends AbstractViewHolder<Product> {

    private ImageView productImage;
    private TextView productName;
    public TextView productQuantity;
    private TextView productPrice;
    public  ImageView minusButton;
    public  ImageView plusButton;
    public  ImageView removeProductButton;

    public ShoppingCartBarProductViewHolder(Context context, View itemView) {
        super(context, itemView);

        this.productImage = itemView.findViewById(R.id.productImage);
        this.productQuantity = itemView.findViewById(R.id.productQuantity);
        this.productName = itemView.findViewById(R.id.productName);
        this.productPrice = itemView.findViewById(R.id.productPrice);
        this.minusButton = itemView.findViewById(R.id.minusButton);
        this.plusButton = itemView.findViewById(R.id.plusButton);
        this.removeProductButton = itemView.findViewById(R.id.removeProductButton);
    }

    /**
     * Updates only the quantity label, leaving image, name and price as they were at the last
     * bindElement.
     */
    public void bindQty(int qty){
        productQuantity.setText(String.valueOf(qty));
    }

    @Override
    public void bindElement(RecyclerView.Adapter adapter, final Product product) {

        UIUtility.loadImage(context, product.getImagex400(), productImage);


        // INVISIBLE rather than GONE keeps the buttons' space in the layout, so coupon rows line
        // up with product rows.
        if(Product.ProductType.COUPON.equals(product.getProductType())){
            minusButton.setVisibility(View.INVISIBLE);
            plusButton.setVisibility(View.INVISIBLE);
        } else {
            minusButton.setVisibility(View.VISIBLE);
            plusButton.setVisibility(View.VISIBLE);
        }
        // The count comes from the shared cart repository, not from the product object, so it
        // matches what the cart currently holds.
        productQuantity.setText(String.valueOf(ShoppingCartRepository.INSTANCE.getQuantity(product)));


        productName.setText(product.getName());

        // This is the unit price; the row does not multiply it by the quantity.
        productPrice.setText(ShoppingCartUIUtility.getPriceFormatted(context, product.getPrice()));
    }

}
