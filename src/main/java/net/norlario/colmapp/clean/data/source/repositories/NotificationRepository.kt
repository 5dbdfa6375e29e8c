/*
 * Keeps the notification feed in memory and calls the notification API to fetch and delete
 * notifications. updateNotificationList merges fetched items into notifications and then sorts
 * them by id. Along the way it folds type "1" items that share an order into subNotifications, so
 * that only one row per order is shown. deleteNotificationFromList drops a row together with the
 * grouped entries for its order.
 */
package net.norlario.colmapp.clean.data.source.repositories

import io.reactivex.Single
import net.norlario.colmapp.clean.data.source.remote.NotificationService
import net.norlario.colmapp.clean.data.source.remote.OrderService
import net.norlario.colmapp.model.dto.BaseRequest
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.entities.Notification
import net.norlario.colmapp.model.entities.NotificationDeleteRequest
import net.norlario.colmapp.model.entities.NotificationDeleteResponse
import net.norlario.colmapp.model.entities.NotificationsResponse
import retrofit2.Response

object NotificationRepository {

    private val notificationApi = NotificationService().api

    private val orderApi = OrderService().getApi()

    var serverValidated = false
    var notifications = mutableListOf<Notification>()
    var allNotificationsList: List<Notification> = mutableListOf()
    /**
     * Maps each order_id to every type "1" notification received for it. Entries persist across
     * updates, so a later item for an order already seen is added here and not listed.
     */
    var subNotifications = mutableMapOf<String, MutableList<Notification>>()
    var newNotiCount = 0

    fun updateNotificationList(notifications: List<Notification>){
        val parents = mutableListOf<Notification>()
        notifications.map { notification ->
            // type "1" notifications are grouped per order; only the first of each order is listed
            if (notification.type == "1" ){
                if (subNotifications.containsKey(notification.order_id)){
                    subNotifications[notification.order_id]?.add(notification)
                }else {
                    val sub = mutableListOf<Notification>()
                    sub.add(notification)
                    subNotifications[notification.order_id] = sub
                    parents.add(notification)
                }
            } else {
                parents.add(notification)
            }

        }

        // An empty input clears the list, because parents is then empty too. Otherwise the new
        // rows are appended to the existing ones.
        if (notifications.isEmpty())
            this.notifications = parents
        else
            this.notifications.addAll(parents)

        // Ids are strings; numeric ids are ordered by value, so "10" sorts before "9".
        if (this.notifications.size > 1){
            // Ids that do not parse as numbers get a null key and land after the numeric ones. The
            // string tie-break then orders those ids descending among themselves.
            this.notifications.sortWith(compareByDescending<Notification> { notification ->
                notification.id?.toLongOrNull()
            }.thenByDescending { notification ->
                notification.id
            })
        }
    }

    fun deleteNotificationFromList(notification_id: String){
        // Throws NoSuchElementException when no listed notification has this id. The list is then
        // replaced by a new filtered copy rather than changed in place.
        val notification = notifications.first {
            it.id == notification_id
        }
        subNotifications.remove(notification.order_id)
        notifications = notifications.filter {
            it.id != notification.id
        }.toMutableList()
    }

    /**
     * The position must be within 0..size, or the list throws IndexOutOfBoundsException.
     */
    fun insertElementAt(position: Int, element: Notification){
        notifications.add(position, element)
    }


    fun getAllNotificationsListIds(): List<String> {
        return allNotificationsList.map { notification ->
            notification.id
        }
    }

    fun fetchNotifications(): Single<Response<BaseResponse<NotificationsResponse>>> {

        return notificationApi.getAll()

    }

    fun removeNotifications(notificationIds: List<String>): Single<Response<BaseResponse<NotificationDeleteResponse>>> {

        val request = NotificationDeleteRequest()
        request.notifications = notificationIds

        return notificationApi.remove(BaseRequest(request))
    }

}
