/*
 * Fills one notification row in a list. The row shows a title looked up from the notification's
 * type code, the date, and a description. It also sets click and long-click actions that call the
 * presenter. bindElement runs the three setup steps in order on every bind, so a recycled row's
 * texts and listeners are all replaced with this notification's.
 */
package net.norlario.colmapp.clean.features.notification

import android.content.Context
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import net.norlario.colmapp.R
import net.norlario.colmapp.model.entities.Notification

class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val notificationContainer: CardView? =
        itemView.findViewById(R.id.cardViewContainer) as CardView
    private val notificationTitle: TextView? =
        itemView.findViewById(R.id.notificationTitle) as TextView
    private val notificationDate: TextView? =
        itemView.findViewById(R.id.notificationDate) as TextView
    private val notificationDescriptionTextView: TextView? =
        itemView.findViewById(R.id.notificationDescription) as TextView

    /**
     * The map is shared by every holder and filled once, when the companion object is first
     * initialized.
     */
    companion object {

        // Maps a notification type code to the string resource of its title
        private val notificationTypeMap = hashMapOf<String, Int>()

        /**
         * Code "5" has no entry, and any code missing from the map gives an empty title in
         * setupViewDetails.
         */
        init {
            notificationTypeMap["1"] = R.string.notifications_order_type
            notificationTypeMap["2"] = R.string.notifications_general_type
            notificationTypeMap["3"] = R.string.notifications_coupon_type
            notificationTypeMap["4"] = R.string.notifications_points_type
            notificationTypeMap["6"] = R.string.notifications_benefits_type
            notificationTypeMap["7"] = R.string.notifications_raffle_type
        }
    }

    fun bindElement(
        notification: Notification,
        context: Context,
        presenter: NotificationContract.Presenter<NotificationContract.View>
    ) {

        setupViewDetails(context, notification)

        setupChildNotificationViews(notification, presenter)

        setupViewActions(context, presenter, notification)

    }

    private fun setupViewDetails(context: Context, notification: Notification) {
        // Checking containsKey first keeps the `!!` below from throwing. For example, type "3"
        // gives the coupon title string, while type "9" gives "".
        val notificationTitleValue = if (notificationTypeMap.containsKey(notification.type)) {
            context.getString(notificationTypeMap[notification.type]!!)
        } else {
            ""
        }

        notificationTitle?.text = notificationTitleValue
        notificationDate?.text = notification.date
    }

    private fun setupChildNotificationViews(
        notification: Notification,
        presenter: NotificationContract.Presenter<NotificationContract.View>
    ) {

        // Order notifications show the message of their latest sub-notification
        if (notification.type == "1") {
            // Sub-notifications are looked up by order_id. If they are [a, b], the description
            // shows b's message; if the result is null or empty, it shows the notification's own
            // message.
            val subNotifications = presenter.getSubNotifications(orderId = notification.order_id)
            if (subNotifications == null || subNotifications.isEmpty()) {
                notificationDescriptionTextView?.text = notification.message
            } else {
                // last() takes the final element as the presenter returns it, so which one counts
                // as latest depends on that list's order.
                val lastSubNotification = subNotifications.last()
                notificationDescriptionTextView?.text = lastSubNotification.message
            }
        } else {
            notificationDescriptionTextView?.text = notification.message
        }

    }

    private fun setupViewActions(
        context: Context,
        presenter: NotificationContract.Presenter<NotificationContract.View>,
        notification: Notification
    ) {
        // The listeners capture this notification, so each bind replaces the ones set for the
        // previous row. An order's row opens its detail.
        notificationContainer?.setOnClickListener { if (notification.type == "1") presenter.goToOrderDetail(notification) }
        // The popup is anchored to the pressed card and inflated fresh on each long press.
        notificationContainer?.setOnLongClickListener { view ->

            val menu = PopupMenu(context, view)
            menu.menuInflater.inflate(R.menu.notification_options, menu.menu)
            // Only the delete item acts. Returning true marks any item click as handled.
            menu.setOnMenuItemClickListener {
                if (it.itemId == R.id.delete_option) {
                    presenter.deleteNotification(notification = notification)
                }
                true
            }

            menu.show()

            // Returning true consumes the long click, so releasing it does not also tap the row.
            return@setOnLongClickListener true
        }

    }

}
