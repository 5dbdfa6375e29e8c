package net.norlario.colmapp.clean.features.shoppingcart

import net.norlario.colmapp.clean.utils.logging.EventLogger
import net.norlario.colmapp.model.entities.Product

/**
 * Every callback is a no-op, so adding, removing or editing products produces no log events.
 */
class SimpleLogProductActionListener(
    private val eventLogger: EventLogger?,
    private val screenName: String,
    private val channelName: String
) : LogProductActionListener {

    override fun onAddProduct(product: Product, position: Int) {
        // No action needed for add
    }

    override fun onRemoveProduct(product: Product, position: Int) {
        // No action needed for remove
    }

    override fun onEditQuantity(product: Product, position: Int) {
        // No action needed for quantity edit
    }
}
