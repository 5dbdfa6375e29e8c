/*
 * Binds one cart Product to a RecyclerView row: image, name, quantity from the cart repository,
 * formatted price, and a card-only payment note. Coupons hide the plus and minus buttons. Rows
 * whose price changed get a highlight color and bold text. The default text colors and typefaces
 * are captured at construction, so a recycled row can be restored when it is bound to an unchanged
 * product. Quantity and button views stay public so callers can wire clicks and update the count
 * through bindQty.
 */
package net.norlario.colmapp.clean.features.shoppingcart

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.view_holder.AbstractViewHolder
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.cart.ShoppingCartHelper
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility

class ShoppingCartBarProductViewHolder(context: Context, itemView: View) :
        AbstractViewHolder<Product>(context, itemView) {
    private val productImage: ImageView = itemView.findViewById(R.id.productImage)
    var productQuantity: TextView = itemView.findViewById(R.id.productQuantity)
    private val productName: TextView = itemView.findViewById(R.id.productName)
    private val productPrice: TextView = itemView.findViewById(R.id.productPrice)
    var minusButton: ImageView = itemView.findViewById(R.id.minusButton)
    var plusButton: ImageView = itemView.findViewById(R.id.plusButton)
    var removeProductButton: ImageView = itemView.findViewById(R.id.removeProductButton)
    var onlyCreditCardText: TextView = itemView.findViewById(R.id.onlyCreditCardTextView)
    /**
     * Captured before any binding changes them, so the else branch below can undo a highlight left
     * by a previous product on this recycled row.
     */
    private val defaultNameColors = productName.textColors
    private val defaultNameTypeface: Typeface? = productName.typeface
    private val defaultPriceColors = productPrice.textColors
    private val defaultPriceTypeface: Typeface? = productPrice.typeface

    /**
     * Updates only the displayed count, without rebinding the rest of the row.
     */
    fun bindQty(cant: Int) {
        productQuantity.text = cant.toString()
    }

    override fun bindElement(adapter: RecyclerView.Adapter<*>, product: Product) {

        UIUtility.loadImage(context, product.imagex400, productImage)

        // Visibility is set in both branches because the row is reused across products.
        if (Product.ProductType.COUPON == product.productType) {
            minusButton.visibility = View.INVISIBLE
            plusButton.visibility = View.INVISIBLE
        } else {
            minusButton.visibility = View.VISIBLE
            plusButton.visibility = View.VISIBLE
        }

        // Quantity comes from the cart repository, not from the product itself.
        productQuantity.text = ShoppingCartRepository.getQuantity(product).toString()

        productName.text = product.name

        productPrice.text = ShoppingCartUIUtility.getPriceFormatted(context, ShoppingCartHelper.getProductPriceResult(product))

        if (product.isPriceChanged) {
            val highLightColor = ContextCompat.getColor(context, R.color.colorYellowStrong)
            productName.setTextColor(highLightColor)
            // Bold is layered on the current typeface, which the else branch resets from the saved
            // default.
            productName.setTypeface(productName.typeface, Typeface.BOLD)
            productPrice.setTextColor(highLightColor)
            productPrice.setTypeface(productPrice.typeface, Typeface.BOLD)
        } else {
            productName.setTextColor(defaultNameColors)
            productName.typeface = defaultNameTypeface
            productPrice.setTextColor(defaultPriceColors)
            productPrice.typeface = defaultPriceTypeface
        }

        handleSupportedPaymentMethodIcon(context, product.supportedPaymentMethod, onlyCreditCardText)

        product.supportedPaymentMethod
    }

    /**
     * Shows the card-only note for "tarjeta" and hides it for "efectivo" or any other value,
     * compared case-insensitively; a null method leaves the visibility from the previous binding
     * unchanged.
     */
    private fun handleSupportedPaymentMethodIcon(context: Context, supportedPaymentMethod: String?, onlyCreditCardText: TextView) {
        if (supportedPaymentMethod != null) {
            when (supportedPaymentMethod.toLowerCase()) {
                "tarjeta" -> {
                    onlyCreditCardText.visibility = View.VISIBLE
                    return
                }
                "efectivo" -> {
                    onlyCreditCardText.visibility = View.GONE
                    return
                }
            }
            // Reached only for values matching neither branch.
            onlyCreditCardText.visibility = View.GONE
        }
    }
}
