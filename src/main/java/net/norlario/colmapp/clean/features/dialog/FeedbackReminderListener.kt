/*
 * Callbacks for the two choices offered by the feedback reminder sheet.
 */
package net.norlario.colmapp.clean.features.dialog

import net.norlario.colmapp.clean.data.models.order.RecentOrder

interface FeedbackReminderListener {
    fun rateOrder(recentOrder: RecentOrder)
    fun rateOrderLater(recentOrder: RecentOrder)
}
