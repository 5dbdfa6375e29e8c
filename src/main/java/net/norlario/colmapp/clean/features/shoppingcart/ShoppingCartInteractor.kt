/*
 * Submits the shopping cart as an order and turns the HTTP response into an Output for the caller.
 * createOrder first runs the request through updateOrderRequestValues, which fills in device,
 * coupon, store, address, check-in, product and location fields from the cart and the event
 * session. It then sends the request through ordersRepository, adding a card token when paying by
 * credit card. On success the cart is cleared and the returned order is stored, broadcast and
 * logged. On failure the error body fills the Output, and a 409 rewrites cart prices through
 * updateShoppingCart; both paths read and change the shared cart state held by
 * ShoppingCartRepository and ShoppingCartUIUtility.
 */
package net.norlario.colmapp.clean.features.shoppingcart

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseInteractor
import net.norlario.colmapp.clean.data.models.orders.PriceChangedOrderError
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuBehavior
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuEvent
import net.norlario.colmapp.clean.data.source.local.PreferencesManager
import net.norlario.colmapp.clean.data.source.remote.OrderService
import net.norlario.colmapp.clean.data.source.repositories.AddressRepository
import net.norlario.colmapp.clean.data.source.repositories.OrdersRepository
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository
import net.norlario.colmapp.clean.data.source.repositories.UserRepository
import net.norlario.colmapp.clean.utils.logging.EventLogger
import net.norlario.colmapp.clean.utils.logging.EventLoggerImpl
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.CreateOrderRequest
import net.norlario.colmapp.model.entities.Address
import net.norlario.colmapp.model.entities.Order
import net.norlario.colmapp.utils.ColmappPreferences
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.Utility
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility
import net.norlario.colmapp.utils.location.LocationUtility
import net.norlario.colmapp.utils.orders.OrdersUtility
import net.norlario.colmapp.utils.product.ProductHelper
import org.json.JSONObject

class ShoppingCartInteractor : BaseInteractor {
    var ordersRepository: OrdersRepository
    var userRepository: UserRepository
    /**
     * Nullable because the no-argument constructor leaves this and eventLogger null when the
     * inherited context is null.
     */
    var preferences: PreferencesManager? = null
    var eventLogger: EventLogger? = null
    private val api = OrderService().getApi()

    /**
     * Wires the OrdersRepository and UserRepository singletons and builds the preferences and
     * logger from the inherited context; with no context, both stay null and no completion event
     * is logged.
     */
    constructor() {
        this.ordersRepository = OrdersRepository
        this.userRepository = UserRepository
        this.preferences = context?.let { PreferencesManager(it) }
        this.eventLogger = context?.let { EventLoggerImpl(it) }
    }

    /**
     * Takes every collaborator from the caller, so none of the fields is null after this
     * constructor.
     */
    constructor(ordersRepository: OrdersRepository, userRepository: UserRepository, preferencesManager: PreferencesManager, eventLogger: EventLogger)
    {
        this.ordersRepository = ordersRepository
        this.userRepository = userRepository
        this.preferences = preferencesManager
        this.eventLogger = eventLogger
    }

