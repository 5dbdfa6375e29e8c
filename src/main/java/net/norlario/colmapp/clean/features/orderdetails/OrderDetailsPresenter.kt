/*
 * Runs the order detail screen: each user action (load, cancel, confirm or deny receipt, reorder,
 * open chat) shows a loading dialog, sends one interactor request, and maps the result to view
 * calls such as alerts, refreshes or navigation. Most requests run on the IO scheduler and report
 * back on the Android main thread. Every subscription goes into one shared CompositeDisposable,
 * which cleanDisposables ends. The feedback variants post a CancelRateOrder first and only on
 * success chain into cancelOrder or notReceiveOrder. Status changes are announced through
 * orderBroadcastSender with an empty string.
 */
package net.norlario.colmapp.clean.features.orderdetails

import android.util.Log

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.data.models.dialog.DialogMessage
import net.norlario.colmapp.clean.data.models.prehome.ChannelBehavior
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.source.repositories.StoreRepository
import net.norlario.colmapp.clean.features.notification.NotificationInteractor
import net.norlario.colmapp.clean.features.shoppingcart.BestStoreAvailableInteractor
import net.norlario.colmapp.clean.usecases.chat.ChatInteractor
import net.norlario.colmapp.clean.usecases.order.OrderBroadcastSender
import net.norlario.colmapp.clean.usecases.order.OrdersInteractor
import net.norlario.colmapp.model.dto.BaseRequest
import net.norlario.colmapp.model.entities.CancelRateOrder
import net.norlario.colmapp.model.entities.FeedbackQuestion
import net.norlario.colmapp.model.entities.Order
import net.norlario.colmapp.model.entities.PreShoppingCartStore
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.benefits.BenefitUtility

/**
 * Takes the broadcast sender from its caller but builds its interactors itself. All view calls go
 * through the nullable view, so results that arrive after the view is gone only skip those calls.
 */
