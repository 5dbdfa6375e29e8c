/*
 * Wraps the app's order requests in RxJava streams of small output records and keeps the orders it
 * has already loaded in memory. getOrders fills a paged cache of regular orders, and
 * getBenefitOrders fills a separate cache of benefit orders. getOrdersAndBenefits joins the two
 * and matches each order to a chat channel; getOrderDetailsWithId reads that channel map later.
 * The action methods (change store, cancel, receive, not received, feedback, rate) each send one
 * request and fold the HTTP result and any parsed error message into an output. repurchase
 * rebuilds a cart from a past order, using a product-based or a location-based store search.
 */
package net.norlario.colmapp.clean.usecases.order

import com.sendbird.android.GroupChannel

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseInteractor
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuBehavior
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuEvent
import net.norlario.colmapp.clean.data.source.repositories.BenefitRepository
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.data.source.repositories.OrdersRepository
import net.norlario.colmapp.clean.data.source.repositories.ProductsRepository
import net.norlario.colmapp.clean.data.source.repositories.StoreRepository
import net.norlario.colmapp.clean.features.notification.NotificationInteractor
import net.norlario.colmapp.clean.usecases.chat.ChatInteractor
import net.norlario.colmapp.clean.usecases.preshoppingcart.PreShoppingCartInteractor
import net.norlario.colmapp.clean.usecases.store.StoreInteractor
import net.norlario.colmapp.clean.usecases.user.TokenRefreshInteractor
import net.norlario.colmapp.clean.utils.logging.EventLogger
import net.norlario.colmapp.clean.utils.logging.EventLoggerImpl
import net.norlario.colmapp.model.dto.BaseRequest
import net.norlario.colmapp.model.dto.StoresByProductsRequest
import net.norlario.colmapp.model.entities.CancelRateOrder
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.Order
import net.norlario.colmapp.model.entities.PreShoppingCartStore
import net.norlario.colmapp.model.entities.RateOrder
import net.norlario.colmapp.utils.Utility

/**
 * Holds per-instance caches, so two interactors do not share loaded orders or channels. The
 * repositories, however, are Kotlin objects and are shared app-wide.
 */
class OrdersInteractor : BaseInteractor() {

    // objects

    private val ordersRepository: OrdersRepository = OrdersRepository
    /**
     * Its validOrders is overwritten with each successful benefit load.
     */
    private val benefitRepository: BenefitRepository = BenefitRepository
    private val eventSessionRepository: EventSessionRepository = EventSessionRepository
    /**
     * Public, and created per interactor. It is used here only to fetch the chat channels in
     * getOrdersAndBenefits.
     */
    val chatInteractor: ChatInteractor = ChatInteractor()
    private val storeInteractor: StoreInteractor = StoreInteractor()
    /**
     * Maps a page number to whether it has been requested. Only true is ever stored, and a forced
     * load empties the map.
     */
    private val cachedPages: MutableMap<Int, Boolean> = mutableMapOf()
    /**
     * Null when the base context is absent at construction; logReorderEvent then does nothing.
     */
    private val eventLogger: EventLogger? = context?.let { EventLoggerImpl(it) }
    /**
     * Keyed by an order's increment_id and filled only by getOrdersAndBenefits. Until that has
     * run, getOrderDetailsWithId finds no channel.
     */
    val groupChatByOrder: MutableMap<String, GroupChannel> = mutableMapOf()
    /**
     * Assigned only inside cancelOrder's success path. Reading it before a cancel has succeeded
     * throws UninitializedPropertyAccessException.
     */
    lateinit var tokenRefreshInteractor: TokenRefreshInteractor
    // variables

    var cachedOrders: MutableList<Order> = mutableListOf()
    /**
     * Replaced as a whole on each successful benefit load. Guarded by synchronizing on the list
     * itself.
     */
    var cachedBenefitOrders: MutableList<Order> = mutableListOf()
    /**
     * Set by getOrders on every call and cleared when a page answer succeeds. It is shared, so
     * overlapping calls overwrite each other's value.
     */
    var orderCacheIsDirty: Boolean = true
    var benefitOrdersCacheIsDirty: Boolean = true

    // outputs

