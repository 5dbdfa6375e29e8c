/*
 * Keeps one app-wide benefits cart: regular and promotion items in products, coupons in a separate
 * list. add, decrease and remove edit products one unit at a time, while addAllCoupons swaps out
 * the whole coupon list. The totals and counts read the combined allProducts list, but isCartEmpty
 * looks at products only.
 */
package net.norlario.colmapp.model.entities

import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.cart.ShoppingCartHelper

object BenefitShoppingCart {
    /**
     * Entries are found with indexOf, so BenefitsProduct equality decides whether an add merges
     * into an existing line.
     */
    private val products: MutableList<BenefitsProduct> = ArrayList()
    private val coupons: MutableList<BenefitsProduct> = ArrayList()

    /**
     * Per-product cap used when a product has no maxPerDay.
     */
    private var MAX_PRODUCTS_QTY: Int = 99

   private var store: Colmado? = null
    var couponId: String = ""

    fun getProducts(): MutableList<BenefitsProduct> {
        return products
    }

    fun getCoupons(): MutableList<BenefitsProduct> {
        return coupons
    }

    fun getStore(): Colmado? {
        return store
    }

    fun setStore(store: Colmado?) {
        this.store = store
    }

    /**
     * A repeat add raises the stored entry's qty by one but stops at the limit; with maxPerDay "3"
     * and qty 3 the call does nothing. A maxPerDay that is not numeric makes toInt throw. Only the
     * first add of a product is logged.
     */
    fun add(product: BenefitsProduct) {
        val index = products.indexOf(product)
        // A non-empty maxPerDay overrides the default per-product limit
        val productLimit = if (product.maxPerDay.isNullOrEmpty()) MAX_PRODUCTS_QTY
        else product.maxPerDay!!.toInt()

        if (index > -1) {
            val old = products[index]
            if (old.qty < productLimit) {
                old.qty += 1
            }
        } else {
            // A new BenefitsProduct built from the argument holds the qty, so the caller's object
            // keeps its own qty.
            val entity = BenefitsProduct(product)
            entity.qty = 1
            products.add(entity)
            LogEventUtility.logProductAddedToCart(
                product.entityId.toString(),
                product.name
            )
        }
    }

    fun addAllCoupons(input: List<BenefitsProduct>) {
        coupons.clear()
        coupons.addAll(input)
    }

    /**
     * Does nothing if the product is absent; the entry is removed and logged only when qty reaches
     * 0.
     */
    fun decrease(product: BenefitsProduct) {
        val index = products.indexOf(product)
        if (index > -1) {
            val old = products[index]
            old.qty -= 1
            if (old.qty == 0) {
                products.removeAt(index)
                LogEventUtility.logProductRemovedFromCart(
                    product.entityId.toString(),
                    product.name
                )
            }
        }
    }

    /**
     * Logs the removal even when the product was not in the cart.
     */
    fun remove(product: BenefitsProduct) {
        products.remove(product)
        LogEventUtility.logProductRemovedFromCart(
            product.entityId.toString(),
            product.name
        )
    }

    fun remove(products: List<Product>) {
        // Only BenefitsProduct items are removed, other Product types are skipped, and nothing is
        // logged.
        BenefitShoppingCart.products.removeAll(products.filterIsInstance<BenefitsProduct>())
    }

    fun clearAll() {
        products.clear()
        coupons.clear()
    }

    /**
     * Builds a new list on each call, products first and then coupons, so changing it leaves the
     * cart as it was.
     */
    val allProducts: MutableList<BenefitsProduct>
        get() {
            val response: MutableList<BenefitsProduct> =
                ArrayList<BenefitsProduct>(products)
            response.addAll(coupons)
            return response
        }

    val isCartEmpty: Boolean
        get() = products.isEmpty()

    val cartTotalQty: Int
        get() {
            // With products of qty 2 and 1 plus one coupon of qty 1, the total is 4.
            var total = 0
            for (product in allProducts) {
                total += product.qty
            }
            return total
        }

    val cartTotalPriceAmount: Double
        get() {
            var response = 0.0
            for (product in allProducts) {
                response += ShoppingCartHelper.getProductPriceResult(product)
            }
            return response
        }

    /**
     * Regular and promotion items are counted in products and coupons in coupons; any other type
     * returns 0.
     */
    fun getQuantity(product: BenefitsProduct): Int {
        when (product.productType) {
            BenefitsProduct.ProductType.REGULAR -> {
                return ShoppingCartHelper.getInstanceQuantity(product, products)
            }

            BenefitsProduct.ProductType.PROMOTION -> {
                return ShoppingCartHelper.getInstanceQuantity(product, products)
            }

            BenefitsProduct.ProductType.COUPON -> {
                return ShoppingCartHelper.getInstanceQuantity(product, coupons)
            }

            else -> {
            }
        }
        return 0
    }
}