    /**
     * The request is enriched as soon as createOrder is called, not on subscription, so the
     * checkout event logged in updateOrderRequestValues fires even if the returned Single is never
     * subscribed.
     */
    fun createOrder(createOrderRequest: CreateOrderRequest): Single<Output> {
        val orderRequest = updateOrderRequestValues(createOrderRequest)
        // The token call is used only for credit card with a non-null token; a credit-card request
        // without a token goes through the tokenless add call below.
        return if (createOrderRequest.paymentMethod == Utility.PaymentMethod.CREDIT_CARD
            && createOrderRequest.tokenCreditCard != null) {
            val tokenId = createOrderRequest.tokenCreditCard?.id as Int
            ordersRepository.add(orderRequest, tokenId)
                .flatMap {
                    val isSuccess = it.code() == BaseResponse.CODE_200


                    // A missing message becomes "", so Output.message is never null here.
                    val message = if (it.body()?.message != null) {
                        it.body()!!.message!!
                    } else ""
                    // Starts with an empty Order and empty title; the success or error branch
                    // below overwrites these fields.
                    val output =
                        Output(
                            isSuccess,
                            Order(),
                            it.body()?.code,
                            "",
                            message
                        )
                    // The cart is cleared only when the server accepts the order; a failed call
                    // leaves the cart as it was, apart from the 409 price rewrite.
                    if (it.isSuccessful) {
                        ShoppingCartRepository.getCouponId()
                        ShoppingCartRepository.updateProductStorage()
                        ShoppingCartRepository.resetInventory()
                        ShoppingCartUIUtility.getInstance().cleanUpShoppingCart(context)
                        ShoppingCartUIUtility.getInstance().cleanTemperatureProducts()
                        // If the body carries no order, the cart is still cleared, but
                        // Output.order stays the empty Order and no completion event is logged.
                        val newOrder = it.body()?.data?.order
                        if (newOrder != null) {
                            OrdersUtility.AddOrder(newOrder)
                            OrdersUtility.setDetailingOrder(newOrder)
                            OrdersUtility.sendStatusChangeBroadCast(newOrder.entity_id, context)
                            output.order = newOrder
                        }
                        if (newOrder != null) {
                            // This reads the storeId set by updateOrderRequestValues, since that
                            // method mutates the same request object; a null id is logged as 0.
                            val storeId = createOrderRequest.storeId ?: 0
                            val orderDiscount = newOrder.discount_amount.toDouble()
                            logOrderCompletedEvent(
                                newOrder,
                                storeId,
                                orderDiscount
                            )
                        }
                    } else {
                        // The error body is read once into a string, because an OkHttp response
                        // body can only be consumed once; parseError and the JSON lookups below
                        // share this text.
                        val errorData = it.errorBody()?.string() ?: ""
                        val errorResponse = Utility.parseError(errorData)
                        output.isSuccess = false
                        // The title is set only on failure, and is empty when there is no context.
                        output.title = context?.getString(R.string.alert_label_information) ?: ""
                        output.message = errorResponse.message
                        output.errorCode = errorResponse.code
                        // 409: prices changed on the server, the cart is refreshed with the new values
                        if (it.code() == 409) {
                            // The "data" object of the error JSON is turned back into a string and
                            // parsed as PriceChangedOrderError.
                            val priceChangedOrderErrorResponse =
                                JSONObject(errorData)["data"]?.toString()

                            priceChangedOrderErrorResponse?.let {
                                val priceChangedOrderError = Utility.parseObject(
                                    priceChangedOrderErrorResponse,
                                    PriceChangedOrderError::class.java
                                )
                                output.priceChangedOrderError = priceChangedOrderError

                                // The cart is rewritten with the server's prices before the Output
                                // is emitted, so the subscriber already sees the updated cart.
                                updateShoppingCart(priceChangedOrderError)
                            }
                        } else if (it.code() == BaseResponse.CODE_412) {
                            // Only a body code of "415" marks a banned promotion. Any other code
                            // sets the flag to false, and HTTP codes other than CODE_412 leave it null.
                            val bannedPromotionDiscount =
                                JSONObject(errorData)["code"]?.toString()

                            bannedPromotionDiscount?.let {
                                output.bannedPromotionError = bannedPromotionDiscount == "415"
                            }
                        }
                    }
                    // subscribeOn applies only to this inner Single; the handling above already
                    // ran on the thread that delivered the response.
                    return@flatMap Single.just(output).subscribeOn(Schedulers.io())
                }
        }else{
            // Handles the response exactly like the credit-card branch; only the repository call
            // differs.
            ordersRepository.add(orderRequest)
                .flatMap {
                    val isSuccess = it.code() == BaseResponse.CODE_200

                    val message = if (it.body()?.message != null) {
                        it.body()!!.message!!
                    } else ""
                    val output =
                        Output(
                            isSuccess,
                            Order(),
                            it.body()?.code,
                            "",
                            message
                        )
                    if (it.isSuccessful) {
                        ShoppingCartRepository.getCouponId()
                        ShoppingCartRepository.updateProductStorage()
                        ShoppingCartRepository.resetInventory()
                        ShoppingCartUIUtility.getInstance().cleanUpShoppingCart(context)
                        ShoppingCartUIUtility.getInstance().cleanTemperatureProducts()
                        val newOrder = it.body()?.data?.order
                        if (newOrder != null) {
                            OrdersUtility.AddOrder(newOrder)
                            OrdersUtility.setDetailingOrder(newOrder)
                            OrdersUtility.sendStatusChangeBroadCast(newOrder.entity_id, context)
                            output.order = newOrder
                        }
                        if (newOrder != null) {
                            val storeId = createOrderRequest.storeId ?: 0
                            val orderDiscount = newOrder.discount_amount.toDouble()
                            logOrderCompletedEvent(
                                newOrder,
                                storeId,
                                orderDiscount
                            )
                        }
                    } else {
                        val errorData = it.errorBody()?.string() ?: ""
                        val errorResponse = Utility.parseError(errorData)
                        output.isSuccess = false
                        output.title = context?.getString(R.string.alert_label_information) ?: ""
                        output.message = errorResponse.message
                        output.errorCode = errorResponse.code
                        // 409: prices changed on the server, the cart is refreshed with the new values
                        if (it.code() == 409) {
                            val priceChangedOrderErrorResponse =
                                JSONObject(errorData)["data"]?.toString()

                            priceChangedOrderErrorResponse?.let {
                                val priceChangedOrderError = Utility.parseObject(
                                    priceChangedOrderErrorResponse,
                                    PriceChangedOrderError::class.java
                                )
                                output.priceChangedOrderError = priceChangedOrderError

                                updateShoppingCart(priceChangedOrderError)
                            }
                        } else if (it.code() == BaseResponse.CODE_412) {
                            // As in the credit-card branch, only a body code of "415" sets
                            // bannedPromotionError to true.
                            val bannedPromotionDiscount =
                                JSONObject(errorData)["code"]?.toString()

                            bannedPromotionDiscount?.let {
                                output.bannedPromotionError = bannedPromotionDiscount == "415"
                            }
                        }
                    }
                    return@flatMap Single.just(output).subscribeOn(Schedulers.io())
                }
        }
    }