    data class OrdersOutput(
            var isSuccess: Boolean = false,
            var message: String = "",
            var orders: List<Order>,
            var needRefreshIds: MutableList<String>)

    /**
     * isPlaced carries the HTTP success flag. On failure, order keeps its default, a fresh Order()
     * rather than null, so callers must check isPlaced before using order.
     */
    data class OrderOutput(var isPlaced: Boolean = false,
                           var message: String = "",
                           var order: Order? = Order())

    /**
     * store and eventSession are filled only on the direct-purchase paths below; goToPurchaseStore
     * tells callers whether to open the store.
     */
    data class RepurchaseOutput(var isSuccess: Boolean = false,
                                var message: String = "",
                                var goToPurchaseStore: Boolean,
                                var store: PreShoppingCartStore? = null,
                                var eventSession: EventSession? = null)

    /**
     * Carries only the HTTP outcome; the response body is not read.
     */
    data class BooleanOutput(var isSuccess: Boolean = false,
                             var message: String = "")

    // methods

    fun getOrder(orderId: String): Single<OrdersInteractor.OrderOutput> {
        /**
         * doOnError only prints the stack trace; the error still reaches the subscriber.
         */
        return ordersRepository.get(orderId)
                .doOnError { it.printStackTrace() }
                .flatMap { response ->
                    val output = OrdersInteractor.OrderOutput(response.isSuccessful)
                    if (response.isSuccessful) {
                        output.order = response.body()?.data
                    } else {
                        // On a failed status the message comes from the parsed error body, and
                        // order stays at its default.
                        val error = Utility.parseError(response.errorBody()?.string())
                        output.message = error.message
                    }
                    Single.just(output)
                }
    }

    /**
     * Answers with the whole cache, every page loaded so far, not just the requested page. For
     * example, getOrders(10, 1, true) clears the page map, so a following getOrders(10, 1) finds
     * no entry and fetches page 1 again, while a third call returns the cache without a request.
     */
    fun getOrders(quantity: Int, page: Int, forceLoad: Boolean = false): Observable<OrdersInteractor.OrdersOutput> {

        val hasCachedPage = cachedPages[page] ?: false
        if (hasCachedPage) {
            orderCacheIsDirty = false
        } else {
            // The page is marked before the request is made, so a later call for it is served from
            // the cache whatever this request returns.
            cachedPages[page] = true
            orderCacheIsDirty = true
        }

        // Runs after the page was marked, so clearing the map also unmarks the requested page.
        if (forceLoad) {
            orderCacheIsDirty = true
            synchronized(cachedOrders) { cachedOrders.clear() }
            cachedPages.clear()
        }

        if (orderCacheIsDirty) {

            return ordersRepository.getAll(quantity, page)
                    .doOnError { it.printStackTrace() }
                    .flatMap { response ->
                        val output = OrdersInteractor.OrdersOutput(response.isSuccessful, orders = listOf(), needRefreshIds = mutableListOf())
                        if (response.isSuccessful) {
                            // Only the regular-orders list feeds this cache; benefit orders are
                            // kept apart.
                            val list = response.body()?.data?.orders as MutableList<Order>
                            this.orderCacheIsDirty = false
                            // Pages are appended in the order the calls complete. An order that an
                            // earlier answer brought (a page fetched again, as the forced loads of
                            // page 1 do) is replaced, so that each order is held once. Answers come
                            // on several threads, so they edit the cache one at a time.
                            // The subscriber gets a copy, which a later load or a forced reload
                            // leaves as it was.
                            synchronized(cachedOrders) {
                                cachedOrders.removeAll { cached -> list.any { it.entity_id == cached.entity_id } }
                                cachedOrders.addAll(list)
                                output.orders = cachedOrders.toList()
                            }
                        } else {
                            val error = Utility.parseError(response.errorBody()?.string())
                            output.message = error.message
                        }
                        Observable.just(output)
                    }

        } else {

            // Cache hit: isSuccess is true and no request is made. The copy is taken under the
            // lock, so a load running at the same time cannot change it.
            return Observable.just(OrdersInteractor.OrdersOutput(isSuccess = true, orders = synchronized(cachedOrders) { cachedOrders.toList() }, needRefreshIds = mutableListOf()))
        }

    }

