/*
 * Sets out the presenter, view and router roles for the payment-method screen. The presenter loads
 * methods and handles method selection, card removal and choosing a default card by id. The view
 * receives lists of selectable methods and cards and can also show loading and messages. The
 * router opens the screens for adding or activating a card.
 */
package net.norlario.colmapp.clean.features.finances.paymentmethod

import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.features.base.LoadingDialogable
import net.norlario.colmapp.clean.features.base.MessageShowable
import net.norlario.colmapp.model.dto.CreditCard
import net.norlario.colmapp.model.entities.PaymentMethod

interface FinancesPaymentMethodContract {

    interface Presenter<V: View> : IPresenter<V> {
        fun loadPaymentMethods()

        fun selectPaymentMethod(paymentMethod: PaymentMethod)
        fun removeCreditCard(creditCardId: Int)
        fun selectCreditCardAsDefault(creditCardId: Int)
    }

    interface View : IView, LoadingDialogable, MessageShowable {
        fun showPaymentMethods(paymentMethods: List<SelectablePaymentMethod>)
        fun showCreditCards(creditCards: List<SelectableCreditCard>)
    }

    interface Router {
        fun goToAddCreditCard()
        fun goToActivateCreditCard(creditCard: CreditCard)
    }
}