    /**
     * Mutates the given request in place and returns that same instance, so the caller's object
     * and the returned one are identical.
     */
    private fun updateOrderRequestValues(currentOrderRequest: CreateOrderRequest): CreateOrderRequest {
        currentOrderRequest.platformId = ColmappPreferences.PLATFORM_ID.property.toInt()
        currentOrderRequest.imei = Utility.getDeviceImei(context)
        // The coupon is overwritten only when the cart has coupons; otherwise any coupon set by
        // the caller is kept.
        if (!ShoppingCartRepository.getCoupons().isEmpty()) {
            currentOrderRequest.coupon = ShoppingCartRepository.getCouponId()
        }
        // With no session or event, store, address and checkin keep the caller's values.
        val event = currentOrderRequest.eventSession?.event
        var userAddress: Address?
        if (event != null) {
            when (event) {
                HomeMenuEvent.Delivery -> {
                    // Setting checkin to null makes the product step below use the full
                    // getProducts list, since only an explicit false picks the current store's
                    // products.
                    currentOrderRequest.checkin = null
                    currentOrderRequest.storeId = ShoppingCartRepository.getStore()?.id?.toInt()
                    currentOrderRequest.addressId =
                        AddressRepository.getDefaultAddress()?.entity_id?.toInt()

                }
                HomeMenuEvent.Event, HomeMenuEvent.Play, HomeMenuEvent.Channel -> {
                    // The default address is sent only for delivery behavior; otherwise addressId
                    // keeps the caller's value.
                    if (currentOrderRequest.eventSession?.behavior == HomeMenuBehavior.Delivery) {
                        userAddress = AddressRepository.getDefaultAddress()
                        currentOrderRequest.addressId = userAddress?.entity_id?.toInt()
                    }
                    // The store flag wins when true; if is_checkin is false or missing, the
                    // session's isCheckinBehavior decides.
                    val checkinBehavior =
                        if (currentOrderRequest.eventSession?.store?.is_checkin == true)
                            true else currentOrderRequest.eventSession?.isCheckinBehavior() == true
                    currentOrderRequest.checkin = checkinBehavior
                    // Falls back to -1 when the store or its id is missing or not numeric, for
                    // example "12a".
                    currentOrderRequest.storeId =
                        currentOrderRequest.eventSession?.store?.id?.toIntOrNull() ?: -1
                    currentOrderRequest.isBaseball =
                        currentOrderRequest.eventSession?.store?.is_estadio
                    val baseballSetting = userRepository.baseballSetting
                    // Section, row and seat are copied only when is_estadio is true and a baseball
                    // setting exists; otherwise they are left as they were.
                    if (currentOrderRequest.isBaseball == true) {
                        if (baseballSetting != null) {
                            currentOrderRequest.baseballSection = baseballSetting.section
                            currentOrderRequest.baseballRow = baseballSetting.rows
                            currentOrderRequest.baseballSeat = baseballSetting.seats
                        }
                    }
                }
                // Forces checkin to true, which also selects the full product list below.
                HomeMenuEvent.Checkin -> {
                    currentOrderRequest.checkin = true
                    currentOrderRequest.storeId =
                        currentOrderRequest.eventSession?.store?.id?.toIntOrNull() ?: -1
                }
                else -> {
                }
            }
        }

        // Only an explicit false uses the current store's products; true and null both send every
        // cart product.
        val products = if (currentOrderRequest.checkin == false) {
            OrdersUtility.getProductsFormatted(ShoppingCartRepository.getCurrentStoreProducts())
        } else {
            OrdersUtility.getProductsFormatted(ShoppingCartRepository.getProducts())
        }
        currentOrderRequest.products = products
        // The location is queried up to three times; when none is available, both coordinates are
        // sent as empty strings.
        if (LocationUtility.getCurrentLocation() != null) {
            currentOrderRequest.latitude =
                LocationUtility.getCurrentLocation().latitude.toString()
            currentOrderRequest.longitude =
                LocationUtility.getCurrentLocation().longitude.toString()
        } else {
            currentOrderRequest.latitude = ""
            currentOrderRequest.longitude = ""
        }
        currentOrderRequest.versionBuy = Utility.getAppVersionName(context)

        // Logged on every call with all cart products, whichever list was put into the request.
        LogEventUtility.logInitiateCheckout(
            ShoppingCartRepository.getStore(),
            ShoppingCartRepository.getProducts(), currentOrderRequest, currentOrderRequest.coupon, context)

        return currentOrderRequest
    }

