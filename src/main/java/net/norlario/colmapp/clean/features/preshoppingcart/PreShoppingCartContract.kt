/*
 * Declares the roles of the pre-shopping-cart screen: the Router navigates, the View shows stores,
 * loading state and messages, and the Presenter loads the store list and handles a chosen store.
 * View and Presenter both extend StoreListItemListener, so a store tap the View receives can be
 * passed straight to the Presenter.
 */
package net.norlario.colmapp.clean.features.preshoppingcart

import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.features.base.LoadingDialogable
import net.norlario.colmapp.clean.features.base.MessageShowable
import net.norlario.colmapp.model.entities.Order
import net.norlario.colmapp.model.entities.PreShoppingCartStore

interface PreShoppingCartContract {

    interface Router {
        fun goToSuggestStoreActivity()
        fun goToShoppingCartActivity(eventSession: EventSession?)
        val repurchaseOrder: Order?
        fun getEventSession(): EventSession?
    }

    interface View : IView, LoadingDialogable, StoreListItemListener, MessageShowable {
        fun showStores(preShoppingCartStores: List<PreShoppingCartStore>)
        fun refreshUI()
        fun goToSuggestStoreActivity()
        fun goToShoppingCartActivity(eventSession: EventSession?)
        fun showMinimumAmountMessage(preShoppingCartStore: PreShoppingCartStore)
    }

    interface Presenter<PreShoppingCartView : View> : IPresenter<PreShoppingCartView>, StoreListItemListener {
        fun loadPreShoppingCartStoreList()
    }

    /**
     * Shared by View and Presenter; the eventSession argument may be null and is passed along as
     * given.
     */
    interface StoreListItemListener {
        fun selectStore(preShoppingCartStore: PreShoppingCartStore, eventSession: EventSession?)
    }
}
