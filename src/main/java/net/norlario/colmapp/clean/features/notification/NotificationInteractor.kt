/*
 * Turns the repository's notification calls into Singles that emit an Output holding a success
 * flag, a message and a list. loadNotifications replaces the repository's cached rows, order
 * groups and full list, and sets serverValidated. deleteNotifications widens order rows to their
 * grouped ids before asking the server, then trims the cached list. getSubNotifications and
 * getFetchedNotifications read only that cache, so they see nothing until a load has succeeded.
 * Transport errors go to Crashlytics and still reach the subscriber.
 */
package net.norlario.colmapp.clean.features.notification

import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Single
import net.norlario.colmapp.clean.base.BaseInteractor
import net.norlario.colmapp.clean.data.source.repositories.NotificationRepository
import net.norlario.colmapp.model.entities.Notification
import net.norlario.colmapp.utils.Utility

class NotificationInteractor : BaseInteractor() {

    /**
     * Its fields are mutable so each flatMap can build one instance and then overwrite the message
     * or flag once it knows the outcome.
     */
    data class Output(
        var isSuccess: Boolean = false,
        var message: String = "",
        var notifications: List<Notification> = emptyList()
    )

    /**
     * This names the NotificationRepository object itself, so every interactor instance reads and
     * writes the same cache.
     */
    private val notificationRepository = NotificationRepository

    fun loadNotifications(): Single<Output> {
        // doOnError only records the exception; the error still ends the Single, so subscribers
        // must handle it in onError.
        return notificationRepository.fetchNotifications()
            .doOnError { e ->
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            .flatMap { response ->
                val output = Output(isSuccess = response.isSuccessful, message = response.message())

                if (response.isSuccessful) {
                    val notificationResponse = response.body()?.data

                    output.notifications = notificationResponse?.notifications ?: emptyList()
                    // A successful reply with no body still replaces both cached lists with an
                    // empty list and marks the data server-validated. The reply is the whole inbox,
                    // so it replaces the rows and groups of an earlier load instead of adding to them.
                    notificationRepository.notifications = mutableListOf()
                    notificationRepository.subNotifications = mutableMapOf()
                    // Both collections are emptied just before this call, so it always fills fresh
                    // containers.
                    notificationRepository.updateNotificationList(output.notifications)
                    notificationRepository.allNotificationsList = output.notifications
                    notificationRepository.serverValidated = true

                } else {
                    // On an HTTP failure, the message parsed from the error body replaces the
                    // status message set above.
                    output.message = Utility.parseError(response.errorBody()?.string()).message
                }
                Single.just(output)
            }
    }

    /**
     * For example, a type "1" row whose order_id has three cached grouped messages sends those
     * three ids; any other row, or an order with no cached group, sends its own id.
     */
    fun deleteNotifications(notifications: List<Notification>): Single<Output> {
        // An order's row stands for all the messages grouped under it.
        val notificationIds = notifications.flatMap { (if (it.type == "1") getSubNotifications(it.order_id) else null) ?: listOf(it) }.map { it.id }

        return notificationRepository.removeNotifications(notificationIds)
            .doOnError { e ->
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            .flatMap { response ->
                val output = Output(isSuccess = response.isSuccessful)
                if (response.isSuccessful) {
                    val removed =
                        response.body()?.data?.isRemoved ?: false
                    // A successful HTTP reply whose body lacks isRemoved counts as a failure.
                    output.isSuccess = removed
                    output.message = response.body()?.message ?: ""

                    // This runs on any HTTP success, even when isRemoved is false, and drops only
                    // the ids of the rows passed in.
                    notifications.forEach { notificationRepository.deleteNotificationFromList(it.id) }
                } else {
                    output.message = Utility.parseError(response.errorBody()?.string()).message
                }
                Single.just(output)
            }
    }

    /**
     * Returns null when the order has no group, including before any successful load.
     */
    fun getSubNotifications(orderId: String): List<Notification>? {
        return notificationRepository.subNotifications[orderId]
    }

    fun getFetchedNotifications(): List<Notification> {
        return notificationRepository.notifications
    }
}
