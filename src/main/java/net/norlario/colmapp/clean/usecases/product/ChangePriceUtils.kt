/*
 * Flags selected products whose pricing differs from a reference list and copies the reference
 * prices onto them in place. Each selected product is checked against the allProducts entries with
 * the same entityId, using the rule that isCheckin picks. On a hit, the product's min_price,
 * max_price and price are overwritten from the first entry with that entityId. Nothing is
 * returned; callers see the change through the mutated objects.
 */
package net.norlario.colmapp.clean.usecases.product

import net.norlario.colmapp.model.entities.Product

object ChangePriceUtils {

    fun setPriceAsChanged(
        selectedProducts: List<Product>,
        allProducts: List<Product>,
        isCheckin: Boolean = false
    ) {
        selectedProducts.forEach { product ->
            // A price counts as changed when the product's min price lies outside the
            // matching product's [min_price, max_price] range.
            val isPriceChanged = allProducts.any { extProduct ->
                if (isCheckin) {
                    // This branch flags only when min_price is outside the reference range and
                    // either both reference bounds are positive or price differs. For example,
                    // with reference 10..20, a min of 25 is flagged and a min of 15 never is.
                    extProduct.entityId == product.entityId
                    && ((extProduct.min_price > 0
                            && extProduct.max_price > 0
                            && !(product.min_price >= extProduct.min_price
                            && product.min_price <= extProduct.max_price))
                    || (product.price != extProduct.price
                            && !(product.min_price >= extProduct.min_price
                            && product.min_price <= extProduct.max_price)))

                } else {
                    // Unlike the check-in rule, any min_price difference alone flags the product:
                    // reference min 10 and selected min 12 is flagged even though 12 lies within
                    // 10..20.
                    extProduct.entityId == product.entityId
                            && (product.min_price != extProduct.min_price
                            || (extProduct.min_price > 0
                            && extProduct.max_price > 0
                            && !(product.min_price >= extProduct.min_price
                            && product.min_price <= extProduct.max_price))
                            || (product.price != extProduct.price
                            && !(product.min_price >= extProduct.min_price
                            && product.min_price <= extProduct.max_price)))
                }
            }

            if (isPriceChanged) {
                // first() cannot throw here, because a flagged product has at least one entry with
                // its entityId; with duplicate ids, the values come from the first one.
                val match = allProducts.first { it.entityId == product.entityId }
                product.isPriceChanged = true
                product.min_price = match.min_price
                product.max_price = match.max_price
                product.price = match.price
            }
        }
    }

}
