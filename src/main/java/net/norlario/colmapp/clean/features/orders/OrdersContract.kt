/*
 * Declares the three roles of the orders screen. A View shows orders, alerts, the empty state and
 * chat updates, and navigates onward. A Presenter, typed to that View, loads, refreshes and acts
 * on orders and feedback. A Router reads the screen's launch data and opens other screens.
 */
package net.norlario.colmapp.clean.features.orders

import androidx.fragment.app.Fragment
import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.features.base.LoadingDialogable
import net.norlario.colmapp.model.entities.ChatPreview
import net.norlario.colmapp.model.entities.FeedbackQuestion
import net.norlario.colmapp.model.entities.Order

interface OrdersContract {
	interface View: IView, LoadingDialogable {
		fun showAlert(title: String, message: String)
		fun showOrders(orders: List<Order>)
		fun showNoOrders()
		fun goToChatOrder(chatUrl: String)
		fun updateChatPreview(chatPreview: ChatPreview)
		fun goToChat(order: Order)
		fun showStoreNoAvailableMessage()
		fun goToShoppingCart(eventSession: EventSession?)
		fun goToPreShoppingCart(eventSession: EventSession?)
		fun goToOrderFeedBackActivity(order: Order)
		fun feedbackQuestionsReceived()
	}


	/**
	 * The bound means a presenter can only be attached to a view that implements this contract's
	 * View.
	 */
	interface Presenter<V : View>: IPresenter<V> {
		fun getPendingOrders() : List<Order>
		fun getHistoricalOrders() : List<Order>
		fun refreshOrders()
		/**
		 * Callers that omit forceFetch get false, and implementations cannot declare a different
		 * default.
		 */
		fun loadOrders(page: Int, quantity: Int, forceFetch: Boolean = false)
		fun setupNotificationSubscriber()
		fun loadBenefitOrders()
		fun receiveOrder(currentOrder: Order)
		fun notReceiveOrder(currentOrder: Order)
		fun rateOrder(currentOrder: Order)
		fun cancelOrder(currentOrder: Order)
		fun cancelOrderWithFeedBack(order: Order, questions: List<FeedbackQuestion>)
		fun repurchase(currentOrder: Order)
		fun createNewChat(orderId: String)
		fun sendFeedBack(orderId: String, rating: Float, questions: List<FeedbackQuestion>, comment: String)
		fun loadFeedbackByRating(rate: Float, orderId: String)
		fun fetchFeedbackQuestions()
		fun loadOrderById(orderId: String)
		fun loadOrderDetailsById(orderId: String)
	}

	interface Router {
		/**
		 * The getters expose the data the screen was launched with, and each is nullable in this
		 * contract.
		 */
		fun getOrder(): Order?
		fun getOrderId(): String?
		fun goToOrderFeedBackActivity(order: Order)
		/**
		 * This overload takes a fragment, for starting the feedback screen from a fragment rather
		 * than from the activity.
		 */
		fun goToOrderFeedBackActivity(order: Order, fragment: Fragment)
		fun isFromNotification(): Boolean?
		fun isFromFeedback(): Boolean?
		fun getOrderStatus(): String?
		fun getTopic(): String?
		fun isBenefit(): Boolean?
		fun goToChangeStore(order: Order)
		fun goToPreshoppingCart(eventSession: EventSession?)
		fun goToShoppingCart(eventSession: EventSession?)
		fun goToCreditCardSelectionForRePayment(order: Order)
		fun goToOrderChat(chatUrl: String)
		fun getEventSession(): EventSession?
		fun receiveOrder(order: Order)
		fun notReceiveOrder(order: Order)
	}
}
