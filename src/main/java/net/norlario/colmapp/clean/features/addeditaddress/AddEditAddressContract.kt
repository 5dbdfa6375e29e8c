/*
 * Declares the three roles of the add/edit address screen. The View is implemented by the
 * activity, and the Presenter fills, adds and edits addresses and calls back into the View. The
 * Router answers where the screen was opened from and performs navigation.
 */
package net.norlario.colmapp.clean.features.addeditaddress

import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.features.base.LoadingDialogable
import net.norlario.colmapp.clean.features.base.MessageShowable
import net.norlario.colmapp.model.entities.Address
import net.norlario.colmapp.model.entities.Colmado

interface AddEditAddressContract {

    interface View: IView, LoadingDialogable, MessageShowable {
        fun goBack()

        fun returnToAddressList()

        fun showNetworkError()

        fun showMessage(message: String)

        fun setupEventSession(eventSession: EventSession)

        fun fillForm(address: Address)

        fun goToAddressList()

        fun goToPreHome()

        fun goToHome()
    }

    interface Presenter<V: View>: IPresenter<V> {
        fun fillForm(address: Address)

        /**
         * eventName defaults to null and shouldPerformInitLoad to true; the activity never passes
         * shouldPerformInitLoad, so both add and edit use true.
         */
        fun addAddress(address: Address, isFromLogin: Boolean, eventName: String? = null, shouldPerformInitLoad: Boolean = true)

        fun editAddress(address: Address, eventName: String? = null, shouldPerformInitLoad: Boolean = true)

        fun setupView()
    }


    interface Router {
        /**
         * The activity uses this both to hide its back button and to replace back presses with an
         * alert.
         */
        fun shouldPreventBack(): Boolean

        fun isFromShoppingCart(): Boolean

        fun isFromGuessUser(): Boolean

        fun goToAddressList()

        fun goToPreHome()

        fun goToHome()

        fun goToPreShoppingCart(eventSession: EventSession?)

        fun goToStoreSelection(stores: List<Colmado>)
    }
}
