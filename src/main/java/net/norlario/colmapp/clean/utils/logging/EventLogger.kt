/*
 * Defines the contract for analytics reporting: identifying a customer, orders, cart changes,
 * search, login and registration, ratings, card validation and navigation choices. Screens and
 * flows call these methods, and an implementation decides how and where each event is recorded.
 * Order status and registration means are passed as nested enums rather than free strings.
 */
package net.norlario.colmapp.clean.utils.logging

import net.norlario.colmapp.model.entities.Category
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.Customer
import net.norlario.colmapp.model.entities.Order
import net.norlario.colmapp.model.entities.Product

interface EventLogger {

    fun identify(customer: Customer)

    fun logOrderCompleted(order: Order, store:Colmado, channelName: String)

    /**
     * Overload keyed by store id with an optional discount, instead of a store object and channel
     * name.
     */
    fun logOrderCompleted(order: Order, storeId: Int, orderDiscount: Double?)

    fun logCreditCardFormOpens()

    fun logAddPaymentInfo()

    fun logChannelClicked(channelName: String)

    fun logOpenedPushNotification(notificationName: String)

    fun logStoreSelected(
            store: Colmado, products: List<Product>, screenLocation: String, channelName: String
    )

    fun logSearch(query: String, success: Boolean, products: List<Product>)

    fun logAddToCart(products: List<Product>)

    fun logRemoveFromCart(products: List<Product>)

    fun logRating(ratingValue: Float)

    fun logContentView(product: Product?, category: String)

    fun logShoppingCartBarProductAdded(
            product: Product, position: Int, screenLocation: String, channelName: String
    )

    fun logShoppingCartBarProductRemoved(
            product: Product, position: Int, screenLocation: String, channelName: String
    )

    fun logShoppingCartBarQuantityEdited(
            product: Product, position: Int, screenLocation: String, channelName: String
    )

    fun logCategorySelected(mainCategory: String, subCategory: String)

    /**
     * Every argument is nullable, so implementations must handle a missing customer, coordinates
     * or means. The coordinates arrive as strings.
     */
    fun logUserRegistration(customer: Customer?, latitude: String?, longitude: String?, registerMeans: RegisterMeans?)

    fun logLoginSuccess(provider: String)

    fun logLoginFailed(reason: String)

    fun logChannelSelected(channelName: String, behavior: String)

    fun logChatMessageSent(messageSent: Boolean)

    fun logOrderStatusSelected(status: OrderStatus)

    fun logClickOnSearchBarResult(searchText: String)

    /**
     * Overload that takes only a provider name, alongside the detailed variant above.
     */
    fun logUserRegistration(provider: String)

    fun logCategoryView(category: Category?, products: List<Product>?)

    fun logCallAction(userDidCall: Boolean)

    /**
     * The card flag is passed as a Boolean, so any other payment kind is reported as false.
     */
    fun logInitiatedCheckout(
            store: Colmado, products: List<Product>, isPaymentMethodIsCard: Boolean
    )

    fun logCompletePurchase(order: Order)

    fun logRepurchase(order: Order, store: Colmado, channelName: String)

    fun logValidateCardSuccess()

    fun logValidateCardFailure(reason: String)

    /**
     * Takes no arguments. Whether events wait for this call before being sent depends on the
     * implementation.
     */
    fun flushEvents()

    /**
     * Typed argument of logOrderStatusSelected.
     */
    enum class OrderStatus {
        Cancelled,
        Received,
        NotReceived,
        Rejected
    }

    /**
     * Typed argument of the detailed logUserRegistration, where it may also be null.
     */
    enum class RegisterMeans {
        Password,
        Google,
        Facebook
    }
}
