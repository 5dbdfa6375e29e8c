/*
 * Presenter for the orders screen that turns view actions into order, chat, settings and store
 * requests and sends the results back to an attached view. Most actions show a loading dialog, run
 * an Rx request on the io scheduler, observe on the main thread, and reach the view only through
 * `view?`, so results that arrive with no view attached are dropped. Every subscription goes into
 * one shared CompositeDisposable, which only cleanDisposables empties. Some flows chain into
 * others: receiving or cancelling an order refreshes the list, feedback-backed cancellation ends
 * in cancelOrder, and repurchase can pass to an automatic best-store search. Rating feedback is
 * two steps: loadFeedbackByRating stores the chosen questions on the cached order, and
 * sendFeedBack later reads them from there.
 */
package net.norlario.colmapp.clean.features.orders

import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.data.models.prehome.ChannelBehavior
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository
import net.norlario.colmapp.clean.data.source.repositories.StoreRepository
import net.norlario.colmapp.clean.features.notification.NotificationInteractor
import net.norlario.colmapp.clean.features.shoppingcart.BestStoreAvailableInteractor
import net.norlario.colmapp.clean.usecases.chat.ChatInteractor
import net.norlario.colmapp.clean.usecases.order.OrdersInteractor
import net.norlario.colmapp.clean.usecases.settings.SettingsInteractor
import net.norlario.colmapp.clean.utils.logging.EventLoggerImpl
import net.norlario.colmapp.core.ColmappApplication
import net.norlario.colmapp.model.dto.BaseRequest
import net.norlario.colmapp.model.entities.CancelRateOrder
import net.norlario.colmapp.model.entities.ChatPreview
import net.norlario.colmapp.model.entities.FeedbackQuestion
import net.norlario.colmapp.model.entities.Order
import net.norlario.colmapp.model.entities.PreShoppingCartStore
import net.norlario.colmapp.model.entities.RateOrder
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.orders.OrdersUtility
import net.norlario.colmapp.utils.user.UserUtility

class OrdersPresenter: BasePresenter<OrdersContract.View>(), OrdersContract.Presenter<OrdersContract.View> {
    private val TAG = OrdersPresenter::class.java.name
    private val ordersInteractor = OrdersInteractor()
    private val chatInteractor = ChatInteractor()

    /**
     * Holds every subscription this presenter starts. clear() disposes them but leaves the
     * container usable, so requests can still be added after cleanDisposables.
     */
    private val disposables = CompositeDisposable()
    private val settingsInteractor = SettingsInteractor()

    private val bestStoreAvailableInteractor = BestStoreAvailableInteractor()

    /**
     * Built from the application object rather than an activity, so it does not depend on the
     * current view's lifecycle.
     */
    private val eventLogger = EventLoggerImpl(ColmappApplication.application)

