/*
 * Binds one product row on the shopping cart screen and handles the row's remove, minus and plus
 * actions. Each action changes the shared ShoppingCartRepository through ShoppingCartUIUtility,
 * reports to the LogProductActionListener, and then refreshes the row, adapter or
 * ShoppingCartActivity. Outside check-in, only products in the required list get working plus and
 * minus buttons; the others are dimmed. When a product carries a discount, the row shows the
 * struck-through line total next to the discounted total. The holder's context must be a
 * ShoppingCartActivity for the remove action and the cart refresh to work.
 */
package net.norlario.colmapp.adapters.view_holder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.norlario.colmapp.R;
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository;
import net.norlario.colmapp.clean.data.source.repositories.UserRepository;
import net.norlario.colmapp.clean.features.shoppingcart.LogProductActionListener;
import net.norlario.colmapp.clean.features.shoppingcart.ShoppingCartActivity;
import net.norlario.colmapp.model.entities.Product;
import net.norlario.colmapp.utils.LogEventUtility;
import net.norlario.colmapp.utils.UIUtility;
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility;

public class ShoppingCartProductViewHolder extends AbstractViewHolder<Product> {

    private ImageView               productImage;
    private TextView                productQuantity;
    private TextView                productName;
    private TextView                productPrice;
    private ImageView               minusButton;
    private ImageView               plusButton;
    private ImageView               removeProductButton;
    private LinearLayout reducedPriceContainer;
    private TextView originalPrice;
    private TextView discountedPrice;
    private LogProductActionListener listener;
    /**
     * Unboxed in bindElement, so a null value would throw a NullPointerException there.
     */
    private Boolean                 isCheckin;
    /**
     * Membership is checked with contains(), so it depends on how Product defines equals.
     */
    private List<Product>                requiredProducts;
    /**
     * Taken from the views at construction so a recycled row can drop the yellow price-changed
     * colour and go back to the layout's own colours.
     */
    private int                     defaultNameColor;
    private int                     defaultPriceColor;
    public ShoppingCartProductViewHolder(Context context, View itemView, Boolean isCheckin, List<Product> requiredProducts,
                                         LogProductActionListener listener) {
        super(context, itemView);

        this.productImage = itemView.findViewById(R.id.productImage);
        this.productQuantity = itemView.findViewById(R.id.productQuantity);
        this.productName = itemView.findViewById(R.id.productName);
        this.productPrice = itemView.findViewById(R.id.productPrice);
        this.minusButton = itemView.findViewById(R.id.minusButton);
        this.plusButton = itemView.findViewById(R.id.plusButton);
        this.removeProductButton = itemView.findViewById(R.id.removeProductButton);
        this.reducedPriceContainer = itemView.findViewById(R.id.reducedPrice);
        this.originalPrice = itemView.findViewById(R.id.originalPrice);
        this.discountedPrice = itemView.findViewById(R.id.discountedPrice);
        this.defaultNameColor = this.productName.getCurrentTextColor();
        this.defaultPriceColor = this.productPrice.getCurrentTextColor();
        this.listener = listener;
        this.isCheckin = isCheckin;
        this.requiredProducts = requiredProducts;
    }

