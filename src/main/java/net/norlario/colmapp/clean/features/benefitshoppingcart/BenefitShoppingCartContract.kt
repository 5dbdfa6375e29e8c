/*
 * Defines the three roles of the benefits cart feature. View is what the activity implements for
 * the presenter to drive: navigation, cart list, address, points, total, stores, the confirm
 * button and a success message. Presenter also takes cart item actions through
 * BenefitShoppingCartListener. Router holds navigation back and home.
 */
package net.norlario.colmapp.clean.features.benefitshoppingcart

import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.features.base.LoadingDialogable
import net.norlario.colmapp.clean.features.base.MessageShowable
import net.norlario.colmapp.model.entities.BenefitsProduct
import net.norlario.colmapp.model.entities.Colmado

interface BenefitShoppingCartContract {
    interface View : IView, MessageShowable, LoadingDialogable {
        fun goBack()
        fun goToHomeActivity()
        fun showCart(products: List<BenefitsProduct>)
        fun setAddress(address: String)
        fun setPoints(points: Double)
        fun setTotalPrice(totalPrice: String)
        fun setStores(stores: List<Colmado>)
        fun enableConfirmOrder(enabled: Boolean)
        fun showSuccessMessage(message: String)
    }

    /**
     * Because it extends BenefitShoppingCartListener, one presenter object can serve both the
     * screen and per-item cart actions.
     */
    interface Presenter<V : View> : IPresenter<V>, BenefitShoppingCartListener {
        fun updateView()
        fun getBenefitStore()
        fun createOrder()
        fun setDefaultStore(store: Colmado)
    }

    interface Router {
        fun goBack()
        fun goToHome()
    }
}
