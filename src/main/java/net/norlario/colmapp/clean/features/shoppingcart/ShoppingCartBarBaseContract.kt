/*
 * Defines the view and presenter contract for a shopping-cart bar screen. The View side covers
 * loading dialogs, error messages, stored address and age lookups, and navigation to social
 * registration, phone confirmation, store suggestion and the cart. The Presenter is bound to such
 * a View through its type parameter and exposes store lookup, per-store product loading and social
 * login.
 */
package net.norlario.colmapp.clean.features.shoppingcart

import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.features.base.MessageShowable
import net.norlario.colmapp.clean.features.register.RegisterPresentationModel
import net.norlario.colmapp.model.entities.Address
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.Customer
import net.norlario.colmapp.utils.login.LoginHelper

interface ShoppingCartBarBaseContract {
    interface View : IView, MessageShowable {
        fun showLoadingDialog()
        fun hideLoadingDialog()
        fun getAddressFromPreferences(): Address?
        fun getCustomerIsAdult(): Boolean
        fun gotoSocialRegister(data: RegisterPresentationModel, socialNetwork: LoginHelper.SocialNetwork)
        fun showErrorMessage(msg: String)
        fun notifyUserRegister()
        fun goToPhoneConfirmation(socialNetwork: LoginHelper.SocialNetwork)
        fun goToSuggestStoreActivity()
        /**
         * The session argument may be null.
         */
        fun goToShoppingCart(data: EventSession?)
    }

    interface Presenter<V : View> : IPresenter<V> {
        fun getBestAvailableStore()
        fun getAvailableProductsByStore(mStore: Colmado)
        fun loginWithSocialNetwork(emptyCustomer: Customer)
    }
}