    @Override
    public void bindElement(RecyclerView.Adapter adapter, final Product product) {
        UIUtility.loadImage(context, product.getImagex400(), productImage);
        // Outside check-in, rows for products not in the required list are drawn at 30% opacity,
        // and their plus and minus buttons are disabled further down.
        boolean isRequired = requiredProducts.contains(product);
        if(!isCheckin)
            productImage.post(() -> {
                if (!isRequired) {
                    productImage.setAlpha(0.3f);
                } else {
                    productImage.setAlpha(1f);
                }
            });

        // Coupons cannot change quantity, so their steppers are hidden but still take up their
        // space in the layout.
        if(Product.ProductType.COUPON.equals(product.getProductType())){
            minusButton.setVisibility(View.INVISIBLE);
            plusButton.setVisibility(View.INVISIBLE);
        }else{
            minusButton.setVisibility(View.VISIBLE);
            plusButton.setVisibility(View.VISIBLE);
        }
        productQuantity.setText(String.valueOf(ShoppingCartRepository.INSTANCE.getQuantity(product)));

        productName.setText(product.getName());

        // The discount is a fraction of the line total. For example, price 100, quantity 2 and
        // discount 0.25 show 200 struck through and 200 − 50 = 150 as the discounted price. A null
        // or zero discount shows the plain unit price instead.
        if(product.getDiscountedAmount() != null && product.getDiscountedAmount() != 0.0){
            reducedPriceContainer.setVisibility(View.VISIBLE);
            productPrice.setVisibility(View.GONE);
            // The strike flag is ORed into the existing paint flags so other flags stay set; it is
            // never cleared, but this view is only visible for discounted rows.
            originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            originalPrice.setText(ShoppingCartUIUtility.getPriceFormatted(context, product.getPrice() * (double)product.getQty()));
            discountedPrice.setText(ShoppingCartUIUtility.getPriceFormatted(context, (product.getPrice() * (double)product.getQty()) - (product.getPrice() * (double)product.getQty() * product.getDiscountedAmount())));
        }else{
            reducedPriceContainer.setVisibility(View.GONE);
            productPrice.setVisibility(View.VISIBLE);
            productPrice.setText(ShoppingCartUIUtility.getPriceFormatted(context, product.getPrice()));
        }

        // Both colours are reset in the else branch because holders are reused; otherwise a yellow
        // row would stay yellow after being rebound to another product.
        if(product.isPriceChanged() == true){
            productName.setTextColor(ContextCompat.getColor(context, R.color.colorYellowStrong));
            productPrice.setTextColor(ContextCompat.getColor(context, R.color.colorYellowStrong));
        }else{
            productName.setTextColor(defaultNameColor);
            productPrice.setTextColor(defaultPriceColor);
        }

        removeProductButton.setOnClickListener(view -> {

            // Regular and promotion items are removed through the cart utility. A coupon is
            // removed by clearing every stored coupon and resetting the coupon id to an empty
            // string. Any other type changes nothing in the cart but still goes through the
            // listener and refresh below.
            switch (product.getProductType()) {
                case REGULAR:
                case PROMOTION:
                    ShoppingCartUIUtility.getInstance().remove(product, context);
                    LogEventUtility.logRemoveToCartEvent(product, context, true);
                    break;
                case COUPON:
                    ShoppingCartRepository.INSTANCE.getCoupons().clear();
                    ShoppingCartRepository.INSTANCE.setCouponId("");
                    LogEventUtility.logRemoveToCartEvent(product, context, true);
                    break;
                default:
                    break;
            }
            // getAdapterPosition() is read when the click happens, so it reflects where the row is
            // at that moment rather than at bind time.
            listener.onRemoveProduct(product, getAdapterPosition());
            // The activity is finished when the last item is removed; updateCart() is still called
            // on it afterwards.
            if(ShoppingCartRepository.INSTANCE.isCartEmpty()){
                ((ShoppingCartActivity)context).finish();
            }
            ((ShoppingCartActivity)context).updateCart();
        });

        // Steppers are active during check-in, or for required products otherwise; in every other
        // case the listeners are cleared so a recycled row keeps none from its previous product.
        if(isRequired || isCheckin){
            minusButton.setOnClickListener(view -> {
                ShoppingCartUIUtility.getInstance().decrease(product, context);
                LogEventUtility.logRemoveToCartEvent(product, context, false);
                // After the decrease, a remaining quantity means an edit; zero means the product
                // was removed from the cart.
                if(ShoppingCartRepository.INSTANCE.getQuantity(product) > 0){
                    listener.onEditQuantity(product, getAdapterPosition());
                }else{
                    listener.onRemoveProduct(product, getAdapterPosition());
                }
                // If the product is no longer in the cart list, the whole activity is refreshed;
                // if it is, only the adapter needs to rebind.
                if(ShoppingCartRepository.INSTANCE.getProducts().indexOf(product) < 0) {
                    ((ShoppingCartActivity)context).updateCart();
                }else{
                    adapter.notifyDataSetChanged();
                }
                if(ShoppingCartRepository.INSTANCE.isCartEmpty()){
                    ((Activity)context).finish();
                }
                // Runs after the decrease and its refreshes, so it sees the cart's new quantity
                // for this product.
                ShoppingCartRepository.INSTANCE.setInventoryProductFromShoppingCart(product);

                //AGREGAR LA PARTE DE PRECIOS
                if(product.getDiscountedAmount() != null && product.getDiscountedAmount() > 0){
                    // Recomputes the prices with the product's updated quantity, using the same
                    // line-total formula as bindElement.
                    productPrice.setText(ShoppingCartUIUtility.getPriceFormatted(context, product.getPrice()));
                    originalPrice.setText(ShoppingCartUIUtility.getPriceFormatted(context, product.getPrice() * (double)product.getQty()));
                    discountedPrice.setText(ShoppingCartUIUtility.getPriceFormatted(context, (product.getPrice() * (double)product.getQty()) - (product.getPrice() * (double)product.getQty() * product.getDiscountedAmount())));
                }
            });

            plusButton.setOnClickListener(view -> {
                // Products flagged "1" for temperature choice are checked against the original
                // catalogue product's quantity and limit, and added through addTemperature. All
                // other products use their own quantity and limit, and go through add().
                if(product.getCanTemperatureBeSelected().equals("1")){
                    Product originalProduct = ShoppingCartRepository.INSTANCE.findOriginalProduct(product);
                    // The stock limit applies before adding. For example, limit 3 with quantity 3
                    // gives 3 + 1 > 3, so the alert shows and nothing is added.
                    if (originalProduct.getQty() + 1 > originalProduct.getProductLimit()) {
                        // A limit of exactly 1 gets the singular message; any other limit is
                        // written into the plural message.
                        String msgAlert = originalProduct.getProductLimit() != 1 ? "Solo quedan " + originalProduct.getProductLimit() +  " de este producto" : "Solo queda 1 de este producto";
                        new AlertDialog.Builder(context)
                                .setTitle("Lo sentimos!")
                                .setMessage(msgAlert)
                                .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> { })
                                .show();
                        return;
                    }
                    ShoppingCartUIUtility.getInstance().addTemperature(product, context);
                    // A quantity above 1 after adding means the product was already in the cart,
                    // so it counts as an edit; a quantity of 1 counts as a new product.
                    if(ShoppingCartRepository.INSTANCE.getQuantity(product) > 1){
                        listener.onEditQuantity(product, getAdapterPosition());
                    }else{
                        listener.onAddProduct(product, getAdapterPosition());
                    }
                    adapter.notifyDataSetChanged();
                }else{
                if (product.getQty() + 1 > product.getProductLimit()) {
                    String msgAlert = product.getProductLimit() != 1 ? "Solo quedan " + product.getProductLimit() +  " de este producto" : "Solo queda 1 de este producto";
                    new AlertDialog.Builder(context)
                            .setTitle("Lo sentimos!")
                            .setMessage(msgAlert)
                            .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> { })
                            .show();
                    return;
                }
                // The logging, inventory sync, listener call and adapter refresh run in the
                // callback that add() is given, not directly in this handler.
                ShoppingCartUIUtility.getInstance().add(product, context, result -> {
                    LogEventUtility.logAddedToCartEvent(UserRepository.INSTANCE.getCustomer().getFullName(), product, context);
                    ShoppingCartRepository.INSTANCE.setInventoryProductFromShoppingCart(product);
                    if(ShoppingCartRepository.INSTANCE.getQuantity(product) > 1){
                        listener.onEditQuantity(product, getAdapterPosition());
                    }else{
                        listener.onAddProduct(product, getAdapterPosition());
                    }
                    adapter.notifyDataSetChanged();
                });
                }
                //AGREGAR LA PARTE DE PRECIOS
                if(product.getDiscountedAmount() != null && product.getDiscountedAmount() > 0){
                    // These lines run right after the add() call returns, not in its callback, so
                    // they use whatever quantity the product holds at that point.
                    productPrice.setText(ShoppingCartUIUtility.getPriceFormatted(context, product.getPrice()));
                    originalPrice.setText(ShoppingCartUIUtility.getPriceFormatted(context, product.getPrice() * (double)product.getQty()));
                    discountedPrice.setText(ShoppingCartUIUtility.getPriceFormatted(context, (product.getPrice() * (double)product.getQty()) - (product.getPrice() * (double)product.getQty() * product.getDiscountedAmount())));
                }
            });
        }else{
            // Clearing the listeners matters because holders are recycled; a row bound earlier to
            // a required product would otherwise keep working buttons.
            minusButton.setOnClickListener(null);
            plusButton.setOnClickListener(null);
        }
    }
}
