/*
 * Actions an order row can trigger. OrdersAdapter hands one instance to every OrderViewHolder it
 * binds, so rows report chat, calls, rating, cancellation, repayment, receipt and repurchase here.
 */
package net.norlario.colmapp.clean.features.orders

import net.norlario.colmapp.model.entities.FeedbackQuestion
import net.norlario.colmapp.model.entities.Order

interface OrderNotificationsListener {
    fun goToOrderChat(order: Order)
    fun callStoreNumber(phoneNumber: String)
    fun rateOrder(order: Order)
    fun cancelOrderWithFeedBack(order: Order, feedbackQuestions: List<FeedbackQuestion>)
    fun goToCreditCardSelectionForRePayment(order: Order)
    fun receiveOrder(order: Order)
    fun notReceiveOrder(order: Order)
    fun repurchase(order: Order)
}