    /**
     * Applies the server's corrected prices to the cart, then rebuilds and saves it with its
     * coupons.
     */
    private fun updateShoppingCart(priceChangedOrderError: PriceChangedOrderError?) {
        // The lists are copied before cleanUpShoppingCart runs, so re-adding works from this
        // snapshot; the items themselves are the same objects, so price edits carry into what is
        // re-added.
        val currentProductsWithQuantity = ShoppingCartRepository.getProducts().toMutableList()
        val currentCoupons = ShoppingCartRepository.getCoupons().toMutableList()
        priceChangedOrderError?.fixValues?.let {
            for (product in it) {
                for (productWithQuantity in currentProductsWithQuantity) {
                    // Ids are compared as strings, so fix value 12 matches cart entityId "12"; fix
                    // values with no match are ignored, and every matching cart entry is updated.
                    if (productWithQuantity.entityId == product.entityId.toString()) {
                        // A null or unparsable price becomes 0.0, for example "9.50" becomes 9.5
                        // but "n/a" becomes 0.0.
                        productWithQuantity.price = product.price?.toDoubleOrNull() ?: 0.0
                    }
                }
            }
        }
        // Runs even when priceChangedOrderError or fixValues is null, in which case the cart is
        // rebuilt unchanged.
        ShoppingCartUIUtility.getInstance().cleanUpShoppingCart(context)
        ShoppingCartUIUtility.getInstance().addAll(context, currentProductsWithQuantity)
        ShoppingCartUIUtility.getInstance().addAllCoupons(context, currentCoupons)
        // Saved only after products and coupons are re-added, so the stored cart matches the
        // rebuilt one.
        ProductHelper.saveCartToPreferences(context)
    }

    fun logOrderCompletedEvent(order: Order,
                               storeId: Int,
                               orderDiscount: Double?) {
        // Nothing is logged when eventLogger is null.
        eventLogger?.logOrderCompleted(order, storeId, orderDiscount)
    }

    /**
     * Result of createOrder. order is the empty Order unless the server returned one,
     * priceChangedOrderError is set only on a 409 with data, and bannedPromotionError is set only
     * on a CODE_412 response.
     */
    data class Output(
        var isSuccess: Boolean,
        var order: Order,
        var errorCode: Int?,
        var title: String,
        var message: String,
        var priceChangedOrderError: PriceChangedOrderError? = null,
        var bannedPromotionError: Boolean? = null
    )
}