    /**
     * Shows the dialog and fetches feedback questions. On success the view is told only that they
     * arrived; the Output value is not passed on.
     */
    override fun fetchFeedbackQuestions() {
        view?.showLoadingDialog()
        val disposable = settingsInteractor.fetchFeedbackQuestions()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<SettingsInteractor.Output>() {
                    override fun onSuccess(t: SettingsInteractor.Output) {
                        view?.hideLoadingDialog()
                        view?.feedbackQuestionsReceived()
                    }

                    override fun onError(e: Throwable) {
                        view?.hideLoadingDialog()
                        Log.e(TAG,"Error trying to get feedback questions")
                        // Failures go to both logcat and Crashlytics before an alert shows the
                        // exception message, or an empty string if it has none.
                        FirebaseCrashlytics.getInstance().recordException(e)
                        view?.showAlert("Error", e.message ?: "")
                    }
                })
        disposables?.add(disposable)
    }

    /**
     * Does not show a loading dialog itself, but hides one on every emission and on error.
     * Arguments go to the interactor as quantity, page, forceFetch, in that order.
     */
    override fun loadOrders(page: Int, quantity: Int,forceFetch: Boolean) {
        val disposable= ordersInteractor.getOrdersAndBenefits(quantity,page,forceFetch)
            .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<OrdersInteractor.OrdersOutput>(){
                    // Observable source, so onNext can run more than once and each emission
                    // re-renders the list; isSuccess false shows the empty state rather than an
                    // error.
                    override fun onNext(t: OrdersInteractor.OrdersOutput) {
                        view?.hideLoadingDialog()
                        if (t!!.isSuccess){
                            view?.showOrders(t.orders)
                        }else{
                            view?.showNoOrders()
                        }
                    }
                    // Errors only hide the dialog and print the trace; the user sees no alert.
                    override fun onError(e: Throwable) {
                        view?.hideLoadingDialog()
                        e.printStackTrace()
                    }
                    override fun onComplete() {
                        Log.i(TAG,"Orders were loaded")
                    }
                })
        disposables.add(disposable)
    }

    /**
     * Reloads the first page with forceFetch true. receiveOrder and cancelOrder call it after a
     * successful change so the list reflects the new state.
     */
    override fun refreshOrders() {
        loadOrders(INITIAL_PAGE,QUANTITY_PER_PAGE,true)
    }

    override fun loadBenefitOrders() {
        view?.showLoadingDialog()
        // The flag is set before the request is built, so getBenefitOrders sees it as dirty on
        // this call.
        ordersInteractor.benefitOrdersCacheIsDirty = true
        val disposable= ordersInteractor.getBenefitOrders()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<OrdersInteractor.OrdersOutput>(){
                    override fun onNext(t: OrdersInteractor.OrdersOutput) {
                        view?.hideLoadingDialog()
                        if (t!!.isSuccess){
                            view?.showOrders(t.orders)
                        }else{
                            view?.showNoOrders()
                        }
                    }
                    override fun onError(e: Throwable) {
                        view?.hideLoadingDialog()
                        e.printStackTrace()
                    }
                    override fun onComplete() {
                        Log.i(TAG,"Benefit orders were loaded")
                    }
                })
        disposables.add(disposable)
    }

    /**
     * No subscribeOn/observeOn here, so these callbacks run on whatever thread the interactor's
     * Single emits on.
     */
    override fun loadOrderDetailsById(orderId: String)  {
        view?.showLoadingDialog()
        val disposable = ordersInteractor.getOrderDetailsWithId(orderId)
                .subscribeWith(object : DisposableSingleObserver<OrdersInteractor.OrderOutput>() {
                    override fun onSuccess(output: OrdersInteractor.OrderOutput) {
                        view?.hideLoadingDialog()
                        // A null order returns early, after the dialog is already hidden.
                        val order : Order = output.order ?: return
                        // Marks the fetched copy as current before it goes into the shared order
                        // list.
                        order.isNeedRefresh=false
                        // Replaces the cached order in place when its id is found (position not
                        // -1); otherwise appends it, so the list gets at most one new entry per
                        // call.
                        if(OrdersUtility.getOrderPositionById(orderId) !=-1)
                            OrdersUtility.updateOrder(order,OrdersUtility.getOrderPositionById(orderId))
                        else
                            OrdersUtility.getOrders().add(order)
                        val result:MutableMap<String,Any> = HashMap<String,Any>()
                        result["success"] = true
                    }

                    override fun onError(e: Throwable) {
                        view?.hideLoadingDialog()
                        Log.e(TAG,"Error trying to get Orders")
                        FirebaseCrashlytics.getInstance().recordException(e)
                        val result:MutableMap<String,Any> = HashMap<String,Any>()
                        result["fail"] = true
                    }
                })
        disposables.add(disposable)
    }

    /**
     * Reports the order as received using its entity id, and on success moves the user on to rate
     * it.
     */
    override fun receiveOrder(currentOrder: Order) {
        view?.showLoadingDialog()
        val disposable= ordersInteractor.receivedOrder(currentOrder.getEntity_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<NotificationInteractor.Output>(){
                    override fun onSuccess(output: NotificationInteractor.Output) {
                        if(output.isSuccess){
                            var status = currentOrder.statusHistory
                            // The status is set locally before the refresh; "orden_recibida" is
                            // one of the statuses getHistoricalOrders matches, so the order is
                            // sorted as historical even before the reload returns.
                            currentOrder.status = "orden_recibida"
                            view?.goToOrderFeedBackActivity(currentOrder)
                            val parameters = mapOf("Order ID" to currentOrder.getOrder_id().toString())
                            // Analytics event keyed by the order id, not the entity id that was
                            // sent to the server.
                            LogEventUtility.logEvent("Order Received", parameters)
                            // The refresh is started before this dialog is hidden; the refresh's
                            // own onNext hides it again when the list arrives.
                            refreshOrders()
                            view?.hideLoadingDialog()
                        }else{
                            view?.showAlert("Error", output.message)
                            view?.hideLoadingDialog()
                        }
                    }
                    override fun onError(e: Throwable) {
                        view?.hideLoadingDialog()
                        e.printStackTrace()
                        Log.e(TAG,e.message ?: "")
                        view?.showAlert("Error", e.message ?: "")
                    }
                })
        disposables.add(disposable)
    }

    /**
     * Fetches one order by id; the view is only told to hide the dialog.
     */
    override fun loadOrderById(orderId: String) {
        view?.showLoadingDialog()
        val disposable= ordersInteractor.getOrder(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<OrdersInteractor.OrderOutput>(){
                    override fun onSuccess(output: OrdersInteractor.OrderOutput) {
                        view?.hideLoadingDialog()
                        if(output.isPlaced){

                        }else{
                        }
                    }

                    override fun onError(e: Throwable) {
                        view?.hideLoadingDialog()
                        Log.e(TAG,"error trying to update address", e)
                        // Errors are logged and sent to Crashlytics but not shown to the user.
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                })
        disposables.add(disposable)
    }

    /**
     * Cancels by entity id. Success shows the server's message and reloads the list; a failed
     * result and a thrown error both show the same fixed message.
     */
    override fun cancelOrder(currentOrder: Order) {
        view?.showLoadingDialog()
        val disposable= ordersInteractor.cancelOrder(currentOrder.getEntity_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<NotificationInteractor.Output>(){
                    override fun onSuccess(output: NotificationInteractor.Output) {
                        view?.hideLoadingDialog()
                        if(output.isSuccess){
                            view?.showAlert("!Listo!",output.message)
                            refreshOrders()
                        }else{
                            view?.showAlert("Error","No se ha podido cancelar su pedido")
                        }
                    }
                    override fun onError(e: Throwable) {
                        view?.hideLoadingDialog()
                        e.printStackTrace()
                        Log.e(TAG,e.message ?: "")
                        view?.showAlert("Error","No se ha podido cancelar su pedido")
                    }
                })
        disposables.add(disposable)
    }

    /**
     * Passes the interactor one string with statuses separated by '|'. This set and the historical
     * one share no status.
     */
    override fun getPendingOrders(): MutableList<Order> {
        return ordersInteractor.getOrdersByStatus("pending|orden_despachada|orden_entregada")
    }

    override fun getHistoricalOrders(): MutableList<Order> {
        return ordersInteractor.getOrdersByStatus("orden_recibida|orden_no_recibida|canceled|orden_rechazada")
    }

    /**
     * orderId here is the increment id; the order is looked up in OrdersUtility to get its entity
     * id and the questions saved on it.
     */
    override fun sendFeedBack(orderId: String, rating: Float, questions: List<FeedbackQuestion>,comment: String){
        view?.showLoadingDialog()
        val rateRequest = BaseRequest(RateOrder())

        // entity_id is parsed as an Int; a missing order or a non-numeric id such as "A12" sends
        // -1 instead of failing.
        rateRequest.data?.order_id = OrdersUtility.getOrderByIncrementId(orderId)?.entity_id?.toIntOrNull() ?: -1
        rateRequest.data?.rating = rating
        rateRequest.data?.comment = comment
        // Reads the questions stored on the order by loadFeedbackByRating, so that call must come
        // first or this may be null.
        rateRequest.data?.questions = OrdersUtility.getOrderByIncrementId(orderId)?.response

        // The rating is logged before the request, so it is recorded whether or not the server
        // accepts it.
        eventLogger.logRating(rating)

        val disposable = ordersInteractor.rateOrder(rateRequest)
            .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<OrdersInteractor.BooleanOutput>(){
                    override fun onSuccess(output: OrdersInteractor.BooleanOutput) {
                        view?.hideLoadingDialog()
                        if(output.isSuccess){
                            view?.hideLoadingDialog()
                            view?.showAlert("Gracias",output.message)
                        }else{
                            view?.showAlert("Error",output.message)
                        }

                    }
                    override fun onError(e: Throwable) {
                        view?.hideLoadingDialog()
                        view?.showAlert("Error",e.message ?: "")
                        e.printStackTrace()
                    }
                })
        disposables.add(disposable)
    }

    /**
     * Picks the feedback questions whose rating list contains the chosen rating and stores them on
     * the order with this increment id.
     */
    override fun loadFeedbackByRating(rate: Float, orderId: String) {
        val resultQuestions = ArrayList<FeedbackQuestion>()
        // Iterates a copy of the user's questions, so changes to the source list during the loop
        // do not affect it.
        val currentFeebackQuesions = ArrayList(UserUtility.getFeedbackQuestions())
        for (feedback in currentFeebackQuesions){

            // pregunta_rating must be non-null for every question; the `!!` throws otherwise.
            for (rating in feedback.pregunta_rating!!){
                // A null or empty entry counts as rating 1. Other entries must parse as floats;
                // e.g. "4" becomes 4.0 and matches rate 4f.
                val ratingFloat = if(rating != null && rating.isNotEmpty())rating.toFloat() else 1f
                if(ratingFloat==rate){
                    resultQuestions.add(feedback)
                    // Stops at the first match, so a question listing "4" twice is still added
                    // only once.
                    break
                }
            }
        }
        // Does nothing if no cached order has this increment id.
        OrdersUtility.getOrderByIncrementId(orderId)?.setResponsebyId(resultQuestions,UserUtility.getFeedback_rate_questions())
    }

    /**
     * Sends cancellation feedback first and cancels the order only if the server accepts it; a
     * false result ends the flow with no message.
     */
    override fun cancelOrderWithFeedBack(order: Order, questions: List<FeedbackQuestion>){
        val rateRequest = BaseRequest(CancelRateOrder())
        // Unlike sendFeedBack, this uses toInt(), so a non-numeric entity id throws here before
        // any request is made.
        rateRequest.data?.order_id = order.entity_id.toInt()
        rateRequest.data?.questions = order.response

        val disposable = ordersInteractor.sendCancelFeedBack(rateRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<OrdersInteractor.BooleanOutput>(){
                    override fun onSuccess(output: OrdersInteractor.BooleanOutput) {
                        if(output.isSuccess){
                            // cancelOrder shows its own loading dialog and result alert, so this
                            // path shows none until then.
                            cancelOrder(order)
                        }
                    }
                    override fun onError(e: Throwable) {
                        view?.hideLoadingDialog()
                        e.printStackTrace()
                        Log.e(TAG,e.message ?: "")
                        // The alert text comes from the interactor's parsing of the exception
                        // rather than e.message.
                        val message = ordersInteractor.getErrorMessageFromException(e)
                        view?.showAlert("Error",message.content ?: "")
                    }
                })
        disposables.add(disposable)


    }

    /**
     * Reports the order as not received; on success the user is taken to the chat for that order.
     */
    override fun notReceiveOrder(currentOrder: Order) {
        view?.showLoadingDialog()
        val disposable= ordersInteractor.notReceivedOrder(currentOrder.getEntity_id())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<OrdersInteractor.BooleanOutput>(){
                override fun onSuccess(output: OrdersInteractor.BooleanOutput) {
                    view?.hideLoadingDialog()
                    if(output.isSuccess){
                        view?.goToChat(currentOrder)
                    }else{
                        view?.showAlert("Error", output.message)
                    }
                }
                override fun onError(e: Throwable) {
                    view?.hideLoadingDialog()
                    view?.showAlert("Error", e.message ?: "")
                    e.printStackTrace()

                }
            })
        disposables.add(disposable)
    }

    /**
     * Only navigates; the rating itself is sent later through sendFeedBack.
     */
    override fun rateOrder(currentOrder: Order) {
        view?.goToOrderFeedBackActivity(currentOrder)
    }

    override fun repurchase(currentOrder: Order) {
        view?.showLoadingDialog()
        // The store name is read before the request so the reorder event can use it, falling back
        // to an empty string if it is null.
        val storeName = currentOrder.eventInfo?.name

        val disposable = ordersInteractor.repurchase(currentOrder)
            .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<OrdersInteractor.RepurchaseOutput>(){
                    override fun onSuccess(output: OrdersInteractor.RepurchaseOutput) {
                        view?.hideLoadingDialog()
                        if(output.isSuccess){
                            // The session gets the order's event name, identifier and behaviour
                            // before any of the three routes below uses it.
                            val customInfo = ChannelBehavior(currentOrder.eventInfo?.name,currentOrder.eventInfo?.identifier,currentOrder.eventInfo?.eventBehavior)
                            output.eventSession?.channelBehavior = customInfo
                            // Three routes: straight to the cart when the interactor chose a
                            // purchase store, an automatic store search when the event allows it,
                            // otherwise the pre-cart screen.
                            if(output.goToPurchaseStore){
                                // The reorder event is logged only when a store came back;
                                // navigation to the cart happens either way.
                                output.store?.store?.let {
                                    ordersInteractor.logReorderEvent(currentOrder, it, storeName ?: "")
                                }
                                view?.goToShoppingCart(output.eventSession)
                            }else{
                                // Written as `== true` so a missing eventInfo or a null flag takes
                                // the pre-cart route.
                                if(currentOrder.eventInfo?.isAutomaticStoreSelectionEnabled==true){
                                    // The dialog was already hidden above, and
                                    // findBestStoreAvailable does not show it again.
                                    findBestStoreAvailable(currentOrder, output.eventSession)
                                }else{
                                    view?.goToPreShoppingCart(output.eventSession)
                                }
                            }
                        }else{
                            view?.showAlert("Error", output.message)
                        }

                    }
                    override fun onError(e: Throwable) {
                        view?.hideLoadingDialog()
                        e.printStackTrace()
                        Log.e(TAG, e.message ?: "")
                        view?.showAlert("Error", e.message ?: "")
                    }
                })
        disposables.add(disposable)
    }

    /**
     * Asks the chat interactor for a contact-centre channel URL for this order and opens it.
     */
    override fun createNewChat(orderId: String) {
        view?.showLoadingDialog()
        val disposable= chatInteractor.getChannelUrlForContactCenter(orderId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<String>(){
                override fun onSuccess(chatUrl: String) {
                    view?.hideLoadingDialog()
                    view?.goToChatOrder(chatUrl)

                }
                override fun onError(e: Throwable) {
                    view?.hideLoadingDialog()
                    Log.e(TAG, e.message ?: "", e)
                    view?.showAlert("Error", e.message ?: "")
                }
            })
        disposables.add(disposable)
    }

    /**
     * Disposes all pending requests and the chat notification subscription together, since they
     * share one container.
     */
    override fun cleanDisposables() {
        disposables.clear()
    }

    /**
     * No schedulers here, so previews reach the view on the thread the chat observable emits on.
     * Errors and completion are ignored, and the stream stays subscribed until the disposables are
     * cleared.
     */
    override fun setupNotificationSubscriber() {
        val disposable = chatInteractor.setupChatNotificationObservable()
                .subscribeWith(object : DisposableObserver<ChatPreview>(){
                    override fun onComplete() {

                    }

                    override fun onNext(chatPreview: ChatPreview) {
                        view?.updateChatPreview(chatPreview)
                    }

                    override fun onError(e: Throwable) {

                    }

                })

        disposables.add(disposable)
    }

    /**
     * Stops the chat notification source after the base detach; the subscriptions in disposables
     * are not cleared here.
     */
    override fun detach() {
        super.detach()
        chatInteractor.removeChatNotificationObservable()
    }

    /**
     * Asks the interactor to choose a store from the repository's list that can serve the order's
     * products, then opens the cart with that store.
     */
    private fun findBestStoreAvailable(currentOrder: Order, eventSession: EventSession?){
        val storesList = StoreRepository.getStoresList()
        // Products are passed as a new mutable list, so the interactor gets its own list rather
        // than the order's.
        val bestStoreDisposable = bestStoreAvailableInteractor.getBestAvailableStore(storesList, currentOrder.products.toMutableList())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<PreShoppingCartStore>(){
                    override fun onError(e: Throwable) {
                        view?.hideLoadingDialog()
                        // Any failure, including no store being found, shows the no-store message
                        // instead of a generic alert.
                        view?.showStoreNoAvailableMessage()
                        e.printStackTrace()
                        Log.e(TAG,e.message ?: "")
                    }
                    override fun onSuccess(store: PreShoppingCartStore) {
                        // The chosen store is put on the session and also saved in
                        // ShoppingCartRepository when it is non-null. With a null session the cart
                        // is still opened, with null.
                        eventSession?.store = store.store
                        eventSession?.channelBehavior = ChannelBehavior(currentOrder.eventInfo?.name,currentOrder.eventInfo?.identifier,currentOrder.eventInfo?.eventBehavior)
                        store.store?.let { ShoppingCartRepository.setStore(it) }
                        view?.goToShoppingCart(eventSession)
                    }
                })
        disposables.add(bestStoreDisposable)
    }
}
