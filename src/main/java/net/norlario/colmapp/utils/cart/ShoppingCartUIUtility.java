package net.norlario.colmapp.utils.cart;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import net.norlario.colmapp.R;
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository;
import net.norlario.colmapp.clean.utils.logging.EventLogger;
import net.norlario.colmapp.clean.utils.logging.EventLoggerImpl;
import net.norlario.colmapp.core.ColmappApplication;
import net.norlario.colmapp.model.entities.CreditCard;
import net.norlario.colmapp.model.entities.Product;
import net.norlario.colmapp.utils.ColmappCallBack;
import net.norlario.colmapp.utils.ColmappPreferences;
import net.norlario.colmapp.utils.product.ProductHelper;
import net.norlario.colmapp.utils.product.ProductsRule;

/**
 * This is a class that uses the ShoppingCart component for provide some manipulation fuctions for the Product screen.
 */

public class ShoppingCartUIUtility {

    private static final String TAG = ShoppingCartUIUtility.class.getName();
    private static ShoppingCartUIUtility ourInstance;
    private static CreditCard creditCard = null;
    /**
     * Always two decimals with grouping: 1234.5 formats as 1,234.50 and 0.5 as .50, because the
     * integer part is optional. It is public, so other classes format with it too.
     */
    public static final NumberFormat FORMATTER_MONEY = new DecimalFormat("#,###.00");

    /**
     * Built when the class loads, so the application instance must already exist before this class
     * is first touched.
     */
    private static EventLogger eventLogger = new EventLoggerImpl(ColmappApplication.getApplication());

    /**
     * Singleton
     */
    private ShoppingCartUIUtility() {
    }

    public synchronized static ShoppingCartUIUtility getInstance() {
        if (ourInstance == null) {
            ourInstance = new ShoppingCartUIUtility();
        }
        return ourInstance;

    }

    public static CreditCard getCreditCard() {
        return creditCard;
    }

    public static void setCreditCard(CreditCard creditCard) {
        ShoppingCartUIUtility.creditCard = creditCard;
    }

    public static boolean isCreditCardSetted() {
        return creditCard != null;
    }


    /**
     * Records the product, saves the cart to preferences as the other adds do, and logs the event;
     * no broadcast happens here.
     */
    public void addTemperatureProduct(Product product) {
        ShoppingCartRepository.INSTANCE.addTemperatureProduct(product);
        ProductHelper.saveCartToPreferences(ColmappApplication.getApplication());

        List<Product> products = new ArrayList<>();
        products.add(product);
        eventLogger.logAddToCart(products);
    }

    /**
     * Adds a Product to the Shopping Cart increasing the quantity of the product,
     * if the product rules allow it.
     *
     * @param product  the Product that will be added to the Shopping Cart.
     * @param callBack Notifies when the addition process is complete.
     */
    public void add(Product product, Context context, ColmappCallBack callBack) {
        Log.d(TAG, "PLUS (+) pressed  on product::" + product);
        // When the rules reject the product, nothing changes and callBack is never called.
        ProductsRule.applyRules(product, context, result -> {
            if (result) {
                // Throws if the flag is null. Products with selectable temperature only count up
                // quantityTemperature and are not added to the repository here.
                if (product.getCanTemperatureBeSelected().equals("1")) {
                    product.setQuantityTemperature(product.getQuantityTemperature() + 1);
                } else {
                    ShoppingCartRepository.INSTANCE.add(product);
                }
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(new Intent(ColmappPreferences.CART_PRODUCT_UPDATED.getProperty())
                                .putExtra("product", product));
                ProductHelper.saveCartToPreferences(context);
                List<Product> products = new ArrayList<>();
                products.add(product);
                eventLogger.logAddToCart(products);
                callBack.onReady(null);
            }
        });
    }

    public void addTemperature(Product product, Context context) {

        Log.d(TAG, "PLUS (+) pressed  on product::" + product);
        //increase quantity.
        product.setQty(product.getQty() + 1);

        //find the original product in the shopping cart.
        Product originalProduct = ShoppingCartRepository.INSTANCE
                .findOriginalProduct(product);

        // Both the edited product and its original in the cart go up by one, so the two counts
        // stay in step.
        if (originalProduct != null) {
            //Now increase the quantity of the original product
            originalProduct.setQty(originalProduct.getQty() + 1);
            originalProduct.setQuantityTemperature(originalProduct.getQuantityTemperature() + 0);
        }


        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(ColmappPreferences.CART_PRODUCT_UPDATED.getProperty())
                        .putExtra("product", product));
        ProductHelper.saveCartToPreferences(context);

