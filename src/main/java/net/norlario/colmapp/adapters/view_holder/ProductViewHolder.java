/*
 * Binds one product to a recycled list row and wires its cart controls. bindElement fills the
 * image, quantity, name, price and badges from the Product and from the shared
 * ShoppingCartRepository. It attaches the plus, minus and image listeners only when the product
 * has stock, and clears them otherwise so a reused row keeps no handlers from an earlier product.
 * The plus button checks age and promotion eligibility before adding, and either button opens the
 * detail screen instead when a temperature must be chosen. After each cart change the adapter is
 * refreshed, and a copy of the product holding the repository quantity goes to the
 * LogProductActionListener when one is set.
 */
package net.norlario.colmapp.adapters.view_holder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.List;

import net.norlario.colmapp.R;
import net.norlario.colmapp.adapters.ProductAdapter;
import net.norlario.colmapp.clean.base.AdultProductClickListener;
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository;
import net.norlario.colmapp.clean.data.source.repositories.UserRepository;
import net.norlario.colmapp.clean.features.dialog.GenericMultipleOptionModalFragment;
import net.norlario.colmapp.clean.features.shoppingcart.LogProductActionListener;
import net.norlario.colmapp.model.entities.Product;
import net.norlario.colmapp.utils.ColmappPreferences;
import net.norlario.colmapp.utils.LogEventUtility;
import net.norlario.colmapp.utils.UIUtility;
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility;
import net.norlario.colmapp.utils.product.ProductHelper;
import net.norlario.colmapp.utils.user.UserUtility;
import net.norlario.colmapp.view.products.ProductsDetailActivity;

/**
 * View references are looked up once in the constructor; the activity held in context is used for
 * Glide requests, the fragment dialog and starting the detail screen.
 */
