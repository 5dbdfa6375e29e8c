package net.norlario.colmapp.clean.features.notification

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import net.norlario.colmapp.clean.features.orderdetails.OrderDetailsActivity
import net.norlario.colmapp.model.entities.Notification
import net.norlario.colmapp.model.entities.Order
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.orders.OrdersUtility

class NotificationRouter(val activity: FragmentActivity) :
    NotificationContract.Router {

    /**
     * The intent carries the order, the notification type, the topic and the fromNotification
     * flag. OrdersUtility's detailing order is set too before the activity starts.
     */
    override fun goToOrderDetail(notification: Notification, order: Order) {
        val notificationType = notification.type
        val intent = Intent(activity, OrderDetailsActivity::class.java).apply {
            putExtra("current_order", order)
            putExtra("NotificationType", notificationType)
            putExtra("fromNotification", true)
            putExtra("topic", notification.topic)
        }
        OrdersUtility.setDetailingOrder(order)
        UIUtility.startSubActivity(activity, intent)
    }
}
