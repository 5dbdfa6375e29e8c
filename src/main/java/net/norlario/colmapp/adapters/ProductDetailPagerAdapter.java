/*
 * Builds one swipeable detail page per product for a ViewPager, inflating the page layout and
 * wiring its temperature spinner, quantity buttons, price text, payment icon and image load. Cart
 * changes go through ShoppingCartUIUtility and are read back from ShoppingCartRepository, after
 * which the page reports the new quantity and its own position to the LogProductActionListener.
 * Age confirmation is handed to the AdultProductClickListener, while stock-limit and promotion-ban
 * dialogs are shown directly on the hosting activity. Because getItemPosition answers
 * POSITION_NONE, each setData call rebuilds every live page from the new list.
 */
package net.norlario.colmapp.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.norlario.colmapp.R;
import net.norlario.colmapp.clean.base.AdultProductClickListener;
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository;
import net.norlario.colmapp.clean.data.source.repositories.UserRepository;
import net.norlario.colmapp.clean.features.dialog.GenericMultipleOptionModalFragment;
import net.norlario.colmapp.clean.features.shoppingcart.LogProductActionListener;
import net.norlario.colmapp.clean.features.temperatureselection.TemperatureSpinnerAdapter;
import net.norlario.colmapp.clean.utils.logging.EventLogger;
import net.norlario.colmapp.clean.utils.logging.EventLoggerImpl;
import net.norlario.colmapp.model.entities.Product;
import net.norlario.colmapp.utils.ColmappPreferences;
import net.norlario.colmapp.utils.LogEventUtility;
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility;
import net.norlario.colmapp.utils.user.UserUtility;

public class ProductDetailPagerAdapter extends PagerAdapter {


    private static final String TAG = ProductDetailPagerAdapter.class.getName();

    /**
     * Prefix for each page's view tag; the product's entity id is appended, so entity id 42 tags
     * its page as "product42".
     */
    private static final String PRODUCT_TAG = "product";

    /**
     * Held as an AppCompatActivity rather than a plain Context because the confirm button calls
     * finish() and the promotions modal needs getSupportFragmentManager().
     */
    private AppCompatActivity context;
    /**
     * Backing list read by getCount and instantiateItem; it is kept by reference, so getProducts
     * hands out this same list.
     */
    private List<Product> products;
    private LogProductActionListener listener;
    private AdultProductClickListener adultProductClickListener;

    /**
     * Stores the collaborators as given; nothing is inflated until the ViewPager asks for a page.
     */
    public ProductDetailPagerAdapter(AppCompatActivity context, List<Product> products, ViewPager mViewPager, LogProductActionListener listener, final AdultProductClickListener adultProductClickListener) {
        this.context = context;
        this.products = products;
        this.listener = listener;
        this.adultProductClickListener = adultProductClickListener;
    }

    public List<Product> getProducts() {
        return products;
    }

    /**
     * Swaps the list and notifies; since getItemPosition answers POSITION_NONE, the pager drops
     * and re-creates its live pages, so quantities and prices are redrawn from the new products.
     */
    public void setData(List<Product> products) {
        this.products = products;
        notifyDataSetChanged();
    }


