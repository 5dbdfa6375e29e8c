/*
 * Turns app events into analytics records for two services. The first group of methods builds a
 * HashMap of af_ keys and sends it through AppsFlyerLib.logEvent. The later group builds Segment
 * Properties and sends them through Analytics.with(context).track. Product lists become parallel
 * lists in input order, so index i of af_content_id, product_name and af_quantity describes the
 * same product. Category names are resolved at call time through CategoryRepository, so only ids
 * it currently resolves yield a name. The companion object holds the event names and keys.
 * identify sends the user's id and traits to Segment, and flushEvents pushes queued Segment events
 * out.
 */
package net.norlario.colmapp.clean.utils.logging

import android.content.Context
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.segment.analytics.Traits
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import net.norlario.colmapp.clean.data.source.repositories.CategoryRepository
import net.norlario.colmapp.clean.data.source.repositories.ProductsRepository
import net.norlario.colmapp.clean.utils.logging.EventLogger.OrderStatus
import net.norlario.colmapp.clean.utils.logging.EventLogger.RegisterMeans
import net.norlario.colmapp.model.entities.Category
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.Customer
import net.norlario.colmapp.model.entities.Order
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.utils.location.LocationUtility

/**
 * Holds only the Context it was built with and keeps no other state between calls. Every SDK call
 * receives this context, so the methods are independent of each other, except that flushEvents
 * sends only what earlier Segment track calls queued.
 */
