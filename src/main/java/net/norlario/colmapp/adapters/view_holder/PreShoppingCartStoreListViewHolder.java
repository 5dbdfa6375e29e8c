/*
 * Binds one store row of the pre-shopping-cart list. Each row shows the store's name, rating,
 * distance, card support, open state, premium styling and minimum order, plus a nested list and
 * total of that store's products. Choosing the store checks the minimum order, then replaces the
 * shared cart with this store's products and coupons, saves it and opens ShoppingCartActivity for
 * a result. The edit button opens a bottom sheet of the current cart with a clear-all button, and
 * closing it asks the parent view to refresh. The click listeners capture the store given to the
 * latest bindElement call.
 */
package net.norlario.colmapp.adapters.view_holder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

import net.norlario.colmapp.R;
import net.norlario.colmapp.adapters.AbstractAdapter;
import net.norlario.colmapp.adapters.PreShoppingCartProductsAdapter;
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository;
import net.norlario.colmapp.clean.features.preshoppingcart.PreShoppingCartActivity;
import net.norlario.colmapp.clean.features.preshoppingcart.PreShoppingCartContract;
import net.norlario.colmapp.clean.features.shoppingcart.ShoppingCartActivity;
import net.norlario.colmapp.clean.features.shoppingcart.ShoppingCartBarProductsAdapter;
import net.norlario.colmapp.core.ColmappActivity;
import net.norlario.colmapp.model.entities.PreShoppingCartStore;
import net.norlario.colmapp.model.entities.Product;
import net.norlario.colmapp.utils.LogEventUtility;
import net.norlario.colmapp.utils.UIUtility;
import net.norlario.colmapp.utils.cart.ShoppingCartHelper;
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility;
import net.norlario.colmapp.utils.product.ProductHelper;
import net.norlario.colmapp.utils.store.StoreUtility;

/**
 * Row holder for one PreShoppingCartStore. It uses the context held by the AbstractViewHolder base
 * and finds each child view once in the constructor, so that bindElement only has to update them.
 */
@Deprecated
public class PreShoppingCartStoreListViewHolder extends AbstractViewHolder<PreShoppingCartStore> {

    private final static String TAG = PreShoppingCartStoreListViewHolder.class.getName();

    /**
     * A new dialog is stored here on each showBottomSheetCart call. The clear button dismisses
     * whichever dialog is stored here when it is clicked.
     */
    private BottomSheetDialog mBottomSheetDialog;

    /**
     * Nested list of the store's products. It gets a fresh layout manager and adapter at the end
     * of every bind.
     */
    public RecyclerView productList;

    private TextView storeName;

    private ConstraintLayout storeItemContainerLayout;

    private Button selectStoreButton;

    private TextView orderTotalText;

    private ImageView cardIcon;

    private TextView closedText;

    /**
     * Wrapper around the confirm-order button. It is hidden whenever the store is closed or
     * unavailable.
     */
    private View btn;

    private TextView editBtn;

    private ConstraintLayout premiumTextLayout;

    private ImageView colmadoIcon;

    private TextView storeDistance;

    private RatingBar storeRating;

    private TextView noProductsText;

    private ImageView premiumBadge;

    /**
     * Shows the size of this store's own product list.
     */
    private TextView cantTiene;

    /**
     * Shows the size of the whole cart held by ShoppingCartRepository, not just this store's
     * share.
     */
    private TextView cantTotal;

    private TextView prodText;
    private LinearLayout warningProd;

    private LinearLayout minPriceContainer;

    private TextView minPriceLabel;

    /**
     * Used only to refresh the screen after the cart bottom sheet is dismissed.
     */
    private PreShoppingCartContract.View parentView;

