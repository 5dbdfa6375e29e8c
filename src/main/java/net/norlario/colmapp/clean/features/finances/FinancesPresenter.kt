/*
 * Forwards payment-method navigation to the attached view, if there is one; it holds no
 * subscriptions, so cleanup does nothing.
 */
package net.norlario.colmapp.clean.features.finances

import net.norlario.colmapp.clean.base.BasePresenter

class FinancesPresenter : BasePresenter<FinancesContract.View>(),
    FinancesContract.Presenter<FinancesContract.View>
{

    override fun goToPaymentMethod() {

        view?.goToPaymentMethod()
    }

    override fun cleanDisposables() {
        // Do nothing
    }
}