class EventLoggerImpl(
    val context: Context
) : EventLogger {

    /**
     * Sends AppsFlyer's standard login event, with the provider string passed unchanged as the
     * login method.
     */
    override fun logLoginSuccess(provider: String){
        val eventValue = HashMap<String, Any?>()
        eventValue["af_login_method"] = provider
        AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.LOGIN, eventValue)
    }

    /**
     * Builds an af_purchase event from the order's product lines. Per-product values are lists in
     * order.products order, but af_price is a single total: the sum of price times qty, with a
     * null price counting as 0. For example, lines at 50.0 x 2 and null x 3 give af_price 100.0. A
     * null orderDiscount is sent as 0.0.
     */
    override fun logOrderCompleted(order: Order, storeId: Int, orderDiscount: Double?){

        val eventValue = HashMap<String, Any?>()
        eventValue["af_content_id"] = order.products.map {
            it.entityId
        }
        eventValue["product_name"] = order.products.map {
            it.name
        }
        eventValue["af_currency"] = PaymentInfo.defaultCurrency
        eventValue["af_quantity"] = order.products.map {
            it.qty
        }
        eventValue["af_content_type"] = order.products.map {
            // Category names come from the ProductsRepository entry matched by entityId, not from
            // the order line itself. A line with no match, or with null categories, yields null in
            // this list, and mapNotNull drops category ids that CategoryRepository cannot resolve.
            ProductsRepository.products.firstOrNull { product -> product.entityId == it.entityId}?.categories?.mapNotNull { categoryId ->
                CategoryRepository.getCategoryById(categoryId.toString())?.name
            }
        }
        eventValue["af_price"] = order.products.sumByDouble {
            it.price?.times(it.qty) ?: 0.0
        }
        eventValue["store_id"] = storeId

        // The payment method is reduced to the text card or cash from one boolean.
        eventValue["af_payment_info_available"] = if(order.isPaymentMethodIsCard) "card" else "cash"
        eventValue["order_discount"] = orderDiscount ?: 0.0

        // Receipt id and order id both carry the same entity_id, and a null id is sent as an empty
        // string rather than left out.
        eventValue["af_receipt_id"] = order.entity_id ?: ""
        eventValue["af_order_id"] = order.entity_id ?: ""

        AppsFlyerLib.getInstance().logEvent(context, "af_purchase", eventValue)
    }

    /**
     * Reaches AppsFlyer only. The overload taking a Customer reports registration to Segment
     * instead.
     */
    override fun logUserRegistration(provider: String){
        val eventValue = HashMap<String, Any?>()
        eventValue["af_registration_method"] = provider
        AppsFlyerLib.getInstance().logEvent(context,AFInAppEventType.COMPLETE_REGISTRATION, eventValue)
    }

    /**
     * Success is fixed to true here. Card validation failures go to Segment through
     * logValidateCardFailure.
     */
    override fun logAddPaymentInfo(){
        val eventValue = HashMap<String, Any?>()
        eventValue["af_success"] = true
        AppsFlyerLib.getInstance().logEvent(context,AFInAppEventType.ADD_PAYMENT_INFO, eventValue)
    }

    /**
     * An empty list sends nothing. Each product counts as quantity 1 whatever its qty field holds.
     * af_price is a list of unit prices, one per product, unlike the summed total in the purchase
     * and checkout events.
     */
    override fun logAddToCart(products: List<Product>){
        if (products.isEmpty()) return
        val eventValue = HashMap<String, Any?>()

        eventValue["af_content_id"] = products.map {
            it.entityId
        }
        eventValue["product_name"] = products.map {
            it.name
        }
        eventValue["af_currency"] = PaymentInfo.defaultCurrency
        eventValue["af_quantity"] = products.map {
            1
        }

        eventValue["af_price"] = products.map {
            it.price
        }
        // Names come from the product's own category ids. A product with null categories
        // contributes null, and ids that cannot be resolved are dropped.
        eventValue["af_content_type"] = products.map {
            it.categories?.mapNotNull { categoryId ->
                CategoryRepository.getCategoryById(categoryId.toString())?.name
            }
        }

        AppsFlyerLib.getInstance().logEvent(context,AFInAppEventType.ADD_TO_CART, eventValue)
    }

    /**
     * Same payload shape as logAddToCart, sent under af_remove_from_cart. An empty list sends
     * nothing.
     */
    override fun logRemoveFromCart(products: List<Product>){
        if (products.isEmpty()) return
        val eventValue = HashMap<String, Any?>()
        eventValue["af_content_id"] = products.map {
            it.entityId
        }
        eventValue["product_name"] = products.map {
            it.name
        }
        eventValue["af_currency"] = PaymentInfo.defaultCurrency
        eventValue["af_quantity"] = products.map {
            // A qty of 0 is reported as 1 and any other qty as it is: 0 gives 1 and 3 gives 3.
            if (it.qty == 0) 1 else it.qty
        }

        eventValue["af_price"] = products.map {
            it.price
        }
        eventValue["af_content_type"] = products.map {
            it.categories?.mapNotNull { categoryId ->
                CategoryRepository.getCategoryById(categoryId.toString())?.name
            }
        }
        AppsFlyerLib.getInstance().logEvent(context,"af_remove_from_cart", eventValue)
    }

    /**
     * Mirrors the purchase payload but takes the cart directly. af_price is the summed line total
     * with null prices counted as 0, and a null store id or name falls back to an empty string.
     */
    override fun logInitiatedCheckout(store: Colmado, products: List<Product>, isPaymentMethodIsCard: Boolean){
        val eventValue = HashMap<String, Any?>()

        eventValue["af_content_id"] = products.map {
            it.entityId
        }
        eventValue["product_name"] = products.map {
            it.name
        }
        eventValue["af_currency"] = PaymentInfo.defaultCurrency
        eventValue["af_quantity"] = products.map {
            it.qty
        }
        eventValue["af_content_type"] = products.map {
            it.categories?.mapNotNull { categoryId ->
                CategoryRepository.getCategoryById(categoryId.toString())?.name
            }
        }
        eventValue["af_price"] = products.sumByDouble {
            it.price?.times(it.qty) ?: 0.0
        }
        eventValue["store_id"] = store.id ?: ""
        eventValue["store_name"] = store.name ?: ""
        eventValue["af_payment_info_available"] = if(isPaymentMethodIsCard) "card" else "cash"
        AppsFlyerLib.getInstance().logEvent(context,"af_initiated_checkout", eventValue)
    }

    override fun logSearch(query: String, success: Boolean, products: List<Product>){
        val eventValue = HashMap<String, Any?>()
        eventValue["af_search_string"] = query
        eventValue["af_content_type"] = "search"
        eventValue["af_success"] = success
        // Product ids go under af_content_list rather than af_content_id, the same key
        // logCategoryView uses.
        eventValue["af_content_list"] = products.map {
            it.entityId
        }
        eventValue["product_name"] = products.map {
            it.name
        }

        eventValue["af_content_type"] = products.map {
            it.categories?.mapNotNull { categoryId ->
                CategoryRepository.getCategoryById(categoryId.toString())?.name
            }
        }

        AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.SEARCH, eventValue)
    }

    /**
     * The rating is sent on a scale whose maximum is 5 and is tagged as order feedback. The value
     * itself is passed through without a range check.
     */
    override fun logRating(ratingValue: Float){
        val eventValue = HashMap<String, Any?>()
        eventValue["af_rating_value"] = ratingValue
        eventValue["af_content"] = "order_feedback"
        eventValue["af_max_rating_value"] = 5
        AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.RATE, eventValue)
    }

    /**
     * With a null product the event is still sent, but with an empty parameter map. Otherwise a
     * null id becomes an empty string and a null price becomes 0.0.
     */
    override fun logContentView(product: Product?, category: String){
        val eventValue = HashMap<String, Any?>()
        if (product != null) {
            eventValue["af_content_id"] = product.entityId ?: ""
            eventValue["af_price"] = product.price ?: 0.0
            eventValue["af_currency"] = PaymentInfo.defaultCurrency
            eventValue["af_content_type"] = category
        }
        AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.CONTENT_VIEW, eventValue)
    }

    /**
     * Sends only the notification name, under a custom AppsFlyer event name.
     */
    override fun logOpenedPushNotification(notificationName: String){
        val eventValue = HashMap<String, Any?>()
        eventValue["notification_name"] = notificationName
        AppsFlyerLib.getInstance().logEvent(context, "af_opened_from_push_notification", eventValue)
    }

    /**
     * Unlike af_purchase, this event carries the grand total under AppsFlyer's revenue parameter.
     * Order id and receipt id are both entity_id, passed even when it is null.
     */
    override fun logCompletePurchase(order: Order){
        val eventValue = HashMap<String, Any?>()
        eventValue[AFInAppEventParameterName.REVENUE] = order.grand_total.toDouble()
        eventValue[AFInAppEventParameterName.ORDER_ID] = order.entity_id
        eventValue[AFInAppEventParameterName.RECEIPT_ID] = order.entity_id
        AppsFlyerLib.getInstance().logEvent(context, "completed_purchase", eventValue)
    }

    /**
     * A null product list falls back to an empty array for both ids and names, and a null category
     * falls back to an empty type string.
     */
    override fun logCategoryView(category: Category?, products: List<Product>?){
        val eventValue = HashMap<String, Any?>()
        eventValue["af_content_list"] = products?.map {
            it.entityId
        } ?: arrayOf<Product>()
        eventValue["product_name"] = products?.map {
            it.name
        } ?: arrayOf<Product>()
        eventValue["af_content_type"] = category?.name ?: ""

        AppsFlyerLib.getInstance().logEvent(context, "af_list_view", eventValue)
    }

    /**
     * From here the methods report to Segment. This event's reason is a fixed text from the
     * companion object.
     */
    override fun logCreditCardFormOpens(){
        Analytics.with(context)
            .track(Event.creditCardFormOpens,
                Properties().putValue(reasonProperty,defaultCreditCardFormOpensReason))
    }

    override fun logValidateCardSuccess(){
        Analytics.with(context)
            .track(Event.validateCardSuccess,
                Properties().putValue(reasonProperty,defaultValidateCardSuccessReason))
    }

    /**
     * Unlike the success case, the reason here is the caller's own text.
     */
    override fun logValidateCardFailure(reason: String){
        Analytics.with(context)
            .track(Event.validateCardFailed,
                Properties().putValue(reasonProperty,reason))
    }

    /**
     * The channel name and behavior are sent as two separate properties.
     */
    override fun logChannelSelected(channelName: String, behavior: String){
        Analytics.with(context)
            .track(Event.userSelectsAChannel,
                Properties()
                    .putValue(ChannelProperty.name,channelName)
                    .putValue(ChannelProperty.behavior,behavior))
    }

    override fun logChannelClicked(channelName: String){
        Analytics.with(context)
            .track(Event.userClickedAChannel,
                Properties().putValue(ChannelProperty.name,channelName))
    }

    /**
     * The boolean is sent under the key call.
     */
    override fun logCallAction(userDidCall: Boolean){
        Analytics.with(context)
            .track(Event.userClickedCallAction,
                Properties().putValue(CallActionProperty.userDidCall,userDidCall))
    }

    /**
     * messageSent is sent under the key chat.
     */
    override fun logChatMessageSent(messageSent: Boolean){
        Analytics.with(context)
        .track(Event.userWritesOnChat,
            Properties().putValue(ChatProperty.userDidChat,messageSent))
    }

    /**
     * The main category and subcategory are passed as given, with no lookup against
     * CategoryRepository.
     */
    override fun logCategorySelected(mainCategory: String, subCategory: String){
        Analytics.with(context)
            .track(Event.userSelectedACategory,
                Properties()
                    .putValue(CategoryProperty.mainCategory,mainCategory)
                    .putValue(CategoryProperty.subCategory,subCategory))
    }

    /**
     * Segment queues track calls and sends them in batches. This asks it to send whatever is
     * queued now.
     */
    override fun flushEvents(){
        Analytics.with(context).flush()
    }

    /**
     * Sends the customer's profile to Segment under entity_id as the user id. The location is read
     * from LocationUtility at call time and written as the text latitude, longitude.
     */
    override fun identify(customer: Customer){
        val traits = Traits()
        traits.put("geolocation",
            "${LocationUtility.getCurrentLocation().latitude}, ${LocationUtility.getCurrentLocation().longitude}")
        traits.put("firstName",customer.firstname)
        traits.put("lastName",customer.lastName)
        traits.put("email",customer.email)
        traits.put("id_type",customer.identification_type)
        traits.put("phone",customer.phonenumber)
        traits.put("userId",customer.entity_id)
        // createdAt is the time of this call, formatted with a 12-hour clock and an AM/PM marker
        // (hh and a) in the device's default locale.
        traits.put("createdAt",SimpleDateFormat("dd/MM/yyyy '-' hh:mm:ss a").format(Date()))

        // All three login flags derive from one label. google gives Y, N, N for google, facebook
        // and user-password. facebook gives N, Y, N. Any other label, or a null social network,
        // gives N, N, Y. Exactly one flag is Y in every case.
        val loginGoogle = when(customer.socialNetwork?.label){
            "google" -> "Y"
            "facebook" -> "N"
            else -> "N"
        }
        traits.put("login_google",loginGoogle)

        val loginFacebook = when(customer.socialNetwork?.label){
            "facebook" -> "Y"
            "google" -> "N"
            else -> "N"
        }
        traits.put("login_facebook",loginFacebook)

        val loginUserPassword = when(customer.socialNetwork?.label){
            "facebook" -> "N"
            "google" -> "N"
            else -> "Y"
        }
        traits.put("login_userpassword",loginUserPassword)

        Analytics.with(context).identify(customer.entity_id,traits, null)
    }

    /**
     * Shares the order payload with logOrderCompleted(order, store, channelName) and differs only
     * in the Segment event name.
     */
    override fun logRepurchase(order: Order, store: Colmado, channelName: String){
        orderLogEvent(order,store, Event.reorder, channelName)
    }

    /**
     * Segment registration record. The geolocation is joined with a comma from the raw strings, so
     * null coordinates appear as the text null. Exactly one register flag is true when
     * registerMeans is Google, Facebook or Password, and all three are false when it is null.
     */
    override fun logUserRegistration(customer: Customer?,
                            latitude: String?,
                            longitude: String?,
                            registerMeans: RegisterMeans?){
        // The customer's cedula field feeds both id keys. It goes to id_cedula when
        // identification_type equals personalId ignoring case, and to id_passport when it equals
        // passport. Both keys are null for any other type or a null customer.
        Analytics.with(context).track(Event.registrationSubmitted, Properties()
            .putValue(RegistrationProperty.userId,customer?.entity_id)
            .putValue(RegistrationProperty.geolocation,"$latitude,$longitude")
            .putValue(RegistrationProperty.registerGoogle, registerMeans == RegisterMeans.Google)
            .putValue(RegistrationProperty.registerFacebook, registerMeans == RegisterMeans.Facebook)
            .putValue(RegistrationProperty.registerUserPassword, registerMeans == RegisterMeans.Password)
            .putValue(RegistrationProperty.cedulaId,
                if (customer?.identification_type?.toLowerCase() == personalId.toLowerCase())
                    customer?.cedula else null)
            .putValue(RegistrationProperty.passportId,
                if (customer?.identification_type?.toLowerCase() == Companion.passport.toLowerCase())
                    customer?.cedula else null))
    }

    /**
     * Product payload with the cart bar's screen location and list position. Category is the
     * product's typeCategory, whereas the order payload uses the first category id. The removed
     * and added events below send the same fields.
     */
    override fun logShoppingCartBarQuantityEdited(product: Product,
                                         position: Int,
                                         screenLocation: String,
                                         channelName: String){
        Analytics.with(context).track(Event.quantityEdited, Properties()
            .putValue(Event.channelName,channelName)
            .putValue(ProductProperty.productId,product.entityId)
            .putValue(ProductProperty.sku,product.sku)
            .putValue(ProductProperty.category,product.typeCategory)
            .putValue(ProductProperty.name,product.name)
            .putValue(ProductProperty.brand,product.brand)
            .putValue(ProductProperty.price,product.price)
            .putValue(ProductProperty.quantity,product.qty)
            .putValue(ProductProperty.position,position)
            .putValue(ProductProperty.location,screenLocation)
            .putValue(ProductProperty.currency,PaymentInfo.defaultCurrency)
            .putValue(ProductProperty.isPromotion,product.isPromotion))

    }

    /**
     * The search text goes under the generic key value.
     */
    override fun logClickOnSearchBarResult(searchText: String){
        Analytics.with(context).track(Event.productSearchStarted,
            Properties().putValue(valueProperty,searchText))
    }

    /**
     * Same properties as logShoppingCartBarQuantityEdited, sent under the Product Removed event.
     */
    override fun logShoppingCartBarProductRemoved(product: Product,
                                         position: Int,
                                         screenLocation: String,
                                         channelName: String){
        Analytics.with(context).track(Event.productRemoved, Properties()
            .putValue(Event.channelName,channelName)
            .putValue(ProductProperty.productId,product.entityId)
            .putValue(ProductProperty.sku,product.sku)
            .putValue(ProductProperty.category,product.typeCategory)
            .putValue(ProductProperty.name,product.name)
            .putValue(ProductProperty.brand,product.brand)
            .putValue(ProductProperty.price,product.price)
            .putValue(ProductProperty.quantity,product.qty)
            .putValue(ProductProperty.position,position)
            .putValue(ProductProperty.location,screenLocation)
            .putValue(ProductProperty.currency,PaymentInfo.defaultCurrency)
            .putValue(ProductProperty.isPromotion,product.isPromotion))
    }

    /**
     * Same properties as logShoppingCartBarQuantityEdited, sent under the Product Added event.
     */
    override fun logShoppingCartBarProductAdded(product: Product,
                                       position: Int,
                                       screenLocation: String,
                                       channelName: String){
        Analytics.with(context).track(Event.productAdded, Properties()
            .putValue(Event.channelName,channelName)
            .putValue(ProductProperty.productId,product.entityId)
            .putValue(ProductProperty.sku,product.sku)
            .putValue(ProductProperty.category,product.typeCategory)
            .putValue(ProductProperty.name,product.name)
            .putValue(ProductProperty.brand,product.brand)
            .putValue(ProductProperty.price,product.price)
            .putValue(ProductProperty.quantity,product.qty)
            .putValue(ProductProperty.position,position)
            .putValue(ProductProperty.location,screenLocation)
            .putValue(ProductProperty.currency,PaymentInfo.defaultCurrency)
            .putValue(ProductProperty.isPromotion,product.isPromotion))
    }

    /**
     * The caller's failure reason is sent under the shared reason key.
     */
    override fun logLoginFailed(reason: String){
        Analytics.with(context).track(Event.loginFailed,
            Properties().putValue(reasonProperty,reason))
    }

    /**
     * Segment order completion, built by orderLogEvent just as logRepurchase is. The overload
     * taking storeId reports to AppsFlyer instead.
     */
    override fun logOrderCompleted(order: Order, store: Colmado, channelName: String){
        orderLogEvent(order,store, Event.orderCompleted, channelName)
    }

    /**
     * store.id is written under three keys: poc_id, poc_id_selected and colmapp_id. Each product
     * becomes a nested Properties holding only its sku and price.
     */
    override fun logStoreSelected(store: Colmado,
                         products: List<Product>,
                         screenLocation: String,
                         channelName: String){
        Analytics.with(context).track(Event.pocSelected, Properties()
            .putValue(Event.channelName,channelName)
            .putValue(PocProperty.pocId,store.id)
            .putValue(PocProperty.pocNameSelected,store.name)
            .putValue(PocProperty.pocIdSelected,store.id)
            .putValue(PocProperty.colmappId,store.id)
            .putValue(PocProperty.location,screenLocation)
            .putValue(PocProperty.products,
                products.map {
                    Properties().putValue(PocProperty.pocSku,it.sku)
                        .putValue(PocProperty.pocPrice,it.price)
                }))
    }

    /**
     * Four booleans describe one status. For Received only order_received is true, and the other
     * three statuses work the same way.
     */
    override fun logOrderStatusSelected(status: OrderStatus){
        Analytics.with(context).track(Event.orderStatusSelected, Properties()
            .putValue(OrderStatusProperty.orderCancelled,status == OrderStatus.Cancelled)
            .putValue(OrderStatusProperty.orderReceived,status == OrderStatus.Received)
            .putValue(OrderStatusProperty.orderNotReceived,status == OrderStatus.NotReceived)
            .putValue(OrderStatusProperty.orderRejected,status == OrderStatus.Rejected))
    }

    /**
     * Shared by order completion and reorder. created_at must match yyyy-MM-dd HH:mm:ss. A
     * grand_total that is not a number is sent as 0.0. Product entries carry a zero-based position
     * and the first category id, or null. Any exception while parsing or building the event is
     * recorded in Crashlytics, and then no Segment event is sent.
     */
    private fun orderLogEvent(order: Order, store: Colmado, eventName: String, channelName: String){
        try{
            val dateFormatterInput = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

            // Input is read as "yyyy-MM-dd HH:mm:ss". It is then re-emitted as `order_date` in
            // MM/dd/yyyy and `order_time` in HH:mm:ss, so the two halves reach Segment as separate
            // strings.
            val date = dateFormatterInput.parse(order.created_at)

            // The default locale applies to the parsing and to both outputs.
            val dateFormatterDate = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
            // Both outputs format the same parsed Date, so date and time describe one instant. The
            // time keeps the 24-hour clock, so 14:05:09 stays 14:05:09.
            val dateFormatterTime = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
            val time = dateFormatterTime.format(date)
            val dateString = dateFormatterDate.format(date)

            // Payment is sent as the text Credit Card or Cash, unlike the card and cash values
            // sent to AppsFlyer.
            val paymentInfo = if (order.isPaymentMethodIsCard) PaymentInfo.creditCard
                else PaymentInfo.cash

            // "poc" is first set to the store name and then replaced by the sku/price list
            Analytics.with(context).track(eventName,
                Properties().putValue(Event.channelName,channelName)
                    .putValue(OrderProperty.id,order.increment_id)
                    .putValue(OrderProperty.total,order.grand_total.toDoubleOrNull() ?: 0.0)
                    .putValue(OrderProperty.orderTime,time)
                    .putValue(OrderProperty.orderDate,dateString)
                    .putValue(OrderProperty.orderPayment,paymentInfo)
                    .putValue(OrderProperty.products,
                        order.products.mapIndexed { index: Int, product: Product ->
                            Properties().putValue(ProductProperty.productId,product.entityId)
                                .putValue(ProductProperty.sku,product.sku)
                                .putValue(ProductProperty.category,product.categories?.firstOrNull())
                                .putValue(ProductProperty.currency,PaymentInfo.defaultCurrency)
                                .putValue(ProductProperty.name,product.name)
                                .putValue(ProductProperty.brand,product.brand)
                                .putValue(ProductProperty.price,product.price)
                                .putValue(ProductProperty.quantity,product.qty)
                                .putValue(ProductProperty.position,index)
                        })
                    .putValue(PocProperty.poc,store.name)
                    .putValue(PocProperty.poc,
                        order.products.map {
                            Properties().putValue(ProductProperty.sku,it.sku)
                                .putValue(ProductProperty.price,it.price)
                        })
                    .putValue(PocProperty.pocNameSelected,store.name)
                    .putValue(PocProperty.pocIdSelected,store.id))
        }catch (ex: Exception){
            // The exception is only recorded, and the method returns normally to its caller.
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
    }

    /**
     * Event names and property keys used by the Segment calls above. Changing a value changes the
     * name Segment receives.
     */
    companion object {
        /**
         * Segment event names, plus channelName, which is used as a property key rather than as an
         * event.
         */
        object Event {
            const val creditCardFormOpens = "Registered Card"
            const val validateCardSuccess = "Validate Card Success"
            const val validateCardFailed = "Validate Card Failed"
            const val userSelectsAChannel = "User selects a channel"
            const val userClickedAChannel = "User clicked a channel"
            const val userClickedCallAction = "User clicked call action"
            const val userWritesOnChat = "User writes on chat"
            const val userSelectedACategory = "User selects a category"
            const val registrationSubmitted = "Registration Submitted"
            const val reorder = "Reorder Completed"
            const val quantityEdited = "Quantity Edited"
            const val productSearchStarted = "Products Search Started"
            const val productRemoved = "Product Removed"
            const val productAdded = "Product Added"
            const val loginFailed = "Login Failed"
            const val orderCompleted = "Order Completed"
            const val pocSelected = "Poc Selected"
            const val orderStatusSelected = "Order Status Selected"
            const val channelName = "channelName"
        }

        /**
         * Keys for per-product properties, shared by the cart bar events and by the product
         * entries inside order events.
         */
        object ProductProperty {
            const val productId = "product_id"
            const val products = "products"
            const val sku = "sku"
            const val category = "category"
            const val subcategory = "subcategory"
            const val currency = "currency"
            const val name = "name"
            const val brand = "brand"
            const val price = "price"
            const val quantity = "quantity"
            const val position = "position"
            const val location = "location"
            const val isPromotion = "is_promotion"
        }

        /**
         * Keys for order-level properties. products holds the list of per-product Properties.
         */
        object OrderProperty {
            const val id = "order_id"
            const val total = "total"
            const val orderDate = "order_date"
            const val orderTime = "order_time"
            const val orderPayment = "order_payment"
            const val products = "products"
        }

        /**
         * Keys for store properties. products and location repeat the same strings as in
         * ProductProperty.
         */
        object PocProperty {
            const val poc = "poc"
            const val products = "products"
            const val pocPrice = "poc_price"
            const val pocSku = "poc_sku"
            const val location = "location"
            const val pocIdSelected = "poc_id_selected"
            const val pocNameSelected = "poc_name_selected"
            const val pocId = "poc_id"
            const val colmappId = "colmapp_id"
        }

        /**
         * `defaultCurrency` is also the currency written into the AppsFlyer events.
         */
        object PaymentInfo {
            /**
             * creditCard and cash are the order_payment values chosen in orderLogEvent.
             */
            const val creditCard = "Credit Card"
            const val cash = "Cash"
            const val defaultCurrency = "DOP"
        }

        /**
         * One boolean key per OrderStatus, set by logOrderStatusSelected.
         */
        object OrderStatusProperty {
            const val orderCancelled = "order_cancelled"
            const val orderReceived = "order_received"
            const val orderNotReceived = "order_notreceived"
            const val orderRejected = "order_rejected"
        }

        /**
         * The three register keys hold booleans set from RegisterMeans. The two id keys hold the
         * cedula field or null.
         */
        object RegistrationProperty {
            const val userId = "user_id"
            const val geolocation = "geolocation"
            const val registerGoogle = "register_google"
            const val registerFacebook = "register_facebook"
            const val registerUserPassword = "register_userpassword"
            const val cedulaId = "id_cedula"
            const val passportId = "id_passport"
        }

        /**
         * Keys for the channel selection and channel click events.
         */
        object ChannelProperty {
            const val name = "name"
            const val behavior = "behavior"
        }

        /**
         * Key for the boolean in logCallAction.
         */
        object CallActionProperty {
            const val userDidCall = "call"
        }

        /**
         * Key for the boolean in logChatMessageSent.
         */
        object ChatProperty {
            const val userDidChat = "chat"
        }

        /**
         * Keys for the two category strings in logCategorySelected.
         */
        object CategoryProperty {
            const val mainCategory = "main_category"
            const val subCategory = "sub_category"
        }

        const val defaultCreditCardFormOpensReason = "User opens credit card form"
        const val defaultValidateCardSuccessReason = "User is able to validate its card"
        /**
         * Compared with Customer.identification_type, ignoring case, to choose id_cedula. passport
         * does the same for id_passport.
         */
        const val personalId = "Cédula"
        const val passport = "Pasaporte"
        const val reasonProperty = "reason"
        const val valueProperty = "value"
    }
}
