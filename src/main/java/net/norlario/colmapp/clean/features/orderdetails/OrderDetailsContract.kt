/*
 * Sets out the calls between the order-details screen and its presenter. The presenter takes user
 * actions on an Order, loading it by id first. The View gets calls to refresh, fill in the order,
 * show messages, and open the feedback, cart or chat screens. Router declares no members.
 */
package net.norlario.colmapp.clean.features.orderdetails

import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.features.base.LoadingDialogable
import net.norlario.colmapp.clean.features.base.MessageShowable
import net.norlario.colmapp.model.entities.FeedbackQuestion
import net.norlario.colmapp.model.entities.Order

interface OrderDetailsContract {

    interface View : IView, LoadingDialogable, MessageShowable {
        fun refreshUI()

        fun goToOrderFeedBackActivity(order: Order)

        /**
         * The session may be null, and each cart screen must accept that.
         */
        fun goToPreShoppingCart(eventSession: EventSession?)

        fun goToShoppingCart(eventSession: EventSession?)

        fun goToChatOrder(url: String)

        fun goToChat(currentOrder: Order)

        fun setupOrderUI(order: Order)

        fun showStoreNoAvailableMessage()

        fun showAlert(title: String, message: String)

    }

    interface Presenter<V : View> : IPresenter<V> {
        fun loadOrderDetails(orderId: String)

        fun repurchase(currentOrder: Order?)

        fun receiveOrder(currentOrder: Order)

        fun notReceiveOrder(currentOrder: Order)

        fun cancelOrder(currentOrder: Order)

        /**
         * These feedback variants also carry the answered questions for the order.
         */
        fun cancelOrderWithFeedBack(order: Order, questions: List<FeedbackQuestion>)

        fun loadBenefitOrderDetail(orderId: String)

        fun createNewChat(orderId: String)

        fun notReceiveOrderWithFeedBack(currentOrder: Order, questions: List<FeedbackQuestion>)

    }

    interface Router
}
