/*
 * Per-item cart actions on a BenefitsProduct: raise its quantity, lower it, or remove it entirely.
 */
package net.norlario.colmapp.clean.features.benefitshoppingcart

import net.norlario.colmapp.model.entities.BenefitsProduct

interface BenefitShoppingCartListener {
    fun increaseProductQuantityInCart(benefitProduct: BenefitsProduct)
    fun decreaseProductFromCart(benefitProduct: BenefitsProduct)
    fun deleteProductFromCart(benefitProduct: BenefitsProduct)
}
