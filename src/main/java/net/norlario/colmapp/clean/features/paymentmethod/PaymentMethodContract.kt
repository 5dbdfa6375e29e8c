/*
 * Declares the two sides of the payment-method screen: a presenter that loads the default card,
 * and a view that shows loading, card details or no card, and turns the card option on or off.
 */
package net.norlario.colmapp.clean.features.paymentmethod

import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.model.dto.CreditCard

interface PaymentMethodContract {
    interface View : IView {
        fun enableCreditCard(hasCreditCard: Boolean)
        fun disableCreditCard()
        fun hideCreditCardLoading()
        fun showCreditCardLoading()
        fun showCreditCardInfo(creditCard: CreditCard)
        fun showNoDefaultCreditCard()
    }

    interface Presenter<V : View> : IPresenter<V> {
        fun loadCreditCardInfo()
    }
}
