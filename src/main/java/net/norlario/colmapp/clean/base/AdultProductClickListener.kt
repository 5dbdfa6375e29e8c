/*
 * Callback a host implements to ask for age confirmation for a product.
 */
package net.norlario.colmapp.clean.base

import net.norlario.colmapp.model.entities.Product

interface AdultProductClickListener {
    fun showAgeConfirmationDialog(product: Product)
}
