/*
 * Declares the view and presenter pair for switching an order to a different store. The presenter
 * loads candidate stores for an Order and performs the change by store id. The view shows the
 * resulting states, alerts and closing.
 */
package net.norlario.colmapp.clean.features.changestore

import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.features.base.LoadingDialogable
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.Order

interface ChangeStoreContract {

    interface View : IView, LoadingDialogable {
        fun showStores(stores: List<Colmado>)
        fun showNoStores()
        fun showPriceChangedHeader()
        fun hideNoCreditCardStores()
        fun showNoCreditCardStores()
        fun showChangeStoreErrorAlert()
        fun close()
        fun closeAndShowMessage(title: String, message: String)
    }

    /**
     * The presenter type is bound to this contract's View, so IPresenter works with a view that
     * has these callbacks.
     */
    interface Presenter<V : View> : IPresenter<V> {
        fun loadStores(order: Order)

        fun changeStore(storeId: String)
    }
}
