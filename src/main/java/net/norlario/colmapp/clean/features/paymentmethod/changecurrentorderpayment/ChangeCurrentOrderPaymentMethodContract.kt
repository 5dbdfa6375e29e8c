/*
 * Pairs the screen's view and presenter. The view draws the card list, the empty state, alerts
 * and, through LoadingDialogable, the loader. The presenter fetches cards and pays an order with a
 * card id.
 */
package net.norlario.colmapp.clean.features.paymentmethod.changecurrentorderpayment

import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.features.base.LoadingDialogable
import net.norlario.colmapp.model.dto.CreditCard
import net.norlario.colmapp.model.entities.Order

interface ChangeCurrentOrderPaymentMethodContract {

    interface View : IView, LoadingDialogable {
        fun showSavedCreditCards(creditCards: List<CreditCard>)
        fun showNoSavedCreditCards()
        fun showError(title: String, message: String)
    }

    interface Presenter<V : View> : IPresenter<V> {
        fun loadSavedCreditCards()
        fun changePaymentMethod(currentOrder: Order, creditCardId: Int)
    }

}
