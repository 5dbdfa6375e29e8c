/*
 * Runs the notification screen's actions, each following the same path: show the loading dialog,
 * subscribe to an interactor Single on the io scheduler, and get the result on the main thread.
 * The result then hides the dialog and either updates the view or shows an error dialog. Every
 * subscription joins one CompositeDisposable, which cleanDisposables clears so that late results
 * never reach the view. All view calls are null-safe, so a detached view simply ignores them.
 * Reads of the notification cache pass straight through to the interactor. Opening an order uses
 * the locally known order when there is one and fetches it otherwise.
 */
package net.norlario.colmapp.clean.features.notification

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.data.models.dialog.DialogMessage
import net.norlario.colmapp.clean.usecases.order.OrdersInteractor
import net.norlario.colmapp.model.entities.Notification

class NotificationPresenter : BasePresenter<NotificationContract.View>(),
    NotificationContract.Presenter<NotificationContract.View> {

    /**
     * This instance holds no cache of its own; the lists it returns live in the shared repository
     * object.
     */
    private val notificationsInteractor = NotificationInteractor()
    private val ordersInteractor = OrdersInteractor()

    /**
     * clear() disposes the current subscriptions but keeps the composite usable, so later actions
     * can still add to it.
     */
    private val disposables = CompositeDisposable()

    override fun cleanDisposables() {
        disposables.clear()
    }

    override fun getFetchedNotifications(): List<Notification> {
        return notificationsInteractor.getFetchedNotifications()
    }

    override fun loadNotifications() {
        view?.showLoadingDialog()
        notificationsInteractor.loadNotifications()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : DisposableSingleObserver<NotificationInteractor.Output>() {
                override fun onSuccess(output: NotificationInteractor.Output) {
                    view?.hideLoadingDialog()
                    // An HTTP failure mapped by the interactor shows its message and leaves the
                    // counter and the list as they were.
                    if (!output.isSuccess) {
                        view?.showDialogMessage(DialogMessage(output.message))
                        return
                    }
                    // The counter is reset only when a load succeeds, just before the new list is
                    // shown.
                    view?.resetNotificationsCounter()
                    view?.refreshNotificationList(output.notifications)
                }

                // This handles thrown exceptions, such as network failures, which are mapped to a
                // dialog by the inherited getErrorMessageFromException.
                override fun onError(e: Throwable) {
                    view?.hideLoadingDialog()
                    view?.showDialogMessage(
                        notificationsInteractor.getErrorMessageFromException(
                            e
                        )
                    )
                }
            }).also(disposables::add)
    }

    override fun deleteNotification(notification: Notification) {
        view?.showLoadingDialog()
        notificationsInteractor.deleteNotifications(listOf(notification))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : DisposableSingleObserver<NotificationInteractor.Output>() {
                // The Output's flag is not checked here; the list is redrawn from the cache, which
                // the interactor leaves unchanged when the HTTP call fails.
                override fun onSuccess(t: NotificationInteractor.Output) {
                    view?.hideLoadingDialog()
                    view?.refreshNotificationList(notificationsInteractor.getFetchedNotifications())
                }

                override fun onError(e: Throwable) {
                    view?.hideLoadingDialog()
                    view?.showDialogMessage(
                        notificationsInteractor.getErrorMessageFromException(
                            e
                        )
                    )
                }
            }).also(disposables::add)
    }

    override fun getSubNotifications(orderId: String): List<Notification>? {
        return notificationsInteractor.getSubNotifications(orderId)
    }

    override fun goToOrderDetail(notification: Notification) {
        // A null result means the order is not known locally, so its details are fetched behind a
        // loading dialog before navigating.
        val order = ordersInteractor.getOrderById(notification.order_id)
        when (order) {
            null -> {
                view?.showLoadingDialog()
                ordersInteractor.getOrderDetailsWithId(notification.order_id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(object : DisposableSingleObserver<OrdersInteractor.OrderOutput>() {
                        override fun onSuccess(output: OrdersInteractor.OrderOutput) {
                            view?.hideLoadingDialog()
                            view?.goToOrderDetail(notification, output.order)
                        }

                        override fun onError(e: Throwable) {
                            view?.hideLoadingDialog()
                            view?.showDialogMessage(
                                ordersInteractor.getErrorMessageFromException(
                                    e
                                )
                            )
                        }
                    }).also(disposables::add)
            }
            else -> view?.goToOrderDetail(notification, order)
        }
    }

    override fun cancelOrder(orderId: String) {  }

    override fun notReceivedOrder(orderId: String) {  }

    override fun receiveOrder(orderId: String) {  }

    override fun deleteAllNotifications() {
        // The snapshot is taken before the request and may include order rows, which the
        // interactor widens to their grouped ids.
        val notifications = notificationsInteractor.getFetchedNotifications()
        view?.showLoadingDialog()
        notificationsInteractor.deleteNotifications(notifications)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : DisposableSingleObserver<NotificationInteractor.Output>() {
                override fun onSuccess(t: NotificationInteractor.Output) {
                    view?.hideLoadingDialog()
                    // Even after a failure message the list is redrawn, because the cache may
                    // already have been trimmed when the HTTP call succeeded but isRemoved was
                    // false.
                    if (!t.isSuccess) view?.showDialogMessage(DialogMessage(t.message))
                    view?.refreshNotificationList(notificationsInteractor.getFetchedNotifications())
                }

                override fun onError(e: Throwable) {
                    view?.hideLoadingDialog()
                    view?.showDialogMessage(
                        notificationsInteractor.getErrorMessageFromException(
                            e
                        )
                    )
                }
            }).also(disposables::add)
    }
}
