/*
 * Splits the saved-cards screen into three roles: the view renders lists, errors and outcomes, the
 * presenter runs card operations for a view of that type, and the router moves between screens.
 */
package net.norlario.colmapp.clean.features.creditcard.savedcreditcards

import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.features.base.LoadingDialogable
import net.norlario.colmapp.model.dto.CreditCard
import net.norlario.colmapp.model.entities.Order

interface SavedCreditCardsContract {

    interface View : IView, LoadingDialogable {

        fun showNoSavedCreditCards()

        fun showSavedCreditCards(creditCards: List<CreditCard>)

        fun goToPreviousScreen()

        fun removeCard(id: Int)

        fun showError(title: String, message: String)

        fun successfullRepayment()

    }

    interface Presenter<V : View> : IPresenter<V> {

        fun loadSavedCreditCards()

        fun removeCreditCard(id: Int)

        fun setCreditCardAsDefault(id: Int)

        fun repayOrder(currentOrder: Order?, creditCardId: Int)

    }

    interface Router {

        fun goToActivateCreditCard(selectedCreditCard: CreditCard)

        fun goToAddNewCardWebView()

        /**
         * Called with no argument, goBack passes null as the card.
         */
        fun goBack(creditCard: CreditCard? = null)

    }

}
