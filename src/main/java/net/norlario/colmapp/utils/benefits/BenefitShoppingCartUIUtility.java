package net.norlario.colmapp.utils.benefits;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import net.norlario.colmapp.model.entities.BenefitShoppingCart;
import net.norlario.colmapp.model.entities.BenefitsProduct;
import net.norlario.colmapp.model.entities.CreditCard;
import net.norlario.colmapp.utils.ColmappCallBack;
import net.norlario.colmapp.utils.ColmappPreferences;
import net.norlario.colmapp.utils.product.ProductHelper;

/**
 * This is a class that uses the BenefitShoppingCart component for provide some manipulation fuctions for the benefit screen.
 */

public class BenefitShoppingCartUIUtility {
    private static final String TAG = BenefitShoppingCartUIUtility.class.getName();
    private static BenefitShoppingCartUIUtility ourInstance;
    /**
     * This is static, so the selected card is shared by all callers regardless of getInstance.
     */
    private static CreditCard creditCard = null;
    /**
     * No decimals, with grouping: 1234.6 formats as 1,235. The separators follow the default
     * locale.
     */
    private static final NumberFormat FORMATTER_MONEY = new DecimalFormat("#,###");


    /**
     * Singleton
     */
    private BenefitShoppingCartUIUtility() {
    }

    public synchronized static BenefitShoppingCartUIUtility getInstance() {
        if (ourInstance == null) {
            ourInstance = new BenefitShoppingCartUIUtility();
        }
        return ourInstance;

    }

    public static CreditCard getCreditCard() {
        return creditCard;
    }

    public static void setCreditCard(CreditCard creditCard) {
        BenefitShoppingCartUIUtility.creditCard = creditCard;
    }

    public static boolean isCreditCardSetted() {
        return creditCard != null;
    }


    /**
     * Adds a Product to the Shopping Cart increasing the quantity of the product.
     *
     * @param product the Product that will be added to the Shopping Cart.
     */
    public void add(BenefitsProduct product, Context context) {
        Log.d(TAG, "PLUS (+) pressed  on product::" + product);
        // The cart is changed before the broadcast so receivers read the updated state, and it is
        // saved afterwards.
        BenefitShoppingCart.INSTANCE.add(product);
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(ColmappPreferences.BENEFIT_BROADCAST.getProperty())
                        .putExtra("product", product));
        ProductHelper.saveCartToPreferences(context);
    }

    /**
     * Adds a Product to the Shopping Cart increasing the quantity of the product.
     *
     * @param product  the Product that will be added to the Shopping Cart.
     * @param callBack Notifies when the addition process is complete.
     */
    public void add(BenefitsProduct product, Context context, ColmappCallBack callBack) {
        add(product, context);
        // Runs synchronously right after add, always with null, so callBack must not be null.
        callBack.onReady(null);
    }

    public List<BenefitsProduct> getAll() {
        return BenefitShoppingCart.INSTANCE.getAllProducts();
    }

    public void addAll(Context context, List<BenefitsProduct> products) {
        // Appends straight to the cart's product list. The broadcast carries no product, so
        // receivers must reload the whole cart.
        BenefitShoppingCart.INSTANCE.getProducts().addAll(products);
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(ColmappPreferences.BENEFIT_BROADCAST.getProperty()));
        ProductHelper.saveCartToPreferences(context);
    }

    public void clearShoppingCart(Context context) {
        BenefitShoppingCart.INSTANCE.clearAll();
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(ColmappPreferences.BENEFIT_BROADCAST.getProperty()));
        ProductHelper.removeCartFromPreferences(context);
    }

    /**
     * Decrease quantity of the desired product into the Shopping Cart.
     *
     * @param product the product whose quantity will be decreased in the Shopping Cart.
     */
    public void decrease(BenefitsProduct product, Context context) {
        Log.d(TAG, "MINUS (-) pressed  on product::" + product);
        BenefitShoppingCart.INSTANCE.decrease(product);
        // Copies the cart's new count back onto the product so the instance sent in the broadcast
        // carries it.
        product.setQty(BenefitShoppingCart.INSTANCE.getQuantity(product));
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(ColmappPreferences.BENEFIT_BROADCAST.getProperty())
                        .putExtra("product", product));
        ProductHelper.saveCartToPreferences(context);
    }

    /**
     * Removes completely the product from the Shopping Cart.
     *
     * @param product the product that will be removed from the Shopping Cart.
     */
    public void remove(BenefitsProduct product, Context context) {
        Log.d(TAG, "REMOVE (x) pressed on " + product);
        BenefitShoppingCart.INSTANCE.remove(product);
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(ColmappPreferences.BENEFIT_BROADCAST.getProperty())
                        .putExtra("product", product));
        ProductHelper.saveCartToPreferences(context);
    }


    /**
     * Adds the given coupon products to the Shopping Cart.
     *
     * @param products the List of Products that will be added to the Shopping Cart.
     */
    public void addAllCoupons(Context context, List<BenefitsProduct> products) {
        Log.d(TAG, "Adding all products::" + products);
        // Unlike add, decrease and remove, this does not save the cart to preferences.
        BenefitShoppingCart.INSTANCE.addAllCoupons(products);
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(ColmappPreferences.BENEFIT_BROADCAST.getProperty()));
    }


    /**
     * Remove completely all the products that are inside the shopping cart.
     */
    public void removeAll(Context context) {
        Log.d(TAG, "Removing all products ");
        // Clears the product list directly rather than through clearAll as clearShoppingCart does.
        // The removeAll extra marks this broadcast for receivers.
        BenefitShoppingCart.INSTANCE.getProducts().clear();
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(ColmappPreferences.BENEFIT_BROADCAST.getProperty())
                        .putExtra("removeAll", true));
        ProductHelper.removeCartFromPreferences(context);
    }


    public static String getPriceFormatted(Context context, double price) {
        // The Pts: prefix is fixed here rather than read from resources.
        return "Pts: " + FORMATTER_MONEY.format(price);
    }

}