public class ProductViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = ProductViewHolder.class.getName();

    private FragmentActivity   context;
    private List<Product>      products;

    private ImageView loadingImageView;
    private ImageView productImage;
    private ImageView minusButton;
    private ImageView plusButton;
    private ImageView removeProduct;
    private EditText productQuantity;
    private TextView productName;
    private TextView productPrice;
    private ImageButton removeProductButton;
    private ImageView supportedPaymentMethodIcon;
    private ImageView unavailableProduct;
    /**
     * May be null: the cart handlers return before notifying it, but only after the cart has
     * already been changed and logged.
     */
    private LogProductActionListener listener;
    /**
     * Receives adult-only products when the user has not been confirmed as an adult; it is called
     * without a null check.
     */
    private AdultProductClickListener adultProductClickListener;

    public ProductViewHolder(View itemView, FragmentActivity fragmentActivity, List<Product> products, LogProductActionListener listener, AdultProductClickListener adultListener) {
        super(itemView);
        loadingImageView = (ImageView) itemView.findViewById(R.id.productLoadingPlaceholder);
        productImage = itemView.findViewById(R.id.productImage);
        minusButton = itemView.findViewById(R.id.minusButton);
        plusButton = itemView.findViewById(R.id.plusButton);
        productQuantity = itemView.findViewById(R.id.productQuantity);
        productName = itemView.findViewById(R.id.productName);
        productPrice = itemView.findViewById(R.id.productPrice);
        removeProductButton = itemView.findViewById(R.id.removeProductButton);
        supportedPaymentMethodIcon = itemView.findViewById(R.id.supportedPaymentMethodImage);
        unavailableProduct = itemView.findViewById(R.id.productUnavailable);

        context = fragmentActivity;
        this.products = products;
        this.listener = listener;
        this.adultProductClickListener = adultListener;
    }

    /**
     * Called for each bind of a recycled row, so most visual states below are set in both branches
     * to overwrite what an earlier product left. position is the adapter index passed to the
     * detail screen and to the listener.
     */
    public void bindElement(Product product, ProductAdapter productAdapter, final int position, final Context ctx) {
        this.loadImage(product.getImagex400(), productImage, loadingImageView);

        // The shown quantity comes from the cart repository, not from product.getQty().
        productQuantity.setText(String.valueOf(ShoppingCartRepository.INSTANCE.getQuantity(product)));
        productName.setText(product.getName());

        handleSupportedPaymentMethodIcon(product, ctx);

        // Dims adult-only products while the observed adult flag is false; alpha is set back to 1
        // in the other case because the row may have been dimmed by an earlier bind.
        if (product.isForAdults() && !UserUtility.getIsAdultObserver().getValue()) {
            itemView.setAlpha(0.5f);
        } else {
            itemView.setAlpha(1f);
        }

        // A limit of 0 or below counts as out of stock: the overlay shows, and further down no
        // cart or image listeners are attached.
        if (product.getProductLimit() <= 0) {
            unavailableProduct.setVisibility(View.VISIBLE);
        } else {
            unavailableProduct.setVisibility(View.GONE);
        }

        if (!product.isBenefit()) {
            // The price is rounded up to a whole number and given the currency prefix, so 12.01
            // shows as 13 and 12.00 as 12.
            productPrice.setText(ColmappPreferences.CURRENCY.getProperty().concat(String.valueOf(
                    (int) Math.ceil(product.getPrice().doubleValue()))));
            if (product.getProductLimit() > 0) {
                // Image taps open the detail screen only for stocked products; the out-of-stock
                // branch at the end clears them.
                View.OnClickListener onClickListener = v -> loadProductDetail(product, productAdapter, position);
                loadingImageView.setOnClickListener(onClickListener);
                productImage.setOnClickListener(onClickListener);
                loadingImageView.setOnClickListener(onClickListener);
                productImage.setOnClickListener(onClickListener);
            }
            //If have price range
            if (!"null".equals(String.valueOf(product.getMin_price()))
                    && product.getMin_price() > 0
                    && !"null".equals(String.valueOf(product.getMax_price()))
                    && product.getMax_price() > 0) {
                if (Double.compare(product.getMin_price(), product.getMax_price()) == 0) {
                    productPrice.setText(ColmappPreferences.CURRENCY.getProperty().concat(String.valueOf(
                            (int) Math.ceil(product.getMin_price()))));
                } else {
                    productPrice.setText
                            (String.format("%s - %s",
                                    ColmappPreferences.CURRENCY.getProperty().concat(String.valueOf((int) Math.ceil(product.getMin_price()))),
                                    ColmappPreferences.CURRENCY.getProperty().concat(String.valueOf((int) Math.ceil(product.getMax_price()))))
                            );
                }
            } else {
                // The dimension resource for the text size is applied only when there is no usable
                // range; the price text stays the rounded single price.
                productPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.product_list_price_size));
            }
        } else {
            // Benefit products show their points cost with the points suffix instead of a currency
            // price, and no image listeners are set for them here.
            productPrice.setText(String.valueOf(product.getPointsToBuy()).concat(ColmappPreferences.POINTS_SUFFIX.getProperty()));
        }

        if (product.getProductLimit() > 0) {
            minusButton.setOnClickListener(view -> {
                // Products that need a temperature choice go to the detail screen rather than
                // having their quantity changed in place.
                if (product.getCanTemperatureBeSelected().equals("1")) {
                    loadProductDetail(product, productAdapter, position);
                } else {
                    // The cart is decreased first so that the adapter refresh and the quantity
                    // read below both see the new value.
                    ShoppingCartUIUtility.getInstance().decrease(product, ctx);
                    LogEventUtility.logRemoveToCartEvent(product, ctx, false);
                    productAdapter.notifyDataSetChanged();
                    // The copy carries the repository quantity to the listener; setting it on the
                    // copy leaves the bound product's own quantity field untouched.
                    Product detachedProduct = new Product(product);
                    detachedProduct.setQty(ShoppingCartRepository.INSTANCE.getQuantity(product));
                    if (listener == null) return;
                    // The quantity after the decrease picks the event: going from 2 to 1 reports
                    // an edit, going from 1 to 0 reports a removal.
                    if (ShoppingCartRepository.INSTANCE.getQuantity(product) > 0) {
                        listener.onEditQuantity(detachedProduct, position);
                    } else {
                        listener.onRemoveProduct(detachedProduct, position);
                    }
                }
            });

            plusButton.setOnClickListener(view -> {
                boolean isAdult;
                boolean canBuyPromotions;
                // Registered customers take both flags from their profile; guests use the guest
                // adult flag and may always buy promotions.
                if (!UserUtility.isGuestUser()) {
                    isAdult = UserUtility.getCustomer().isAdult();
                    canBuyPromotions = UserUtility.getCustomer().isAbleToBuyPromotions();
                } else {
                    isAdult = UserUtility.isAdultGuest();
                    canBuyPromotions = true;
                }
                // The age check runs first, so an adult-only promotion tapped by a minor shows the
                // age dialog, not the promotion ban dialog.
                if (product.isForAdults() && !isAdult) {
                    showAgeConfirmationDialog(product);
                } else if (product.isPromotion() && !canBuyPromotions) {
                    showPromotionsBannedDialog();
                } else {
                    if (product.getCanTemperatureBeSelected().equals("1")) {
                        loadProductDetail(product, productAdapter, position);
                    } else {
                        // The stock check uses product.getQty(). With a limit of 3 and qty 3, 4 >
                        // 3, so a dialog says only 3 remain and nothing is added. A limit of 1
                        // uses the singular message.
                        if (product.getQty() + 1 > product.getProductLimit()) {
                            final String msj = product.getProductLimit() == 1 ? "Solo queda 1 de este producto" : "Solo quedan " + product.getProductLimit() + " de este producto";
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(ctx);
                            builder1.setTitle("Lo sentimos!");
                            builder1.setMessage(msj);
                            builder1.setPositiveButton(
                                    android.R.string.ok,
                                    (dialog, id) -> {
                                    });
                            builder1.show();
                            return;
                        }
                        // The callback refreshes the list, logs the add event with the customer's
                        // full name and records the product as inventory in the repository.
                        ShoppingCartUIUtility.getInstance().add(product, ctx, isInventoryUpdated -> {
                            productAdapter.notifyDataSetChanged();
                            LogEventUtility.logAddedToCartEvent(UserRepository.INSTANCE.getCustomer().getFullName(), product, ctx);
                            ShoppingCartRepository.INSTANCE.setInventoryProduct(product);
                        });
                        // The copy takes the quantity that the repository reports right after the
                        // add call returns.
                        Product detachedProduct = new Product(product);
                        detachedProduct.setQty(ShoppingCartRepository.INSTANCE.getQuantity(product));
                        if (listener == null) return;
                        // A quantity of 1 means this was the first unit, so onAddProduct is
                        // reported; higher quantities report an edit.
                        if (ShoppingCartRepository.INSTANCE.getQuantity(product) > 1) {
                            listener.onEditQuantity(detachedProduct, position);
                        } else {
                            listener.onAddProduct(detachedProduct, position);
                        }
                    }
                }
            });
        } else {
            // Cleared because the row is recycled: without this, an out-of-stock product would
            // keep the handlers of the product previously bound here.
            minusButton.setOnClickListener(null);
            plusButton.setOnClickListener(null);
            loadingImageView.setOnClickListener(null);
            productImage.setOnClickListener(null);
        }
    }

    /**
     * Matches the method name without regard to case against two values, each mapped to its own
     * drawable; any other value hides the icon. A null method leaves the icon as an earlier bind
     * set it.
     */
    private void handleSupportedPaymentMethodIcon(Product product, Context ctx) {
        String supportedPaymentMethod = product.getSupportedPaymentMethod();
        if (supportedPaymentMethod != null) {
            switch (supportedPaymentMethod.toLowerCase()) {
                case "efectivo":
                    supportedPaymentMethodIcon.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_money_bill));
                    supportedPaymentMethodIcon.setVisibility(View.VISIBLE);
                    break;
                case "tarjeta":
                    supportedPaymentMethodIcon.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_credit_card));
                    supportedPaymentMethodIcon.setVisibility(View.VISIBLE);
                    break;
                default:
                    supportedPaymentMethodIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The animated placeholder is loaded first. The product image is cached on disk as the decoded
     * resource and falls back to an error drawable. Both callbacks toggle the holder's own view
     * fields and return false, so Glide still delivers the image or error drawable to the target.
     */
    private void loadImage(String productImgUrl, ImageView productImage, ImageView placeholderImageView) {
        loadGifPlaceholder(placeholderImageView);
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .error(R.drawable.loading_product_error);
        Glide.with(context)
                .load(productImgUrl)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // On failure the placeholder stays in view and the product image is
                        // hidden.
                        loadingImageView.setVisibility(View.VISIBLE);
                        ProductViewHolder.this.productImage.setVisibility(View.INVISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        ProductViewHolder.this.productImage.setVisibility(View.VISIBLE);
                        loadingImageView.setVisibility(View.INVISIBLE);
                        return false;
                    }
                })
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(productImage);
    }

    private void loadGifPlaceholder(ImageView imageViewPlaceholder) {
        Glide.with(context).asGif().load(R.drawable.loading_product).into(imageViewPlaceholder);
    }

    /**
     * The selected product and the adapter's whole product list are stored in ProductHelper before
     * the activity starts, so the detail screen can read them; position says which list entry was
     * tapped.
     */
    private void loadProductDetail(Product product, ProductAdapter productAdapter, int position) {
        LogEventUtility.logVIEWContent(product, context);
        Intent intent = new Intent(context, ProductsDetailActivity.class);
        ProductHelper.setSelectedProductDetail(product);
        ProductHelper.setProductsDetailList(productAdapter.getProducts());
        intent.putExtra("position", position);
        UIUtility.startSubActivity(context, intent);
    }

    /**
     * Shows a modal with two actions, email and chat, each with its own identifier string, plus a
     * cancel label, under the tag promotion_ban_dialog.
     */
    private void showPromotionsBannedDialog() {
        FragmentManager fragmentManager = context.getSupportFragmentManager();
        GenericMultipleOptionModalFragment.Action[] actions = new GenericMultipleOptionModalFragment.Action[2];
        actions[0] = new GenericMultipleOptionModalFragment.Action(context.getResources().getString(R.string.banned_dialog_email_action), "emailIdetifier");
        actions[1] = new GenericMultipleOptionModalFragment.Action(context.getResources().getString(R.string.banned_dialog_chat_action), "chatIdentifier");
        GenericMultipleOptionModalFragment.newInstance(context.getResources().getString(R.string.banned_dialog_title), context.getResources().getString(R.string.banned_dialog_description), actions, context.getResources().getString(R.string.banned_dialog_cancel)).show(fragmentManager, "promotion_ban_dialog");
    }

    /**
     * Delegates to the listener passed to the constructor.
     */
    private void showAgeConfirmationDialog(Product product) {
        adultProductClickListener.showAgeConfirmationDialog(product);
    }
}