class OrderDetailsPresenter (val orderBroadcastSender: OrderBroadcastSender) : BasePresenter<OrderDetailsContract.View>(),
    OrderDetailsContract.Presenter<OrderDetailsContract.View> {

    /**
     * Used as the log tag for every Log.e call in the error handlers.
     */
    private val TAG : String = OrderDetailsPresenter::class.java.name
    /**
     * One interactor instance serves all order requests made by this presenter, including the
     * fallback error message in loadOrderDetails.
     */
    private val ordersInteractor = OrdersInteractor()
    private val chatInteractor = ChatInteractor()
    private val bestStoreAvailableInteractor = BestStoreAvailableInteractor()

    /**
     * Collects every subscription made here. Once cleanDisposables has disposed it, RxJava
     * disposes anything added later straight away, so requests started after that never deliver a
     * result.
     */
    private val disposables = CompositeDisposable()

    override fun cancelOrder(currentOrder: Order) {
        view?.showLoadingDialog()
        // On success the view refreshes; a refusal closes the dialog and shows the server's message.
        val disposable = ordersInteractor.cancelOrder(currentOrder.entity_id).subscribeOn(
            Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(object :
            DisposableSingleObserver<NotificationInteractor.Output>() {
            override fun onSuccess(t: NotificationInteractor.Output) {
                if (t.isSuccess) {
                    view?.refreshUI()
                } else {
                    view?.hideLoadingDialog()
                    view?.showAlert("Error", t.message)
                }
            }

            // The loading dialog is hidden, but no alert is shown for transport errors; they are
            // only logged.
            override fun onError(e: Throwable) {
                view?.hideLoadingDialog()
                e.printStackTrace()
                Log.e(TAG, e.message)
            }

        })
        disposables.add(disposable)
    }

    /**
     * The questions sent come from order.response, not from the questions argument.
     */
    override fun cancelOrderWithFeedBack(order: Order, questions: List<FeedbackQuestion>) {
        view?.showLoadingDialog()
        // The ?. calls skip both assignments if the request's data is null. entity_id must be a
        // decimal integer string: "1024" becomes 1024, while anything else makes parseInt throw
        // here, after the loading dialog is already shown and before any request is sent.
        val cancelRateOrder = BaseRequest(CancelRateOrder())
        cancelRateOrder.data?.order_id = Integer.parseInt(order.entity_id)
        cancelRateOrder.data?.questions = order.response
        val disposable = ordersInteractor.sendCancelFeedBack(cancelRateOrder).subscribeOn(
            Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(object :
            DisposableSingleObserver<OrdersInteractor.BooleanOutput>() {
            override fun onSuccess(t: OrdersInteractor.BooleanOutput) {
                view?.hideLoadingDialog()
                // cancelOrder starts its own request and loading dialog. It runs asynchronously,
                // so setupOrderUI and the broadcast below happen with the order as it was, before
                // the cancel result arrives. If the feedback is refused, only the dialog is
                // hidden.
                if (t.isSuccess) {
                    cancelOrder(order)
                    view?.setupOrderUI(order)
                    orderBroadcastSender.sendStatusChangeBroadCast("")
                }
            }

            override fun onError(e: Throwable) {
                view?.hideLoadingDialog()
                e.printStackTrace()
                Log.e(TAG, e.message)
            }
        })
        disposables.add(disposable)
    }

    override fun receiveOrder(currentOrder: Order) {
        view?.showLoadingDialog()
        val disposable = ordersInteractor.receivedOrder(currentOrder.entity_id)
            .subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread()).subscribeWith(object :
            DisposableSingleObserver<NotificationInteractor.Output>() {
            // On success the order's status is overwritten locally, the receipt is logged with its
            // order_id, and the view moves to the feedback screen with that updated order. The
            // dialog is hidden only after that navigation call.
            override fun onSuccess(t: NotificationInteractor.Output) {
                if (t.isSuccess) {
                    view?.refreshUI()
                    currentOrder.status = "orden_recibida"
                    LogEventUtility.logEvent("Order Received", mapOf("Order ID" to currentOrder.order_id.toString()))
                    view?.goToOrderFeedBackActivity(currentOrder)
                    view?.hideLoadingDialog()
                    orderBroadcastSender.sendStatusChangeBroadCast("")
                } else {
                    view?.hideLoadingDialog()
                }
            }

            override fun onError(e: Throwable) {
                view?.hideLoadingDialog()
                Log.e(TAG, e.message)
                e.printStackTrace()
            }
        })
        disposables.add(disposable)
    }

    override fun notReceiveOrder(currentOrder: Order) {
        view?.showLoadingDialog()
        val disposable = ordersInteractor.notReceivedOrder(currentOrder.entity_id).subscribeOn(
            Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(object :
            DisposableSingleObserver<OrdersInteractor.BooleanOutput>() {
            // Unlike the receive flow, this shows the server message in both outcomes: "Gracias"
            // on success and "Error" on refusal.
            override fun onSuccess(t: OrdersInteractor.BooleanOutput) {
                view?.hideLoadingDialog()
                if (t.isSuccess) {
                    view?.showAlert("Gracias", t.message)
                    view?.refreshUI()
                    orderBroadcastSender.sendStatusChangeBroadCast("")
                } else {
                    view?.showAlert("Error", t.message)
                }
            }

            override fun onError(e: Throwable) {
                view?.hideLoadingDialog()
                // orEmpty gives the alert an empty body when the exception has no message.
                view?.showAlert("Error", e.message.orEmpty())
                e.printStackTrace()
            }

        })
        disposables.add(disposable)
    }

    override fun notReceiveOrderWithFeedBack(currentOrder: Order, questions: List<FeedbackQuestion>) {
        view?.showLoadingDialog()
        val cancelRateOrder = BaseRequest(CancelRateOrder())
        cancelRateOrder.data?.order_id = Integer.parseInt(currentOrder.entity_id)
        cancelRateOrder.data?.questions = currentOrder.response
        val disposable = ordersInteractor.sendCancelFeedBack(cancelRateOrder).subscribeOn(
            Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(object :
            DisposableSingleObserver<OrdersInteractor.BooleanOutput>() {
            override fun onSuccess(t: OrdersInteractor.BooleanOutput) {
                view?.hideLoadingDialog()
                // Same chaining as cancelOrderWithFeedBack: notReceiveOrder shows its own dialog
                // and alerts, and sends its own broadcast if it succeeds.
                if (t.isSuccess) {
                    notReceiveOrder(currentOrder)
                    view?.setupOrderUI(currentOrder)
                    orderBroadcastSender.sendStatusChangeBroadCast("")
                }
            }

            override fun onError(e: Throwable) {
                view?.hideLoadingDialog()
                e.printStackTrace()
                Log.e(TAG, e.message)
            }
        })
        disposables.add(disposable)
    }

    /**
     * dispose, not clear, so this presenter's container cannot carry further work afterwards.
     */
    override fun cleanDisposables() {
        disposables.dispose()
    }

    override fun loadOrderDetails(orderId: String) {
        view?.showLoadingDialog()
        // No subscribeOn is applied here. Only delivery is moved to the main thread, so the work
        // runs on whatever scheduler the interactor's Single uses.
        val disposable = ordersInteractor.getOrderDetailsWithId(orderId)
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribeWith(object : DisposableSingleObserver<OrdersInteractor.OrderOutput>() {
                override fun onSuccess(output: OrdersInteractor.OrderOutput) {
                    view?.hideLoadingDialog()
                    // Three outcomes: a placed order with data is drawn, a placed order with a
                    // null order only hides the dialog, and an unplaced result shows its message
                    // in a dialog.
                    if (output.isPlaced) {
                        if (output.order != null) {
                            view?.setupOrderUI(output.order as Order)
                        }
                    } else {
                        view?.showDialogMessage(DialogMessage(output.message))
                    }
                }

                override fun onError(e: Throwable) {
                    view?.hideLoadingDialog()
                    // The interactor turns the exception into the DialogMessage shown.
                    view?.showDialogMessage(ordersInteractor.getErrorMessageFromException(e))
                }
            })
        disposables.add(disposable)
    }

    /**
     * A synchronous local lookup with no dialog and no subscription. An unknown id leaves the view
     * unchanged.
     */
    override fun loadBenefitOrderDetail(orderId: String) {
        val order = BenefitUtility.getBenefitOrderByID(orderId)
        if (order != null) {
            view?.setupOrderUI(order)
        }
    }

    /**
     * A null order returns before any dialog is shown.
     */
    override fun repurchase(currentOrder: Order?) {
        if (currentOrder == null) {
            return
        }
        view?.showLoadingDialog()
        // Read before the request so the reorder log can use the channel name. It falls back to ""
        // when eventInfo or its name is null.
        val channelName = currentOrder.eventInfo?.name

        val disposable = ordersInteractor.repurchase(currentOrder).subscribeOn(
            Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(object :
            DisposableSingleObserver<OrdersInteractor.RepurchaseOutput>() {
            override fun onSuccess(output: OrdersInteractor.RepurchaseOutput) {
                view?.hideLoadingDialog()

                // goToPurchaseStore sends the user straight to the cart with the returned session,
                // logging the reorder only when a store is present. Otherwise a store is looked up
                // for the same products.
                if (output.isSuccess) {
                    if (output.goToPurchaseStore) {
                        output.store?.store?.let { store ->
                            ordersInteractor.logReorderEvent(currentOrder, store, channelName ?: "")
                        }

                        view?.goToShoppingCart(output.eventSession)
                    } else {
                        // The loading dialog is already hidden at this point, and the store search
                        // shows none of its own.
                        findBestStoreAvailable(currentOrder, output.eventSession)
                    }
                } else {
                    view?.showAlert("Error", output.message)
                }
            }

            // The view hides its dialog, the error is logged, and its message, or an empty string,
            // is shown as an alert.
            override fun onError(e: Throwable) {
                view?.hideLoadingDialog()
                view?.hideLoadingDialog()
                e.printStackTrace()
                Log.e(TAG, e.message)
                view?.showAlert("Error", e.message.orEmpty())
            }

        })
        disposables.add(disposable)
    }

    override fun createNewChat(orderId: String) {
        view?.showLoadingDialog()
        val disposable = chatInteractor.getChannelUrlForContactCenter(orderId).subscribeOn(
            Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(object :
            DisposableSingleObserver<String>() {
            // The returned string is handed unchanged to the view as the chat channel URL.
            override fun onSuccess(chatUrl: String) {
                view?.hideLoadingDialog()
                view?.goToChatOrder(chatUrl)
            }

            override fun onError(e: Throwable) {
                view?.hideLoadingDialog()
                view?.showAlert("Error", e.message.orEmpty())
            }
        })
        disposables.add(disposable)
    }

    /**
     * Searches StoreRepository.storesList for a store that can serve a copy of the order's
     * products. The result is written into the reorder session before the cart opens.
     */
    private fun findBestStoreAvailable(currentOrder: Order, eventSession: EventSession?) {
        val disposable = bestStoreAvailableInteractor.getBestAvailableStore(
            StoreRepository.storesList,
            currentOrder.products.toMutableList(),
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(object :
            DisposableSingleObserver<PreShoppingCartStore>() {
            override fun onSuccess(store: PreShoppingCartStore) {
                // If eventSession is null, nothing is written and goToShoppingCart receives null.
                // Otherwise the found store and the order's channel name, identifier and behaviour
                // replace the session's values.
                eventSession?.store = store.store
                eventSession?.channelBehavior =
                    ChannelBehavior(currentOrder.eventInfo?.name, currentOrder.eventInfo?.identifier, currentOrder.eventInfo?.eventBehavior)
                view?.goToShoppingCart(eventSession)
            }

            // A failed search does not reach the cart; the view shows its store-unavailable
            // message instead.
            override fun onError(e: Throwable) {
                view?.hideLoadingDialog()
                view?.showStoreNoAvailableMessage()
            }

        })

        disposables.add(disposable)
    }
}
