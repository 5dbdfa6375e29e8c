/*
 * Declares the contract between the shopping cart screen's presenter, its view and its router. The
 * presenter is typed by its view and covers finding a store, creating orders, loading payment
 * methods and the social-login and address steps. The view adds loading-dialog and message
 * behaviour to IView and exposes navigation, display and price-change calls. Router holds the
 * navigation targets and the event-session lookup.
 */
package net.norlario.colmapp.clean.features.shoppingcart

import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.data.models.orders.PriceChangedOrderError
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.features.base.LoadingDialogable
import net.norlario.colmapp.clean.features.base.MessageShowable
import net.norlario.colmapp.clean.features.register.RegisterPresentationModel
import net.norlario.colmapp.clean.usecases.actiondispatcher.Action
import net.norlario.colmapp.model.dto.CreateOrderRequest
import net.norlario.colmapp.model.dto.CreditCard
import net.norlario.colmapp.model.entities.Address
import net.norlario.colmapp.model.entities.Customer
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.utils.Utility
import net.norlario.colmapp.utils.login.LoginHelper

interface ShoppingCartContract {
    /**
     * Generic on the view type, so an implementation attaches only a View from this contract or a
     * subtype of it.
     */
    interface Presenter<V : View> : IPresenter<V> {
        fun findBestStoreAvailable(products: List<Product>, eventSession: EventSession?)
        /**
         * The credit card is nullable so that a payment method can be chosen without a card.
         */
        fun findBestStoreAvailableWithPaymentMethod(products: List<Product>, paymentMethod: Utility.PaymentMethod, creditCard: CreditCard?, eventSession: EventSession?)
        /**
         * Unlike the store-finding calls, creating an order needs a non-null event session.
         */
        fun createOrder(createOrderRequest: CreateOrderRequest, eventSession: EventSession)
        fun getLabelMessage()
        fun loadDefaultPaymentMethods()
        fun loadCartProducts()
        fun saveAddressAndContinue(address: Address)
        fun loginWithSocialNetwork(customer: Customer)
        fun setCouponId(couponId: String)
        fun cancelLogin()
    }

    interface View : IView,
        LoadingDialogable, MessageShowable {
        fun showCart(products: List<Product>)
        fun showLabelMessage(message: String?)
        fun showMessage(title: String, message: String)
        /**
         * Callers that leave out lockChangeMethod get false.
         */
        fun showPaymentMethods(paymentMethod: Utility.PaymentMethod, creditCard: CreditCard?, lockChangeMethod: Boolean = false)
        fun noStoresOnThisAddress()
        fun goToHomeActivity()
        fun goToBaseballHomeActivity()
        fun goToEventHomeActivity(eventSession: EventSession?)
        fun updateUserAgreement(customer: Customer)
        fun refreshUI()
        fun showBannedPromotionsdialog()
        /**
         * Receives the products together with the price-change error they are labelled from.
         */
        fun labelProductPricesAsFixed(products: List<Product>, priceChangedOrderError: PriceChangedOrderError)
        fun showPriceChangedLabel()
        fun hidePriceChangedLabel()
        fun goToAddressView()
        fun showSocialRegisterDialogConfirmation(message: String, model: RegisterPresentationModel, socialNetwork: LoginHelper.SocialNetwork)
        fun goToPhoneConfirmation(socialNetwork: LoginHelper.SocialNetwork)
        /**
         * Returns a non-null Boolean, so every implementation must give a definite answer.
         */
        fun getCustomerIsAdult(): Boolean
        fun confirmOrderFromSocialLogin()
        /**
         * Null means no address is stored, and implementations must be able to return that.
         */
        fun getAddressFromPreferences(): Address?
        fun removeCoupon()
        fun goToDeepLinkAction(action: Action)
    }

    /**
     * A separate navigation interface, and the only member here that returns the current event
     * session, which may be null.
     */
    interface Router {
        fun getEventSession(): EventSession?
        fun goToHomeActivity()
        fun goToEventHomeActivity(eventSession: EventSession?)
        fun goToBaseballHomeActivity()
        fun goToSavedCreditCards()
        fun goToUpdateUserAgreement(customer: Customer?)
    }
}
