/*
 * Defines the notification screen's three roles. The presenter loads and deletes notifications and
 * acts on orders, the view redraws the list, drives loading and messages and resets the unread
 * counter, and the router opens an order's detail screen.
 */
package net.norlario.colmapp.clean.features.notification

import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.features.base.LoadingDialogable
import net.norlario.colmapp.clean.features.base.MessageShowable
import net.norlario.colmapp.model.entities.Notification
import net.norlario.colmapp.model.entities.Order

interface NotificationContract {

    interface Router {
        fun goToOrderDetail(notification: Notification, order: Order)
    }

    interface View : IView, LoadingDialogable, MessageShowable {
        fun refreshNotificationList(notifications: List<Notification>)
        /**
         * Unlike Router.goToOrderDetail, order may be null here; the fragment navigates only when
         * an order is present.
         */
        fun goToOrderDetail(notification: Notification, order: Order?)
        fun resetNotificationsCounter()
    }

    interface Presenter<V : View> : IPresenter<V> {
        fun loadNotifications()
        fun deleteNotification(notification: Notification)
        fun deleteAllNotifications()
        fun getSubNotifications(orderId: String): List<Notification>?
        fun goToOrderDetail(notification: Notification)
        fun getFetchedNotifications(): List<Notification>
        fun receiveOrder(orderId: String)
        fun notReceivedOrder(orderId: String)
        fun cancelOrder(orderId: String)
    }
}
