/*
 * Lets a screen be asked to show the cancel-order modal for an order.
 */
package net.norlario.colmapp.clean.features.orders

import net.norlario.colmapp.model.entities.Order

interface ModalShowable {
    fun showCancelOrderModal(order: Order)
}
