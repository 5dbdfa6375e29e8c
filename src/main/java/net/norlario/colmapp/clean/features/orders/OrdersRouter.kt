/*
 * Implements the orders router on top of an Activity. The getters read extras from the intent that
 * launched it. The go methods build an intent for another screen, attach the order, chat URL or
 * event session as extras, and start it. The feedback, shopping cart and repayment screens are
 * started for a result with a request code, so their outcome comes back to the activity, or to the
 * fragment in that overload, which must check the same code.
 */
package net.norlario.colmapp.clean.features.orders

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import net.norlario.colmapp.clean.base.BaseRouter
import net.norlario.colmapp.clean.base.Constants
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.features.changestore.ChangeStoreActivity
import net.norlario.colmapp.clean.features.creditcard.savedcreditcards.SavedCreditCardsActivity
import net.norlario.colmapp.clean.features.livechat.ChatActivity
import net.norlario.colmapp.clean.features.orderfeedback.OrderFeedbackActivity
import net.norlario.colmapp.clean.features.preshoppingcart.PreShoppingCartActivity
import net.norlario.colmapp.clean.features.shoppingcart.ShoppingCartActivity
import net.norlario.colmapp.model.entities.Order
import net.norlario.colmapp.utils.UIUtility

class OrdersRouter(var context: Activity) : BaseRouter(context), OrdersContract.Router {

    override fun getOrder(): Order? {
        // Returns null when the launch intent has no current_order extra.
        return context.intent.getParcelableExtra("current_order")
    }

    override fun getOrderId(): String? {
        return context.intent.getStringExtra("OrderID")
    }

    override fun goToOrderFeedBackActivity(order: Order) {
        val orderFeedBackIntent = Intent(context, OrderFeedbackActivity::class.java)
        // Every extra key here is a plain string, so it must match the key the feedback screen
        // reads. isFromOrderOnWay is always false from this screen.
        orderFeedBackIntent.putExtra("increment_id", order.increment_id)
        orderFeedBackIntent.putExtra("entity_id", order.entity_id)
        orderFeedBackIntent.putExtra("isFromOrderOnWay", false)
        orderFeedBackIntent.putExtra("order_created", order.created_at)
        UIUtility.startActivityForResult(context, orderFeedBackIntent, Constants.ORDER_FEEDBACK_REQUEST)
    }

    override fun goToOrderFeedBackActivity(order: Order, fragment: Fragment) {
        val orderFeedBackIntent = Intent(context, OrderFeedbackActivity::class.java)
            orderFeedBackIntent.putExtra("increment_id", order.increment_id)
            orderFeedBackIntent.putExtra("entity_id", order.entity_id)
            orderFeedBackIntent.putExtra("isFromOrderOnWay", false)
            orderFeedBackIntent.putExtra("order_created", order.created_at)
            // The result goes to the fragment's onActivityResult instead of the activity's.
            fragment.startActivityForResult(orderFeedBackIntent, Constants.ORDER_FEEDBACK_REQUEST)
    }

    override fun isFromNotification(): Boolean? {
        // getBooleanExtra yields false for a missing extra, so despite the Boolean? type this
        // never returns null.
        return context.intent.getBooleanExtra("fromNotification", false)
    }

    override fun isFromFeedback(): Boolean? {
        // The "feedback" flag that a feedback notification's intent carries.
        return context.intent.getBooleanExtra("feedback", false)
    }

    override fun getOrderStatus(): String? {
        return context.intent.getStringExtra("order_status")
    }

    override fun getTopic(): String? {
        return context.intent.getStringExtra("topic")
    }

    /**
     * Extra keys are case-sensitive, so the capitalised Benefit key must be used exactly as
     * written.
     */
    override fun isBenefit(): Boolean? {
        return context.intent.getBooleanExtra("Benefit", false)
    }

    override fun goToChangeStore(order: Order) {
        val changeStore = Intent(context, ChangeStoreActivity::class.java)
        // The whole order is passed as the order extra.
        changeStore.putExtra("order", order)
        UIUtility.startSubActivity(context, changeStore)
    }

    override fun goToPreshoppingCart(eventSession: EventSession?) {
        val preShoppingIntent = Intent(context, PreShoppingCartActivity::class.java)
        preShoppingIntent.putExtra("eventSession", eventSession)
        UIUtility.startSubActivity(context, preShoppingIntent)
    }

    override fun goToShoppingCart(eventSession: EventSession?) {
        val cartIntent = Intent(context, ShoppingCartActivity::class.java)
        cartIntent.putExtra("eventSession", eventSession)
        // The result handler has to match request code 9005 to recognise the cart's result.
        UIUtility.startActivityForResult(context, cartIntent, 9005)
    }

    override fun goToCreditCardSelectionForRePayment(order: Order) {
        val creditCardIntent = Intent(context, SavedCreditCardsActivity::class.java)
        creditCardIntent.putExtra("ORDER", order)
        // The saved-cards screen receives the order under ORDER together with ACTION_REPAYMENT set
        // to true.
        creditCardIntent.putExtra("ACTION_REPAYMENT", true)
        UIUtility.startActivityForResult(context, creditCardIntent, Constants.ORDER_REPAY_REQUEST)
    }

    override fun goToOrderChat(chatUrl: String) {
        val chatIntent = Intent(context, ChatActivity::class.java)
        // The chat is identified only by its URL, passed as CHAT_URL.
        chatIntent.putExtra("CHAT_URL", chatUrl)
        UIUtility.startSubActivity(context, chatIntent)
    }

    override fun receiveOrder(order: Order) {
    }

    override fun notReceiveOrder(order: Order) {
    }
}
