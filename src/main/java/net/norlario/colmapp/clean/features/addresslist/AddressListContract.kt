/*
 * Declares the interfaces for the address list screen. View covers what the user sees, Presenter
 * loads addresses and changes or removes the default, and Router does the navigation and reads
 * launch state. AddressListItemListener receives the tap and menu actions from AddressListAdapter
 * rows.
 */
package net.norlario.colmapp.clean.features.addresslist

import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.features.base.LoadingDialogable
import net.norlario.colmapp.clean.features.base.MessageShowable
import net.norlario.colmapp.model.entities.Address
import net.norlario.colmapp.model.entities.Colmado

interface AddressListContract {

    /**
     * Loading dialogs and message display come from LoadingDialogable and MessageShowable, and
     * showAddresses receives the list the presenter loaded.
     */
    interface View: IView, LoadingDialogable, MessageShowable {
        fun goToHome()
        fun goToAddAddress(shouldPreventBack: Boolean)
        fun goToPreHome()
        fun goToStoreSelection(stores: List<Colmado>)
        fun showMessage(message: String)
        fun showAddresses(addresses: List<Address>)
        fun addressWithNoStores(previousDefaultAddress: Address)
        fun showNetworkError()
    }

    interface Presenter<V: View> : IPresenter<V> {
        fun loadAddresses()
        /**
         * With the default arguments, a row tap can pass only the address. The flags let other
         * callers change follow-up work such as the initial load.
         */
        fun setDefaultAddress(
            address: Address,
            eventName: String? = null,
            shouldPerformInitLoad: Boolean = true,
            isAPreviousAddress: Boolean = false,
            isFromAddressConfirmation: Boolean = false
        )
        fun removeAddress(
            address: Address,
            eventName: String? = null,
            shouldPerformInitLoad: Boolean = true
        )

        abstract fun getStoresByLocation()
    }

    interface Router {

        fun goToConfirmLocation()
        fun goToPreHome()
        fun goToEditAddress(address: Address)
        fun goToConfirmLocation(address: Address)
        fun goToAddAddress(shouldPreventBack: Boolean = false)
        /**
         * These read state instead of navigating: a launch flag and the current event session,
         * which the presenter can use to choose a destination.
         */
        fun isFromShoppingCart(): Boolean
        fun getEventSession(): EventSession?
        fun goToStoreSelection(stores: List<Colmado>)
        fun goToPreShoppingCart()
        fun goToHome()
    }

    /**
     * AddressListAdapter calls setDefaultAddress on a row tap, and calls goToEditAddress or
     * removeAddress from the row's popup menu.
     */
    interface AddressListItemListener{
        fun setDefaultAddress(address: Address)
        fun removeAddress(address: Address)
        fun goToEditAddress(address: Address)
    }

}
