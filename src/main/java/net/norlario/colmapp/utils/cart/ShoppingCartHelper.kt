/*
 * Stateless cart arithmetic: line totals multiply price by qty, with a null price counted as zero,
 * and quantities are read from the first equal item in a given list.
 */
package net.norlario.colmapp.utils.cart

import net.norlario.colmapp.model.entities.BenefitsProduct
import net.norlario.colmapp.model.entities.Product

object ShoppingCartHelper {


    /**
     * Sums with the store rule, which ignores min_price and max_price.
     */
    fun getProductsTotalAmount(products: List<Product>): Double =
            products.asSequence().map { getStoreProductPriceResult(it) }.sum()

    /**
     * min_price is used only when both min_price and max_price are positive: min 50 and qty 3 give
     * 150; otherwise price 40 and qty 3 give 120.
     */
    fun getProductPriceResult(product: Product): Double {
        val result: Double = if (product.min_price > 0.0 && product.max_price > 0.0) {
            product.min_price * product.qty

        } else {

            (product.price ?: 0.0) * product.qty
        }

        return result

    }

    fun getStoreProductPriceResult(product: Product): Double {
        return (product.price ?: 0.0) * product.qty
    }

    fun getProductPriceResult(product: BenefitsProduct): Double {
        return product.price * product.qty
    }

    fun getInstanceQuantity(product: Product, input: List<Product>): Int {
        val index = input.indexOf(product)
        return (if (index > -1) input[index].qty else 0)
    }

    fun getInstanceQuantity(product: BenefitsProduct, input: List<BenefitsProduct>): Int {
        val index = input.indexOf(product)
        return (if (index > -1) input[index].qty else 0)
    }
}
