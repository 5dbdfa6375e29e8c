/*
 * Defines the contract between the card activation screen, its presenter and its router. The
 * presenter loads, activates, sets as default or removes cards by integer id, and reports back
 * through the View callbacks. The Router handles navigation to the cart or payment methods and
 * supplies the EventSession that is forwarded to the cart.
 */
package net.norlario.colmapp.clean.features.creditcard.activation

import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.features.base.LoadingDialogable
import net.norlario.colmapp.model.dto.CreditCard

interface CreditCardActivationContract {
    interface View: IView, LoadingDialogable {
        fun showError(title: String, message: String)
        fun showCreditCardInfo(creditCard: CreditCard?)
        /**
         * withCreditCard decides whether the activated card is handed on to the cart.
         */
        fun goToShoppingCartActivity(withCreditCard: Boolean)
        fun goToPaymentMethodActivity()
    }

    interface Presenter<V: View>: IPresenter<V> {
        fun loadLastCreditCard()
        fun activateCreditCard(id: Int, activationCode:String)
        fun setCreditCardAsDefault(id: Int)
        fun removeCreditCard(id: Int)
    }

    interface Router {
        val eventSession: EventSession?
        fun goToShoppingCartActivity(eventSession: EventSession?)
        fun goToShoppingCartActivity(creditCard: CreditCard?, eventSession: EventSession?)
        fun goToPaymentMethodActivity()
        fun isFromFinances(): Boolean
    }
}