        List<Product> products = new ArrayList<>();
        products.add(product);
        eventLogger.logAddToCart(products);
    }


    public void addAll(Context context, List<Product> products) {
        ShoppingCartRepository.INSTANCE.getProducts().addAll(products);
        // The raw cast means a List that is not an ArrayList throws ClassCastException. The
        // elements travel as Parcelable extras.
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(ColmappPreferences.CART_PRODUCT_UPDATED.getProperty())
                        .putExtra("addedAll", true)
                        .putParcelableArrayListExtra("products", (ArrayList) products));
        ProductHelper.saveCartToPreferences(context);
    }

    public void cleanUpShoppingCart(Context context) {
        ShoppingCartRepository.INSTANCE.clearAll();
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(ColmappPreferences.CART_PRODUCT_UPDATED.getProperty())
                        .putExtra("removeAll", true));
        ProductHelper.removeCartFromPreferences(context);
    }

    /**
     * Decrease quantity of the desired product into the Shopping Cart.
     *
     * @param product the product whose quantity will be decreased in the Shopping Cart.
     */
    public void decrease(Product product, Context context) {
        Log.d(TAG, "MINUS (-) pressed  on product::" + product);
        // Temperature products go through decreaseTemperature and keep their own qty. Others take
        // the cart's new count back.
        if (product.getCanTemperatureBeSelected().equals("1")) {
            ShoppingCartRepository.INSTANCE.decreaseTemperature(product);
        } else {
            ShoppingCartRepository.INSTANCE.decrease(product);
            product.setQty(ShoppingCartRepository.INSTANCE.getQuantity(product));
        }
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(ColmappPreferences.CART_PRODUCT_UPDATED.getProperty())
                        .putExtra("product", product));
        ProductHelper.saveCartToPreferences(context);
        // The removal event fires only once the count reaches zero.
        if (product.getQty() == 0) {
            List<Product> products = new ArrayList<>();
            products.add(product);
            eventLogger.logRemoveFromCart(products);
        }
    }

    /**
     * Decrease quantity of the desired product into the Shopping Cart.
     *
     * @param product the product whose quantity will be decreased in the Shopping Cart.
     */
    public void minusProduct(Product product, Context context) {
        // Same as decrease, but it uses minusProduct for temperature products and never logs a
        // removal event.
        Log.d(TAG, "MINUS (-) pressed  on product::" + product);
        Log.d(TAG, "MINUS (-) pressed  on product::" + product);
        if (product.getCanTemperatureBeSelected().equals("1")) {
            ShoppingCartRepository.INSTANCE.minusProduct(product);
        } else {
            ShoppingCartRepository.INSTANCE.decrease(product);
            product.setQty(ShoppingCartRepository.INSTANCE.getQuantity(product));
        }
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(ColmappPreferences.CART_PRODUCT_UPDATED.getProperty())
                        .putExtra("product", product));
        ProductHelper.saveCartToPreferences(context);
    }

    /**
     * Removes completely the product from the Shopping Cart.
     *
     * @param product the product that will be removed from the Shopping Cart.
     */
    public void remove(Product product, Context context) {
        Log.d(TAG, "REMOVE (x) pressed on " + product);
        ShoppingCartRepository.INSTANCE.remove(product);
        //subtract the quantity from the original product
        Product originalProduct = ShoppingCartRepository.INSTANCE
                .findOriginalProduct(product);
        // The original's count drops by the removed entry's full count: an original at qty 5 with
        // a removed entry of qty 2 is left at 3.
        if (originalProduct != null) {
            originalProduct.setQty(originalProduct.getQty() - product.getQty());
        }

        //remove from temperature products
        Product temperatureProduct = ShoppingCartRepository.INSTANCE.temperatureProductExists(product);
        if (temperatureProduct != null) {
            ShoppingCartRepository.INSTANCE.removeTemperatureProduct(temperatureProduct);
        }

        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(ColmappPreferences.CART_PRODUCT_UPDATED.getProperty())
                        .putExtra("product", product));
        ProductHelper.saveCartToPreferences(context);

        List<Product> products = new ArrayList<>();
        products.add(product);
        eventLogger.logRemoveFromCart(products);
    }

    /**
     * Adds the given coupon products to the Shopping Cart.
     *
     * @param products the List of Products that will be added to the Shopping Cart.
     */
    public void addAllCoupons(Context context, List<Product> products) {
        Log.d(TAG, "Adding all products::" + products);
        // No preferences write happens here; the stored cart changes only when a later call saves
        // it.
        ShoppingCartRepository.INSTANCE.addAllCoupons(products);
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(ColmappPreferences.CART_PRODUCT_UPDATED.getProperty()));
    }

    /**
     * Clears only the temperature list, with no broadcast or save.
     */
    public void cleanTemperatureProducts() {
        ShoppingCartRepository.INSTANCE.clearTemperatureProducts();
    }

    /**
     * Remove completely all the products that are inside the shopping cart.
     */
    public void removeAll(Context context) {
        Log.d(TAG, "Removing all products ");
        // Clears only the product list, not via clearAll as cleanUpShoppingCart does. Temperature
        // products are not touched here.
        ShoppingCartRepository.INSTANCE.getProducts().clear();
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(ColmappPreferences.CART_PRODUCT_UPDATED.getProperty())
                        .putExtra("removeAll", true));
        ProductHelper.removeCartFromPreferences(context);
    }


    public static String getPriceFormatted(Context context, double price) {
        // No space is added between the resource label and the number, and context must be
        // non-null.
        return context.getResources().getString(R.string.shopping_cart_currency_label_) + FORMATTER_MONEY.format(price);
    }


}