    /**
     * Every id must exist in the row layout. A missing one leaves its field null, and bindElement
     * then fails when it touches that view.
     */
    public PreShoppingCartStoreListViewHolder(Context context, View itemView, PreShoppingCartContract.View parentView) {
        super(context, itemView);

        this.parentView = parentView;

        storeName = itemView.findViewById(R.id.storeName);
        storeItemContainerLayout = itemView.findViewById(R.id.storeItemContainerLayout);
        productList = itemView.findViewById(R.id.productList);
        selectStoreButton = itemView.findViewById(R.id.selectStoreButton);
        orderTotalText = itemView.findViewById(R.id.orderTotalText);
        cardIcon = itemView.findViewById(R.id.creditImage);
        closedText =  itemView.findViewById(R.id.closedText);
        btn = itemView.findViewById(R.id.shopping_cart_confirm_order_button_layout);
        noProductsText = itemView.findViewById(R.id.NoproductsText);
        cantTiene = itemView.findViewById(R.id.productoTiene);
        cantTotal = itemView.findViewById(R.id.productoTotal);
        prodText = itemView.findViewById(R.id.productosText);
        warningProd = itemView.findViewById(R.id.warningProd);
        editBtn = itemView.findViewById(R.id.editCartBtn);
        premiumTextLayout = itemView.findViewById(R.id.premiumTextLayout);
        colmadoIcon = itemView.findViewById(R.id.colmadoIcon);
        storeDistance = itemView.findViewById(R.id.storeDistance);
        storeRating = itemView.findViewById(R.id.storeRating);
        minPriceContainer = itemView.findViewById(R.id.minPriceContainer);
        minPriceLabel = itemView.findViewById(R.id.minPriceLabel);
    }