    /**
     * Inflates with attachToRoot false and adds the view to the container at the end, returning
     * the view itself as the page key that isViewFromObject and destroyItem receive back.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final Product product = products.get(position);

        final ViewGroup view;

        LayoutInflater inflater = LayoutInflater.from(context);
        view = (ViewGroup) inflater.inflate(R.layout.product_detail_list_item, container, false);

        // Adult-only products are dimmed to half opacity while the shared adult flag is false; the
        // page stays usable, and the plus button does its own age check.
        if (product.isForAdults() && !UserUtility.getIsAdultObserver().getValue()) {
            view.setAlpha(0.5f);
        }

        final ImageView productImage = (ImageView) view.findViewById(R.id.productImage);
        final ImageView loadingImageView = (ImageView) view.findViewById(R.id.loadingImageView);

        final ImageView minusButton = (ImageView) view.findViewById(R.id.minusButton);
        ImageView plusButton = (ImageView) view.findViewById(R.id.plusButton);

        final TextView productQuantity = (TextView) view.findViewById(R.id.productQuantity);
        final TextView productName = (TextView) view.findViewById(R.id.productName);
        final TextView price = (TextView) view.findViewById(R.id.price);
        final ImageView supportedPaymentMethodImage = (ImageView) view.findViewById(R.id.supportedPaymentMethodImage);
        final TextView justCreditCardTextView = view.findViewById(R.id.justCreditCardTextView);


        // Temperature pages are flagged by the string "1"; they get the cold/hot spinner, a
        // confirm button and a name suffixed with the chosen temperature.
        if (product.getCanTemperatureBeSelected().equals("1")) {

            // Image and label lists must stay in the same order: index 0 is cold and index 1 is
            // hot, which the selection listener below relies on.
            List<Integer> imageList = Arrays.asList(R.drawable.ic_cold, R.drawable.ic_hot);
            List<String> labelList = Arrays.asList(this.context.getResources().getString(R.string.temp_cold), this.context.getResources().getString(R.string.temp_hot));
            TemperatureSpinnerAdapter customAdapter = new TemperatureSpinnerAdapter(context, labelList, imageList);

            Spinner spinner = (Spinner) view.findViewById(R.id.temperatureSelection);
            spinner.setAdapter(customAdapter);

            // Only "Caliente" preselects the hot entry; any other stored temperature leaves the
            // spinner at index 0.
            if (product.getTemperature().equals("Caliente")) {
                spinner.setSelection(1);
            }

            view.findViewById(R.id.temperatureSelectionLayout).setVisibility(View.VISIBLE);
            // Confirm adds the temperature variant only when a temperature quantity is set, then
            // closes the activity; with a quantity of 0 it just closes. Example: limit 5, cart qty
            // 3 and temperature qty 3 give 6 > 5, so the limit dialog shows and the activity stays
            // open.
            view.findViewById(R.id.btnConfirm).setOnClickListener(v -> {

                if (product.getQuantityTemperature() > 0) {
                    if (product.getQuantityTemperature() + product.getQty() > product.getProductLimit()) {
                        // Singular wording for a limit of exactly 1, plural with the number
                        // otherwise.
                        String message = product.getProductLimit() == 1 ? "Solo queda 1 de este producto" : "Solo quedan " + product.getProductLimit() + " de este producto";

                        new AlertDialog.Builder(context)
                                .setTitle("Lo sentimos!")
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                })
                                .show();
                        return;
                    }
                    ShoppingCartUIUtility.getInstance().addTemperatureProduct(product);
                }
                context.finish();
            });


            // Writes the choice back onto the page's Product object, so the confirm handler and
            // the cart see the new temperature, and refreshes the name text.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    if (position == 0) {
                        product.setTemperature("Fria");
                    } else {
                        product.setTemperature("Caliente");
                    }
                    productName.setText(product.getName() + " " + product.getTemperature());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {

                }

            });

            // Initial name text; the listener keeps it in step after each selection.
            productName.setText(product.getName() + " " + product.getTemperature());
        } else {
            productName.setText(product.getName());
        }


        handleSupportedPaymentMethodIcon(context, product.getSupportedPaymentMethod(), supportedPaymentMethodImage, justCreditCardTextView);

        loadImage(product.getImagex400(), productImage, loadingImageView);

        // Any flag other than "0" shows the temperature quantity kept on the product; plain
        // products show the cart's count from ShoppingCartRepository.
        if (product.getCanTemperatureBeSelected().equals("0")) {
            productQuantity.setText(String.valueOf(ShoppingCartRepository.INSTANCE.getQuantity(product)));
        } else {
            productQuantity.setText(String.valueOf(product.getQuantityTemperature()));
        }
        // Money prices are rounded up to whole units and prefixed with the currency, so 99.2 shows
        // as the currency followed by 100. Benefit products show their point cost followed by the
        // points suffix instead.
        if (!product.isBenefit()) {
            price.setText(ColmappPreferences.CURRENCY.getProperty().concat(String.valueOf((int) Math.ceil(product.getPrice().doubleValue()))));

            // A min/max range overrides the single price only when neither bound prints as "null"
            // and both are above zero. Equal bounds show one value (50.4 and 50.4 give 51);
            // different bounds show "low - high", e.g. 50 and 75.1 give 50 - 76, each with the
            // currency prefix.
            if (!"null".equals(String.valueOf(product.getMin_price())) && product.getMin_price() > 0.0 && !"null".equals(String.valueOf(product.getMax_price())) && product.getMax_price() > 0.0) {
                if (Double.compare(product.getMin_price(), product.getMax_price()) == 0) {
                    price.setText(ColmappPreferences.CURRENCY.getProperty().concat(String.valueOf((int) Math.ceil(product.getMin_price()))));
                } else {
                    price.setText(String.format("%s - %s",
                            ColmappPreferences.CURRENCY.getProperty().concat(String.valueOf((int) Math.ceil(product.getMin_price()))),
                            ColmappPreferences.CURRENCY.getProperty().concat(String.valueOf((int) Math.ceil(product.getMax_price())))));
                }
            }
        } else {
            price.setText(String.valueOf(product.getPointsToBuy()).concat(ColmappPreferences.POINTS_SUFFIX.getProperty()));
        }

        // Removes one unit and logs it, then reads the remaining cart count into a copy of the
        // product for the listener. A count above 0 is reported as an edit; 0 also logs a
        // cart-removal event and is reported as a removal. The position is the one captured when
        // this page was built.
        minusButton.setOnClickListener(view1 -> {
            ShoppingCartUIUtility.getInstance().minusProduct(product, context);
            LogEventUtility.logRemoveToCartEvent(product, context, false);

            Product userProduct = new Product(product);
            userProduct.setQty(ShoppingCartRepository.INSTANCE.getQuantity(userProduct));

            if (ShoppingCartRepository.INSTANCE.getQuantity(product) > 0) {
                listener.onEditQuantity(userProduct, position);
            } else {
                EventLogger mEventLogger = new EventLoggerImpl(context);
                ArrayList<Product> products = new ArrayList<>();
                products.add(userProduct);
                mEventLogger.logRemoveFromCart(products);
                listener.onRemoveProduct(userProduct, position);
            }
        });

        // Checks run in order: age, then promotion ban, then stock limit; the first that fails
        // shows its dialog and stops the add. Guests keep canBuyPromotions true and take their age
        // from the guest flag; signed-in users take both from the customer.
        plusButton.setOnClickListener(view12 -> {

            boolean canBuyPromotions = true;
            boolean isAdult = false;

            if (!UserUtility.isGuestUser()) {
                canBuyPromotions = UserUtility.getCustomer().isAbleToBuyPromotions();
                isAdult = UserUtility.getCustomer().isAdult();
            } else {
                isAdult = UserUtility.isAdultGuest();
            }

            if (product.isForAdults() && !isAdult) {
                showAgeConfirmationDialog(product);
                return;
            }

            if (product.isPromotion() && !canBuyPromotions) {
                showPromotionsBannedDialog();
            } else {
                // Blocks the unit that would pass the limit: with limit 2 and qty 2, 3 > 2 shows
                // the dialog.
                if (product.getQty() + 1 > product.getProductLimit()) {
                    String message = product.getProductLimit() == 1 ? "Solo queda 1 de este producto" : "Solo quedan " + product.getProductLimit() + " de este producto";

                    new AlertDialog.Builder(context)
                            .setTitle("Lo sentimos!")
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            })
                            .show();
                    return;
                }
                // The add finishes in a callback, and the cart count is read only inside it, so
                // the listener sees the updated quantity. A count above 1 is an edit of an
                // existing line; 1 or less, as for the first unit, is reported as a new product.
                ShoppingCartUIUtility.getInstance().add(product, context, result -> {
                    Product userProduct = new Product(product);
                    // Hands the page's product to the repository before its count is read into the
                    // copy.
                    ShoppingCartRepository.INSTANCE.setInventoryProduct(product);
                    userProduct.setQty(ShoppingCartRepository.INSTANCE.getQuantity(userProduct));

                    // The add event carries the customer's full name, so it is logged only for
                    // signed-in users.
                    if (!UserUtility.isGuestUser()) {
                        LogEventUtility.logAddedToCartEvent(UserRepository.INSTANCE.getCustomer().getFullName(), product, context);
                    }

                    if (ShoppingCartRepository.INSTANCE.getQuantity(product) > 1) {
                        listener.onEditQuantity(userProduct, position);
                    } else {
                        listener.onAddProduct(userProduct, position);
                    }
                });
            }
        });

        view.setTag(PRODUCT_TAG + product.getEntityId());
        container.addView(view);
        return view;
    }

    /**
     * Matches the payment method case-insensitively: "efectivo" shows the bill icon alone,
     * "tarjeta" shows the card icon plus the card-only text, anything else hides both. A null
     * method leaves both views as the layout inflated them.
     */
    private void handleSupportedPaymentMethodIcon(Context context, String supportedPaymentMethod, ImageView supportedPaymentMethodImage, TextView justCreditCardTextView) {
        if (supportedPaymentMethod != null) {
            switch (supportedPaymentMethod.toLowerCase()) {
                case "efectivo":
                    supportedPaymentMethodImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_money_bill));
                    supportedPaymentMethodImage.setVisibility(View.VISIBLE);
                    justCreditCardTextView.setVisibility(View.GONE);
                    break;
                case "tarjeta":
                    supportedPaymentMethodImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_credit_card));
                    supportedPaymentMethodImage.setVisibility(View.VISIBLE);
                    justCreditCardTextView.setVisibility(View.VISIBLE);
                    break;
                default:
                    supportedPaymentMethodImage.setVisibility(View.GONE);
                    justCreditCardTextView.setVisibility(View.GONE);
                    break;
            }

        }
    }

    /**
     * Removes the view that instantiateItem returned; the pager passes that same object back here.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    /**
     * POSITION_NONE tells the ViewPager that no page keeps its position, so notifyDataSetChanged
     * destroys and re-instantiates the live pages.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Shows the placeholder in the loading view while Glide fetches the product image; both
     * listener outcomes reveal the image view and hide the loader, INVISIBLE keeping its layout
     * space. Returning false lets Glide still place the loaded drawable, or the error drawable,
     * into the image view.
     */
    private void loadImage(String url, ImageView imageView, ImageView loadImageView) {

        loadGifPlaceholder(loadImageView);

        // RESOURCE caches the decoded, transformed image on disk rather than the raw download.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .error(R.drawable.loading_product_error);

        Glide.with(context)
                .load(url)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        imageView.setVisibility(View.VISIBLE);
                        loadImageView.setVisibility(View.INVISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        imageView.setVisibility(View.VISIBLE);
                        loadImageView.setVisibility(View.INVISIBLE);
                        return false;
                    }
                })
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    /**
     * Loads the placeholder drawable through Glide into the given view, on the same context as the
     * product image request.
     */
    private void loadGifPlaceholder(ImageView imageView) {
        Glide.with(context)
                .load(R.drawable.loading_product)
                .into(imageView);
    }

    /**
     * Offers two actions with the identifiers "emailIdetifier" and "chatIdentifier" plus a cancel
     * label; the modal is attached to the activity's support fragment manager under the tag
     * "promotion_ban_dialog".
     */
    private void showPromotionsBannedDialog() {
        FragmentManager fragmentManager = context.getSupportFragmentManager();

        GenericMultipleOptionModalFragment.Action[] actions = {
                new GenericMultipleOptionModalFragment.Action(context.getResources().getString(R.string.banned_dialog_email_action), "emailIdetifier"),
                new GenericMultipleOptionModalFragment.Action(context.getResources().getString(R.string.banned_dialog_chat_action), "chatIdentifier"),
        };

        GenericMultipleOptionModalFragment
                .newInstance(
                        context.getResources().getString(R.string.banned_dialog_title),
                        context.getResources().getString(R.string.banned_dialog_description),
                        actions,
                        context.getResources().getString(R.string.banned_dialog_cancel)
                )
                .show(fragmentManager, "promotion_ban_dialog");
    }

    /**
     * The adapter only forwards the product; the dialog itself is shown by the listener passed to
     * the constructor.
     */
    private void showAgeConfirmationDialog(final Product product) {
        adultProductClickListener.showAgeConfirmationDialog(product);
    }
}