    /**
     * Has no paging. Every uncached call fetches the full benefit list and replaces the cache
     * rather than appending to it.
     */
    fun getBenefitOrders(forceLoad: Boolean = false): Observable<OrdersInteractor.OrdersOutput> {

        if (forceLoad) {
            benefitOrdersCacheIsDirty = true
            synchronized(cachedBenefitOrders) { cachedBenefitOrders.clear() }
        }

        if (benefitOrdersCacheIsDirty) {

            return benefitRepository.getAll()
                    .doOnError { it.printStackTrace() }
                    .flatMap { response ->

                        val output = OrdersInteractor.OrdersOutput(response.isSuccessful, orders = mutableListOf(), needRefreshIds = mutableListOf())

                        if (response.isSuccessful) {
                            val list = response.body()?.data?.orders as MutableList<Order>
                            for (order in list) {
                                // Marks each order as a benefit order, since both kinds are later
                                // merged into one list.
                                order.setBenefit(true)
                            }

                            benefitRepository.validOrders = list
                            this.benefitOrdersCacheIsDirty = false
                            this.benefitOrdersCacheIsDirty = false
                            synchronized(cachedBenefitOrders) {
                                cachedBenefitOrders.clear()
                                cachedBenefitOrders.addAll(list)
                            }
                            // Passes the cache list itself rather than a copy, unlike getOrders.
                            output.orders = this.cachedBenefitOrders

                        } else {
                            val error = Utility.parseError(response.errorBody()?.string())
                            output.message = error.message
                        }

                        Observable.just(output)
                    }

        } else {

            // No request is made while the benefit cache is clean; forceLoad is the only way to
            // mark it dirty from here.
            return Observable.just(OrdersInteractor.OrdersOutput(isSuccess = true, orders = cachedBenefitOrders, needRefreshIds = mutableListOf()))
        }
    }

    /**
     * zip waits for both streams and emits one merged output; an error in either fails the whole
     * result. The merged output keeps the regular orders' isSuccess and message, so a failed
     * benefit load shows only as missing benefit orders. forceLoad is passed to both loads.
     */
    fun getOrdersAndBenefits(quantity: Int, page: Int, forceLoad: Boolean = false): Observable<OrdersOutput> {
        return Observable.zip(
                this.getOrders(quantity, page, forceLoad),
                this.getBenefitOrders(forceLoad),
                BiFunction<OrdersOutput, OrdersOutput, OrdersOutput> { ordersOutput, benefitsOutput ->
                    val orders: MutableList<Order> = mutableListOf()
                    // Regular orders come first and benefit orders after them, in the order each
                    // list held.
                    orders.addAll(ordersOutput.orders)
                    orders.addAll(benefitsOutput.orders)

                    ordersOutput.orders = orders

                    ordersOutput
                }
        ).zipWith(
                chatInteractor.getChannels(100).toObservable(),
                BiFunction<OrdersOutput, ChatInteractor.GroupChannelsOutput, OrdersOutput> { ordersOutput, groupChannelsOutput ->
                    for (groupChannel in groupChannelsOutput.groupChannels) {
                        // Channels are named "yyyy/MM/dd - <increment_id>" and keyed by the order's
                        // increment_id. The map is never cleared, so channels from earlier calls
                        // stay and same-order channels overwrite. getOrderDetailsWithId reads this
                        // map.
                        groupChatByOrder[groupChannel.name.substringAfter(" - ")] = groupChannel
                    }

                    // Benefit orders are matched as well, because they are part of the merged
                    // list.
                    for (order in ordersOutput.orders) {
                        val groupChannel = groupChatByOrder[order.increment_id]
                        if (groupChannel != null) {
                            // Read before setChatPreview below, so the check compares against the
                            // preview the order arrived with.
                            val chatPreviewUnreadCount = order.chatPreview?.unreadMessageCount
                            val groupChannelUnreadCount = groupChannel.unreadMessageCount
                            // check if the preview is the same that the group it self
                            if (chatPreviewUnreadCount != groupChannelUnreadCount && groupChannelUnreadCount > 0) {
                                ordersOutput.needRefreshIds.add(order.increment_id)
                            }

                            order.setChatPreview(groupChannel)
                        }
                    }
                    ordersOutput
                }
        )
    }

