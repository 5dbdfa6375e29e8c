/*
 * Decides whether a product may be added to the shopping cart by running checks in a fixed order
 * against the cart repository and user state. The first failing check stops the run and reports
 * false to the callback; if all checks pass it reports true, so each call that does not throw
 * answers the callback exactly once.
 */
package net.norlario.colmapp.utils.product;

import android.content.Context;

import net.norlario.colmapp.R;
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository;
import net.norlario.colmapp.model.entities.Product;
import net.norlario.colmapp.utils.ColmappCallBack;
import net.norlario.colmapp.utils.UIUtility;
import net.norlario.colmapp.utils.user.UserUtility;

/**
 * Rules of the Products
 */
public class ProductsRule {

    /**
     * Checks all the product rules and reports whether the product can be added to the shopping cart
     *
     * @param product  Product to check
     * @param context  Activity Context
     * @param callback Callback object
     */
    public static void applyRules(Product product, Context context,
                                  final ColmappCallBack<Boolean> callback) {
        if (product == null) {
            throw new IllegalArgumentException("Product should not be null");
        }

        // A conflict arises when the product accepts only one payment method and the cart already
        // holds a product limited to the other one.
        boolean efectivoToTarjetaError = "Efectivo".equals(product.getSupportedPaymentMethod()) &&
                ShoppingCartRepository.INSTANCE.hasProductsLimitedByPaymentMethod("Tarjeta");

        boolean tarjetaToEfectivoError = "Tarjeta".equals(product.getSupportedPaymentMethod()) &&
                ShoppingCartRepository.INSTANCE.hasProductsLimitedByPaymentMethod("Efectivo");
        if (efectivoToTarjetaError || tarjetaToEfectivoError) {
            String message = "Productos con diferentes metodos de pago";
            UIUtility.showAlertWithoutTheme(context, message, context.getResources().getString(R.string.alert_label_information));
            callback.onReady(false);
            return;
        }

        // Guest users skip the promotion limit check; on failure, no alert is shown here and
        // verifyLimit's result alone decides.
        if (!UserUtility.isGuestUser() && product.isPromotion()) {

            if (!ProductHelper.verifyLimit(product, context)) {
                callback.onReady(false);
                return;
            }
        }

        // Only a quantity of exactly 99 blocks, e.g. 98 in the cart passes.
        if (ShoppingCartRepository.INSTANCE.getQuantity(product) == 99) {

            UIUtility.showAlertWithoutTheme(context, context.getResources().getString(R.string.shopping_cart_max_quantity_msg),
                    context.getResources().getString(R.string.alert_label_information));
            callback.onReady(false);
            return;
        }

        callback.onReady(true);
    }
}