    /**
     * Each branch below sets visibility both ways, so a recycled row never keeps state from an
     * earlier store. The product-count block runs before the open-state block, and the later block
     * decides the final visibility of the button and the list.
     */
    @Override
    public void bindElement(RecyclerView.Adapter adapter, PreShoppingCartStore preShoppingCartStore) {
        Log.d(TAG, "preShoppingCartStore: " + preShoppingCartStore);

        // Turning off nested scrolling stops the inner product list from scrolling separately
        // inside the outer list.
        productList.setNestedScrollingEnabled(false);

        // bind store
        storeName.setText(preShoppingCartStore.getStore().getName());

        // Tints the three layers of the rating bar: layer 2 (the filled stars) yellow, and layers
        // 1 and 0 soft gray. If the drawable is not a LayerDrawable or has fewer layers, the
        // exception is printed and binding carries on with the default colors.
        try {
            LayerDrawable stars = (LayerDrawable)storeRating.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(context.getResources().getColor(R.color.colorYellow), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(context.getResources().getColor(R.color.colorSoftGray), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(context.getResources().getColor(R.color.colorSoftGray), PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null rating resets the bar to zero, so a recycled row does not keep the old value.
        if (preShoppingCartStore.getStore().getRating() != null) {
            storeRating.setRating(preShoppingCartStore.getStore().getRating());
        } else {
            storeRating.setRating(0f);
        }

        // The boxed distance is passed unchanged, and all formatting is left to StoreUtility.
        Double distance = preShoppingCartStore.getStore().getDistance();
        storeDistance.setText(StoreUtility.getDistanceFormatted(context, distance));

        selectStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A null minimum skips the check. Otherwise the total of getProducts() is compared
                // strictly against the minimum. With a minimum of 500, a total of 350 shows the
                // alert and stays on this screen, while a total of 500 or more opens the cart.
                if (preShoppingCartStore.getStore().getOrderMinimumAmount() != null) {
                    if (ShoppingCartHelper.INSTANCE.getProductsTotalAmount(preShoppingCartStore.getProducts()) < preShoppingCartStore.getStore().getOrderMinimumAmount()) {
                        UIUtility.showAlertWithoutTheme(context, "El precio mínimo para comprar en el colmado " + preShoppingCartStore.getStore().getName() + " es de " + ShoppingCartUIUtility.getPriceFormatted(context, preShoppingCartStore.getStore().getOrderMinimumAmount()) + ".", "¡Oops!");
                    } else{
                        goToShoppingCart(preShoppingCartStore);
                    }
                } else{
                    goToShoppingCart(preShoppingCartStore);
                }

            }
        });

        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBottomSheetCart();
            }
        });

        // The adapter is built from getAllProducts(), not from the getProducts() list used by the
        // minimum check and the cart hand-off. It is attached only after the visibility rules
        // below have run.
        PreShoppingCartProductsAdapter productsAdapter= new PreShoppingCartProductsAdapter(context, R.layout.pre_shopping_cart_products_item, preShoppingCartStore.getAllProducts());

        // The displayed total also sums getAllProducts(), so it can differ from the amount the
        // minimum check compares.
        orderTotalText.setText(context.getResources().getString(R.string.pre_shopping_cart_total_price_label, ShoppingCartUIUtility.getPriceFormatted(context, ShoppingCartHelper.INSTANCE.getProductsTotalAmount(preShoppingCartStore.getAllProducts()))));

        // With an empty list, the list, the select button and the warning are hidden and the
        // no-products text is shown instead.
        if (preShoppingCartStore.getAllProducts().size() == 0) {
            productList.setVisibility(View.GONE);
            noProductsText.setVisibility(View.VISIBLE);
            selectStoreButton.setVisibility(View.GONE);
            warningProd.setVisibility(View.GONE);
        } else{
            warningProd.setVisibility(View.VISIBLE);
            // For example, a cart of 5 products and a store list of 3 shows 3 here and 5 in the
            // total field.
            cantTotal.setText(String.valueOf(ShoppingCartRepository.INSTANCE.getAllProducts().size()));
            cantTiene.setText(String.valueOf(preShoppingCartStore.getAllProducts().size()));
            // The plural wording is chosen by the cart size, not by the store's count. Above 1 it
            // uses the plural string, and 1 or 0 uses the singular.
            if (ShoppingCartRepository.INSTANCE.getAllProducts().size() > 1 ) {
                prodText.setText(R.string.productoMultTet);
            } else {
                prodText.setText(R.string.productoUnicoText);
            }

            noProductsText.setVisibility(View.GONE);
            productList.setVisibility(View.VISIBLE);
            selectStoreButton.setVisibility(View.VISIBLE);
        }

        if (!preShoppingCartStore.getStore().isTarjetaSupported()) {
            cardIcon.setVisibility(View.GONE);
        } else {
            cardIcon.setVisibility(View.VISIBLE);
        }

        // This block runs after the product-count block. It shows the button and the list only
        // when the store is both open and available and there are products.
        if (preShoppingCartStore.getStore().is_store_open() && preShoppingCartStore.getStore().isAvailability_status()) {
            btn.setVisibility(View.VISIBLE);
            selectStoreButton.setVisibility(preShoppingCartStore.getAllProducts().size() == 0 ? View.GONE : View.VISIBLE);
            closedText.setVisibility(View.GONE);
            productList.setVisibility(preShoppingCartStore.getAllProducts().size() == 0 ? View.GONE : View.VISIBLE);
        } else {
            // In the closed branch, productList and noProductsText keep whatever the product-count
            // block set.
            selectStoreButton.setVisibility(View.GONE);
            btn.setVisibility(View.GONE);
            closedText.setVisibility(View.VISIBLE);
        }

        // premium badge
        if (preShoppingCartStore.getStore().isPremium()) {
            // Premium stores get the badge icon, the premium text and a yellow-bordered
            // background. The else branch resets all three for recycled rows.
            colmadoIcon.setImageResource(R.drawable.premium_store_badge_icon);
            premiumTextLayout.setVisibility(View.VISIBLE);
            storeItemContainerLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.oval_white_yellow_border));
        } else {
            colmadoIcon.setImageResource(R.drawable.ic_store);
            premiumTextLayout.setVisibility(View.GONE);
            storeItemContainerLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.oval_white));
        }

        // minimum order price
        if (preShoppingCartStore.getStore().getOrderMinimumAmount() != null) {
            if (preShoppingCartStore.getStore().getOrderMinimumAmount() > 0) {
                minPriceContainer.setVisibility(View.VISIBLE);
                minPriceLabel.setText(ShoppingCartUIUtility.getPriceFormatted(context, preShoppingCartStore.getStore().getOrderMinimumAmount()));
            } else {
                minPriceContainer.setVisibility(View.GONE);
            }
        } else {
            minPriceContainer.setVisibility(View.GONE);
        }

        // Setting a new layout manager and adapter on each bind replaces those left by a recycled
        // row.
        productList.setLayoutManager(new LinearLayoutManager(context));
        productList.setAdapter(productsAdapter);
    }

    /**
     * The steps run in order: set the repository's store, empty the cart, add this store's
     * products and coupons, save the cart to preferences, then launch. The cast requires the
     * holder's context to be a PreShoppingCartActivity, or the launch throws ClassCastException.
     * SHOPPING_CART_UPDATED_RESULT_CODE is passed as the request code.
     */
    public void goToShoppingCart(PreShoppingCartStore preShoppingCartStore){

        ShoppingCartRepository.INSTANCE.setStore(preShoppingCartStore.getStore());

        ShoppingCartUIUtility.getInstance().cleanUpShoppingCart(context);
        ShoppingCartUIUtility.getInstance().addAll(context, preShoppingCartStore.getProducts());
        ShoppingCartUIUtility.getInstance().addAllCoupons(context, preShoppingCartStore.getCoupons());
        ProductHelper.saveCartToPreferences(context);

        Intent intent = new Intent(context, ShoppingCartActivity.class);
        UIUtility.startActivityForResult(((PreShoppingCartActivity)context), intent, ShoppingCartActivity.SHOPPING_CART_UPDATED_RESULT_CODE);
    }


    /**
     * A fresh layout is inflated and a fresh dialog is created on every call. The adapter starts
     * with an empty list and then gets the repository's products added at open time, so it shows a
     * snapshot of the cart.
     */
    public void showBottomSheetCart() {

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mBottomSheetDialog = new BottomSheetDialog(context);

        View view = layoutInflater.inflate(R.layout.fragment_cart_bar_modal,null);
        RecyclerView productCartRecyclerView = (RecyclerView) view.findViewById(R.id.productCartContainer);

        productCartRecyclerView.setHasFixedSize(true);
        productCartRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        AbstractAdapter<Product> cartProductsAdapter= new ShoppingCartBarProductsAdapter(context,R.layout.shopping_cart_products_item_bar,new ArrayList<>(),null);
        cartProductsAdapter.getElements().addAll(ShoppingCartRepository.INSTANCE.getAllProducts());
        productCartRecyclerView.setAdapter(cartProductsAdapter);

        // Any dismissal calls refreshUI, whether the user closes the sheet or the clear button
        // does. Any exception thrown by refreshUI is swallowed.
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    parentView.refreshUI();
                }catch (Exception e){}
            }
        });

        ImageButton clearCartBtn = view.findViewById(R.id.clearCartBtn);
        // The size is read before cleanUpShoppingCart, so the removal notice covers the rows that
        // were shown. The sheet is then dismissed, which triggers the refresh above.
        clearCartBtn.setOnClickListener(v -> {
            LogEventUtility.logEventWithStoreState("Remove CartBar All Products", ColmappActivity.getStoreState().getStoreStateEnum());
            int size = ShoppingCartRepository.INSTANCE.getAllProducts().size();
            ShoppingCartUIUtility.getInstance().cleanUpShoppingCart(context);
            productCartRecyclerView.getAdapter().notifyItemRangeRemoved(0,size);
            mBottomSheetDialog.dismiss();
        });

        mBottomSheetDialog.setContentView(view);

        mBottomSheetDialog.show();
    }
}
