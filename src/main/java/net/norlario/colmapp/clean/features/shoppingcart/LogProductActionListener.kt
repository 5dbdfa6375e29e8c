/*
 * Callback interface for cart product actions; each handler receives the product and its list
 * position.
 */
package net.norlario.colmapp.clean.features.shoppingcart

import net.norlario.colmapp.model.entities.Product

interface LogProductActionListener {
    fun onAddProduct(product: Product, position: Int)

    fun onEditQuantity(product: Product, position: Int)

    fun onRemoveProduct(product: Product, position: Int)
}