    /**
     * Splits the text on "|" and keeps each cached regular order whose status equals one of the
     * parts. For "pending|done" both statuses match, and a trailing "|" adds no empty part. An
     * empty string yields no parts and so an empty list. A status repeated in the text adds the
     * same order twice. Benefit orders are never searched.
     */
    fun getOrdersByStatus(status: String): MutableList<Order> {
        val statusArray = status.split("\\|".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
        val orders: MutableList<Order> = mutableListOf()
        synchronized(cachedOrders) {
            for (cachedOrder in cachedOrders) {
                for (mStatus in statusArray) {
                    if (cachedOrder.status == mStatus) orders.add(cachedOrder)
                }
            }
        }

        return orders
    }

    /**
     * this method can return null order if there are not an order with that id
     */
    fun getOrderById(orderId: String): Order? {
        // A synchronous lookup in the repository, with no network stream.
        return ordersRepository.getOrderById(orderId)
    }

    /**
     * Fetches like getOrder, then attaches a chat channel. A channel is found only when orderId
     * equals the key the channels were stored under, an order's increment_id, and only after
     * getOrdersAndBenefits has filled the map.
     */
    fun getOrderDetailsWithId(orderId: String): Single<OrderOutput> {
        return ordersRepository.get(orderId)
                .doOnError { it.printStackTrace() }
                .flatMap { response ->
                    val output = OrderOutput(response.isSuccessful)
                    if (response.isSuccessful) {
                        output.order = response.body()?.data
                    } else {
                        val error = Utility.parseError(response.errorBody()?.string())
                        output.message = error.message
                    }
                    Single.just(Pair(orderId, output))
                }
                .flatMap { (id, output) ->
                    // attach the chat of the order when its channel is known
                    val groupChannel = groupChatByOrder[id]
                    if (groupChannel != null) {
                        // On a failed answer order is the default Order(), so it can receive the
                        // preview too.
                        output.order?.setChatPreview(groupChannel)
                    }
                    Single.just(output)
                }
    }

    /**
     * The only method here that picks its own scheduler: the request is subscribed on the IO pool.
     * It also has no doOnError logging.
     */
    fun changeStore(orderId: String, storeId: String): Single<OrderOutput> {

        return ordersRepository.changeStore(orderId, storeId)
                .subscribeOn(Schedulers.io())
                .flatMap { response ->
                    val output = OrderOutput(response.isSuccessful)
                    if (response.isSuccessful) {
                        // The changed order sits one level deeper in this answer, under
                        // data.order.
                        output.order = response.body()?.data?.order
                    } else {
                        val error = Utility.parseError(response.errorBody()?.string())
                        output.message = error.message
                    }
                    Single.just(output)
                }
    }

    /**
     * A 2xx answer alone is not success: isSuccess is replaced by the body's data.success flag and
     * falls to false when that is missing.
     */
    fun cancelOrder(orderId: String): Single<NotificationInteractor.Output> {

        return ordersRepository.cancel(orderId)
                .doOnError { it.printStackTrace() }
                .flatMap { response ->
                    val output = NotificationInteractor.Output(response.isSuccessful)
                    if (response.isSuccessful) {
                        output.isSuccess = response.body()?.data?.success ?: false

                        output.message = response.body()?.message ?: ""

                        // A new token interactor is made on every successful cancel and its
                        // refresh is started without waiting. The cancel result is emitted whether
                        // or not the refresh succeeds, and a refresh error is only printed.
                        tokenRefreshInteractor = TokenRefreshInteractor()
                        tokenRefreshInteractor.refreshAuthToken()
                                .subscribe({ _ -> }, { it.printStackTrace() })

                    } else {
                        val error = Utility.parseError(response.errorBody()?.string())
                        output.message = error.message
                    }
                    Single.just(output)
                }
    }

    /**
     * Same as cancelOrder, body flag included, but it does not refresh the token.
     */
    fun receivedOrder(orderId: String): Single<NotificationInteractor.Output> {

        return ordersRepository.receive(orderId)
                .doOnError { it.printStackTrace() }
                .flatMap { response ->
                    val output = NotificationInteractor.Output(response.isSuccessful)
                    if (response.isSuccessful) {
                        output.isSuccess = response.body()?.data?.success ?: false
                        output.message = response.body()?.message ?: ""
                    } else {
                        val error = Utility.parseError(response.errorBody()?.string())
                        output.message = error.message
                    }
                    Single.just(output)
                }
    }

    /**
     * notReceivedOrder, sendCancelFeedBack and rateOrder share one shape: success is the HTTP
     * status, and only failures carry a message.
     */
    fun notReceivedOrder(orderId: String): Single<BooleanOutput> {

        return ordersRepository.notReceived(orderId)
                .doOnError { it.printStackTrace() }
                .flatMap { response ->
                    val output = BooleanOutput(response.isSuccessful)
                    if (!response.isSuccessful) {
                        val error = Utility.parseError(response.errorBody()?.string())
                        output.message = error.message
                    }
                    Single.just(output)
                }
    }

    fun sendCancelFeedBack(baseRequest: BaseRequest<CancelRateOrder>): Single<BooleanOutput> {

        return ordersRepository.sendCancelFeedBack(baseRequest)
                .doOnError { it.printStackTrace() }
                .flatMap { response ->
                    val output = BooleanOutput(response.isSuccessful)
                    if (!response.isSuccessful) {
                        val error = Utility.parseError(response.errorBody()?.string())
                        output.message = error.message
                    }
                    Single.just(output)
                }
    }

    fun rateOrder(request: BaseRequest<RateOrder>): Single<BooleanOutput> {

        return ordersRepository.rate(request)
                .doOnError { it.printStackTrace() }
                .flatMap { response ->
                    val output = BooleanOutput(response.isSuccessful)
                    if (!response.isSuccessful) {
                        val error = Utility.parseError(response.errorBody()?.string())
                        output.message = error.message
                    }
                    Single.just(output)
                }
    }

    /**
     * The event session is built and defaulted before any request. Check-in and baseball orders
     * search stores by location; all others search by the order's products across every known
     * store.
     */
    fun repurchase(currentOrder: Order): Single<RepurchaseOutput> {

        val preShoppingCartInteractor = PreShoppingCartInteractor()
        val storesList = StoreRepository.getStoresList()

        val request = StoresByProductsRequest()
        request.storeIds = StoreRepository.getStoresEntityIds(storesList)
        request.productIds = ProductsRepository.getProductsEntityIds(currentOrder.products).toList()

        var eventSession: EventSession

        var eventInfo = currentOrder.eventInfo
        // Both the event and the behavior are matched against eventBehavior; an unmatched type
        // leaves them null for the fallback below.
        eventSession = EventSession(
                eventInfo?.name,
                HomeMenuEvent.values().firstOrNull { it.type == eventInfo?.eventBehavior },
                HomeMenuBehavior.values().firstOrNull { it.type == eventInfo?.eventBehavior })

        eventSession = defaultEventSessionFallback(eventSession, currentOrder)

        return if (!currentOrder.checkin && !currentOrder.isBaseball) {

            // The interactor made at the top also clears and refills the cart on the direct path,
            // so each call uses its own interactor.
            preShoppingCartInteractor.getStoresByProducts(request).flatMap { storesByProductsOutput ->

                var output = RepurchaseOutput(goToPurchaseStore = false)
                if (storesByProductsOutput.isSuccess) {

                    // if currentOrder.colmado is found in storesByProductsOutput, select it to purchase
                    val colmado = storesByProductsOutput.stores.firstOrNull { it.id == currentOrder.colmado_id.toString() }
                    var selectedPreShoppingCartStores: MutableList<PreShoppingCartStore> = mutableListOf()

                    // Direct purchase needs the order's store to be in the answer, available,
                    // open, and the only store returned. Example: an order from store 7, answered
                    // with stores 7 and 12, goes to RepurchaseMapper even when 7 is open. Because
                    // the size is 1, first() here is that same store.
                    if (colmado?.isAvailability_status == true && colmado.is_store_open == true && storesByProductsOutput.stores.size == 1) {
                        // found it
                        val preShoppingCartStore = PreShoppingCartStore().apply { store = storesByProductsOutput.stores.first() }
                        // adding products
                        preShoppingCartStore.products.addAll(currentOrder.products ?: emptyList())
                        selectedPreShoppingCartStores.add(preShoppingCartStore)
                        // The cart is reset to just this store with the order's products before
                        // the caller is sent to purchase.
                        preShoppingCartInteractor.resetShoppingCart(preShoppingCartStore, true)
                        eventSession.store = colmado
                        output.isSuccess = true
                        output.goToPurchaseStore = true
                        output.store = preShoppingCartStore
                        output.eventSession = eventSession


                    } else {
                        // no encontro: the order's products go into the cart, with the order's
                        // store when it is among the stores near
                        return@flatMap RepurchaseMapper(preShoppingCartInteractor, currentOrder,
                                Ref.ObjectRef<EventSession?>().apply { element = eventSession }).apply(storesByProductsOutput)
                    }

                } else {
                    // goToPurchaseStore stays false and the search's message is passed on.
                    output.isSuccess = false
                    output.message = storesByProductsOutput.message
                }
                Single.just(output)
            }
        } else {

            // is checking or baseball
            // get stores by location
            storeInteractor.getStoresByLocation(currentOrder.isBaseball).flatMap {
                val output = RepurchaseOutput(goToPurchaseStore = false)
                if (it.isSuccessful) {

                    val selectedPreShoppingCartStores: MutableList<PreShoppingCartStore> = mutableListOf()

                    // find the same store in the list
                    val colmado = it.stores.firstOrNull { it.id == currentOrder.colmado_id }

                    // Unlike the product branch, other stores in the list do not matter: the
                    // order's store only has to be present, available and open.
                    if (colmado != null && colmado.isAvailability_status == true && colmado.is_store_open == true) {
                        // create the PreShoppingCartStore
                        val preShoppingCartStore = PreShoppingCartStore()
                        preShoppingCartStore.store = colmado
                        preShoppingCartStore.products.addAll(currentOrder.products ?: emptyList())
                        selectedPreShoppingCartStores.add(preShoppingCartStore)
                        preShoppingCartInteractor.resetShoppingCart(preShoppingCartStore, true)
                        eventSession.store = colmado
                        output.isSuccess = true
                        output.message = ""
                        output.goToPurchaseStore = true
                        output.store = preShoppingCartStore
                        output.eventSession = eventSession

                    } else {
                        output.isSuccess = false
                        // Falls back to an empty message when no context is available.
                        output.message = context?.getString(R.string.orders_repurchase_store_not_available) ?: ""
                    }
                } else {
                    // isSuccess keeps its default false.
                    output.message = it.message
                }
                Single.just(output)
            }
        }
    }

    /**
     * Fills only fields that are still null, so values matched from eventInfo win. A baseball
     * order takes event Play, and the Checkin line after it then leaves that in place. Example: a
     * baseball order with no eventInfo gets event Play and behavior Checkin. A plain check-in
     * order gets Checkin and Checkin, and any other order gets Delivery and Delivery.
     */
    private fun defaultEventSessionFallback(eventSession: EventSession, currentOrder: Order): EventSession {
        if (currentOrder.checkin || currentOrder.isBaseball) {
            // is checking
            if (currentOrder.isBaseball)
                eventSession.event = eventSession.event ?: HomeMenuEvent.Play

            eventSession.event = eventSession.event ?: HomeMenuEvent.Checkin

            eventSession.behavior = eventSession.behavior ?: HomeMenuBehavior.Checkin
        } else {
            eventSession.event = eventSession.event ?: HomeMenuEvent.Delivery
            eventSession.behavior = eventSession.behavior ?: HomeMenuBehavior.Delivery
        }

        // Always overwritten, set to null when the order has no eventInfo.
        eventSession.eventName = currentOrder.eventInfo?.identifier

        return eventSession
    }

    /**
     * Does nothing when no logger was made, that is when the context was missing at construction.
     */
    fun logReorderEvent(order: Order, store: Colmado, channelName: String) {
        eventLogger?.logRepurchase(order, store, channelName)
    }

}
