/*
 * Groups the presenter, view and router interfaces for the finances screen, each exposing one step
 * to the payment method screen.
 */
package net.norlario.colmapp.clean.features.finances

import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView

interface FinancesContract {
    interface Presenter<V : View> : IPresenter<V> {
        fun goToPaymentMethod()
    }

    interface View : IView {
        fun goToPaymentMethod()
    }

    interface Router {
        fun goToPaymentMethod()
    }
}
