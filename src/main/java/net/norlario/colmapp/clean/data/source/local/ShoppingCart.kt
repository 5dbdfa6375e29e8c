/*
 * Holds one in-memory cart: the chosen store, product and coupon lists, and a coupon id.
 */
package net.norlario.colmapp.clean.data.source.local

import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.Product

class ShoppingCart {
    var store: Colmado? = null

    val products = ArrayList<Product>()
    val coupons = ArrayList<Product>()

    var couponId: String = ""
}
