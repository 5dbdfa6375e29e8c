/*
 * Defines how the benefit module's parts talk: the Router supplies a category id, and the
 * Presenter loads that category's products and edits the shopping cart. The View receives product
 * lists, an empty-screen state or a refresh request, and gets loading dialogs and messages from
 * its parent interfaces.
 */
package net.norlario.colmapp.clean.features.benefit

import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.features.base.LoadingDialogable
import net.norlario.colmapp.clean.features.base.MessageShowable
import net.norlario.colmapp.model.entities.BenefitsProduct

/**
 * Contract interface between Router, Presenter and View of benefit module
 * :Router
 * :Presenter
 * :View
 */
interface BenefitContract {
    // Router
    interface Router {
        fun getCategoryId(): String
    }

    // Presenter
    interface Presenter<V : View> : IPresenter<V> {
        fun loadBenefitProducts(benefitProductCategoryId: String)
        fun decreaseProductFromCart(product: BenefitsProduct)
        fun addProductToCart(product: BenefitsProduct)
        fun deleteProductFromCart(product: BenefitsProduct)
        fun clearShoppingCart()
        fun getShoppingCartProducts(): List<BenefitsProduct>
    }

    // View
    interface View : IView, LoadingDialogable, MessageShowable {
        fun updateProducts(products: List<BenefitsProduct>)
        fun showEmptyScreen()
        fun refreshList()
    }
}
