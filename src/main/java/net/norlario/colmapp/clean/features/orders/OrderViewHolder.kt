/*
 * Binds one order row in a RecyclerView for raffle, historical or pending order lists. The
 * constructor looks up only the views that the given order type's layout carries. Fields for views
 * it skips stay null, and each later access goes through ?. so it does nothing. For historical
 * orders, bindElement resets the action views and hands them to one private setup function, chosen
 * by the first status-history entry; benefit, festival, repurchase and disclaimer rules then apply
 * further changes on top. Taps leave the row through OrderNotificationsListener callbacks, the
 * ModalShowable cancel modal, or activities started from the given context or fragment.
 */
package net.norlario.colmapp.clean.features.orders

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuEvent
import net.norlario.colmapp.clean.features.changestore.ChangeStoreActivity
import net.norlario.colmapp.clean.features.creditcard.savedcreditcards.SavedCreditCardsActivity
import net.norlario.colmapp.clean.features.main.MainActivity
import net.norlario.colmapp.clean.features.orderdetails.OrderDetailsActivity
import net.norlario.colmapp.clean.features.orderfeedback.OrderFeedbackActivity
import net.norlario.colmapp.clean.utils.invisible
import net.norlario.colmapp.clean.utils.visible
import net.norlario.colmapp.model.entities.Order
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.benefits.BenefitShoppingCartUIUtility
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility
import net.norlario.colmapp.utils.date.DateUtility
import net.norlario.colmapp.utils.orders.OrdersUtility
import net.norlario.colmapp.utils.setHtmlText

/**
 * orderTypeEnum is read only by init, to choose which views to look up. eventSession is kept for
 * the channel label of the change-store button and is passed on to the order details screen.
 */
class OrderViewHolder(view : View, orderTypeEnum : OrdersAdapter.OrderTypeEnum, private val eventSession: EventSession?) : RecyclerView.ViewHolder(view) {

    private val TAG = OrderViewHolder::class.java.name
    private var orderStatusTextView : TextView? = null
    private var orderTypeTextView : TextView? = null
    private var orderIdTextView : TextView? = null
    private var orderDateTextView : TextView? = null
    private var orderGrandTotalTextView : TextView? = null
    private var orderStoreNameTextView : TextView? = null
    private var orderPaymentMethodTextView : TextView? = null
    private var orderPaymentMethodIcon : ImageView? = null
    private var orderStatusDescription : TextView? = null
    /**
     * action_1 and action_2 are generic buttons: the status setup functions below give them their
     * label, visibility and click behaviour.
     */
    private var action_1 : Button? = null
    private var detailsButtonContainer : LinearLayout? = null
    private var action_2 : Button? = null
    private var buttonActionLayout : LinearLayout? = null
    private var cancelButton : TextView? = null
    private var changeStoreButton : TextView? = null
    private var buttonSeparator : View? = null
    private var extraActions : LinearLayout? = null
    private var extraActionsSeparator : View? = null
    private var statusIndicator : View? = null
    private var separator4 : View? = null
    private var repurchaseActionContainer : LinearLayout? = null
    private var phoneActionContainer : LinearLayout? = null
    private var tcPaymentFailMessage : TextView? = null
    private var textOrderSuccessfullyChargedMessage : TextView? = null
    private var pedingMessageCountTextView : TextView? = null

    /** RaffleOrders */
    private var orderNumberTextView : TextView? = null

    /** HistoricalOrders */
    private var changePaymentMethod : TextView? = null


    init {
        when (orderTypeEnum) {
            OrdersAdapter.OrderTypeEnum.RAFFLE_ORDER -> {
                // Raffle rows hold only a number and a date, so every other view field stays null
                // for them.
                orderNumberTextView = view.findViewById(R.id.orderNumberTextView)
                orderDateTextView = view.findViewById(R.id.orderDateTextView)
            }
            else -> {
                // If this lookup or its cast to TextView throws, the stack trace is printed and
                // orderStatusTextView stays null, so binding still goes on without a status label.
                try {
                    orderStatusTextView = view.findViewById(R.id.statusText)
                }
                catch (e: Exception){
                    e.printStackTrace()
                }
                orderTypeTextView = view.findViewById(R.id.orderType)
                orderIdTextView = view.findViewById(R.id.orderId)
                orderDateTextView = view.findViewById(R.id.orderDate)
                orderGrandTotalTextView = view.findViewById(R.id.totalAmountText)
                orderStoreNameTextView = view.findViewById(R.id.colmadoName)
                orderPaymentMethodTextView = view.findViewById(R.id.paymentMethodText)
                orderPaymentMethodIcon = view.findViewById(R.id.paymentMethodIcon)
                orderStatusDescription = view.findViewById(R.id.statusDescription)
                action_1 = view.findViewById(R.id.action_1)
                detailsButtonContainer = view.findViewById(R.id.detailsButtonContainer)
                action_2 = view.findViewById(R.id.action_2)
                buttonActionLayout = view.findViewById(R.id.buttonTable)
                cancelButton = view.findViewById(R.id.cancelButton)
                changeStoreButton = view.findViewById(R.id.changeStoreButton)
                buttonSeparator = view.findViewById(R.id.action_separator)
                extraActions = view.findViewById(R.id.extraActions)
                // extraActionsSeparator and separator4 both look up R.id.separator4, so they hold
                // the same view, and hiding either one hides it.
                extraActionsSeparator = view.findViewById(R.id.separator4)
                statusIndicator = view.findViewById(R.id.statusIndicator)
                separator4 = view.findViewById(R.id.separator4)
                repurchaseActionContainer = view.findViewById(R.id.repurchaseActionContainer)
                phoneActionContainer = view.findViewById(R.id.phoneActionContainer)
                tcPaymentFailMessage = view.findViewById(R.id.tcPaymentFailMessage)
                textOrderSuccessfullyChargedMessage = view.findViewById(R.id.textOrderSuccessfullyChargedMessage)
                pedingMessageCountTextView = view.findViewById(R.id.tvPendingMessages)
            }
        }
        // Controls exclusive to HistoricalOrders
        if(orderTypeEnum == OrdersAdapter.OrderTypeEnum.HISTORICAL_ORDER) {
            // Left null for the other types, so the visibility changes and click setup in
            // bindElement skip it.
            changePaymentMethod = view.findViewById(R.id.changePaymentMethod)
        }
    }

    /**
     * Works from the type passed here. If it differs from the constructor's type, views that init
     * did not look up are null and their updates are skipped; types other than raffle, historical
     * and pending change nothing. In the historical branch the order of steps matters: the status
     * setup runs first, and the benefit, repurchase and disclaimer blocks then overwrite some of
     * what it set.
     */
    fun bindElement(order: Order, context: Context, fragment: Fragment, orderTypeEnum : OrdersAdapter.OrderTypeEnum, listener: OrderNotificationsListener) {

        when(orderTypeEnum) {
            OrdersAdapter.OrderTypeEnum.RAFFLE_ORDER -> {
                orderNumberTextView?.text = "#${order.increment_id}"
                orderDateTextView?.text   = order.created_at
            }
            OrdersAdapter.OrderTypeEnum.HISTORICAL_ORDER -> {
                // Analytics log event
                LogEventUtility.logPageViewEvent(LogEventUtility.PageViewEvent.ORDER_HISTORY)

                /** Historical orders ONLY */
                if (order.status == "orden_despachada"
                    && order.isPaymentMethodIsCard == false) {
                    // Shown only for a dispatched order whose card flag is exactly false. A null
                    // flag fails the == false test, so the control is hidden.
                    changePaymentMethod?.visibility = View.VISIBLE
                    // The tap opens the saved-cards screen in repayment mode, with the whole order
                    // passed as the "ORDER" extra.
                    changePaymentMethod?.setOnClickListener {
                        val intent = Intent(context, SavedCreditCardsActivity::class.java)
                        // Mark the order "re-payment cart"
                        intent.putExtra("ACTION_REPAYMENT", true)
                        intent.putExtra("ORDER", order)
                        context.startActivity(intent)
                    }
                } else {
                    changePaymentMethod?.visibility = View.GONE
                }
                /** Historical orders ONLY/ END */

                // Channel Change Store Text
                channelChangeStoreSetup(context)

                // Order type
                orderTypeTextView?.setText(if(order.checkin != null && order.checkin == true) R.string.orders_type_checkin else R.string.orders_type_delivery)

                // Order increment id
                orderIdTextView?.text = context.getString(R.string.orders_increment_id, order.increment_id)

                // Order Store Name
                orderStoreNameTextView?.text = order.eventInfo?.name

                // Order Date
                val currentOrderDate = DateUtility.getDate(order.created_at_unix)
                orderDateTextView?.text = DateUtility.toFormattedString(currentOrderDate)

                // Hide pending messages if closed
                val isOrderClosed = isOrderClosed(order)
                // Closed is judged from order.status, not from the status history; for example,
                // "canceled" hides the badge while "pending" shows it.
                pedingMessageCountTextView?.visibility = if (isOrderClosed) View.GONE else View.VISIBLE
                pedingMessageCountTextView?.setOnClickListener { listener.goToOrderChat(order) }
                // This is only the default. A view keeps a single click listener, so
                // deliveredSetup, rejectedSetup and the unrated branch of notReceivedSetup replace
                // it; for example, on a rejected row action_2 opens ChangeStoreActivity instead of
                // the chat.
                action_2?.setOnClickListener { listener.goToOrderChat(order) }

                if (!isOrderClosed) {
                    // A null preview or count counts as 0. A count of 3 shows "3", while 0 makes
                    // the badge INVISIBLE, which keeps its space, unlike the GONE used for closed
                    // orders.
                    if ((order.chatPreview?.unreadMessageCount ?: 0) > 0) {
                        pedingMessageCountTextView?.visible()
                        pedingMessageCountTextView?.text = order.chatPreview?.unreadMessageCount.toString()
                    } else {
                        pedingMessageCountTextView?.invisible()
                    }
                }

                // Order payment method
                if (order.isPaymentMethodIsCard == true) {
                    // Only an explicit true counts as card; false or null shows the cash icon and
                    // label.
                    orderPaymentMethodIcon?.setImageResource(R.drawable.ic_credit_card_black_24dp)
                    changePaymentMethod?.visibility = View.GONE
                    orderPaymentMethodTextView?.setText(R.string.shopping_cart_payment_method_credit_card)
                }
                else {
                    orderPaymentMethodIcon?.setImageResource(R.drawable.ic_money_bill)
                    orderPaymentMethodTextView?.setText(R.string.shopping_cart_payment_method_cash)
                }

                // StatusHistory: Description
                if (order.statusHistory != null && order.statusHistory.isNotEmpty()) {
                    // The first entry is taken as the current status: its status picks the setup
                    // function and its state is passed to notReceivedSetup. With a null or empty
                    // history this whole block, including the reset of the action views, is
                    // skipped.
                    val lastStatus = order.statusHistory.first()
                    val status = lastStatus.status
                    val state = lastStatus.state
                    val comment = lastStatus.comment

                    // The description shows only when is_visible is exactly "1" and the comment
                    // has non-blank text, so "0", null or a comment of spaces hides it.
                    if (lastStatus.is_visible != "1" || comment.isNullOrBlank()) {
                        orderStatusDescription?.visibility = View.GONE
                    } else {
                        orderStatusDescription?.text = comment
                        orderStatusDescription?.visibility     = View.VISIBLE
                    }

                    orderStatusTextView?.setText(OrdersUtility.getCurrentStatus(order))
                    // A recycled row starts over: each setup below shows only its status's actions.
                    buttonSeparator?.visibility = View.GONE
                    changeStoreButton?.visibility = View.GONE
                    extraActions?.visibility = View.GONE
                    buttonActionLayout?.visibility = View.VISIBLE
                    cancelButton?.visibility = View.VISIBLE
                    action_1?.visibility = View.GONE
                    action_2?.visibility = View.GONE
                    // Evaluation is offered only for delivered orders that have no rating yet.
                    // Every other case gets the setup of its status.
                    if(order.rate.isNullOrEmpty() && order.status == "orden_entregada"){
                        // This test reads order.status and treats an empty rate as unrated, while
                        // receivedSetup and notReceivedSetup use isNullOrBlank. For example, a
                        // rate of " " counts as rated here but as unrated there. A delivered order
                        // that already has a rating falls through to the when on the history
                        // status.
                        deliveredSetup(context, order, listener)
                    }
                    else {
                        // The matches are exact and case-sensitive, so a history status of
                        // "ORDEN_RECIBIDA" in capitals goes to defaultSetup.
                        when (status) {
                            "pending" -> pendingSetup(context, order)
                            "orden_despachada" -> dispatchedSetup(context)
                            "orden_rechazada" -> rejectedSetup(context, order)
                            "canceled" -> canceledSetup(context)
                            "orden_recibida" -> receivedSetup(context, listener, order)
                            "orden_no_recibida" -> notReceivedSetup(context, order, listener, state)
                            else -> defaultSetup(context)
                        }
                    }
                }

                // Order Total
                orderGrandTotalTextView?.text = ShoppingCartUIUtility.getPriceFormatted(context,order.grand_total.toDouble())

                // Order Type: Benefit
                if (order.isBenefit == true) {
                    // Runs after the status setup, so for benefit orders the type label,
                    // points-formatted total, payment method and hidden button layout override
                    // what that setup chose.
                    orderTypeTextView?.setText(R.string.orders_type_benefit)
                    orderGrandTotalTextView?.text = BenefitShoppingCartUIUtility.getPriceFormatted(context, order.grand_total.toDouble())
                    // For benefit orders the raw status string is shown, not the label from
                    // OrdersUtility.getCurrentStatus.
                    orderStatusTextView?.setText(order.status)

                    orderPaymentMethodIcon?.setImageResource(R.drawable.ic_points)
                    orderPaymentMethodTextView?.setText(R.string.shopping_cart_payment_method_points)
                    buttonActionLayout?.visibility = View.GONE
                }

                // Details button
                detailsButtonContainer?.setOnClickListener {
                    val intent = Intent(context, OrderDetailsActivity::class.java)
                    intent.putExtra("Benefit", order.isBenefit)
                    intent.putExtra("order_id", order.entity_id)
                    intent.putExtra("current_order", order)
                    intent.putExtra("eventSession", eventSession)
                    // Started through the fragment with request code 102, so the result comes back
                    // to that fragment's onActivityResult.
                    fragment.startActivityForResult(intent, 102)
                }

                cancelButton?.setOnClickListener {
                    // The listener must also implement ModalShowable; otherwise the cast throws
                    // ClassCastException when the button is tapped.
                    cancelOrder(order, listener as ModalShowable)
                }

                changeStoreButton?.setOnClickListener {
                    // changeStore casts the context to Activity, so the row must be bound with an
                    // Activity context.
                    changeStore(context, order)
                }

                if (order.is_festival == "1"
                ) {
                    // For festival orders the product list is replaced by one product built from
                    // the festival fields. This changes the shared Order object itself, on every
                    // bind, so the details screen opened later from this row gets the replaced
                    // list too.
                    val products = ArrayList<Product>()
                    val festivalProduct = Product()
                    festivalProduct.qty = Integer.valueOf(order.festival_quantity)
                    festivalProduct.name = order.festival_ticket
                    festivalProduct.price = order.festival_price.toDouble()

                    products.add(festivalProduct)
                    order.products = products
                }

                // Repurchase Container / Phone Action
                val lastHistoryStatus = order.statusHistory?.firstOrNull()?.status
                // Compared ignoring case, and a null status gives false for all three. For
                // example, "orden_recibida" on a non-baseball order shows repurchase, while
                // "pending" goes to the else branch.
                if ((lastHistoryStatus.equals("CANCELED", true) ||
                        lastHistoryStatus.equals("ORDEN_RECIBIDA", true) ||
                        lastHistoryStatus.equals("NO_RECIBIDA_AUN", true)) && !order.isBaseball) {
                    // Change Visibility of control
                    phoneActionContainer?.visibility = View.INVISIBLE
                    // The phone container above is INVISIBLE rather than GONE, so both containers
                    // keep their layout space.
                    repurchaseActionContainer?.visibility = View.VISIBLE
                    repurchaseActionContainer?.setOnClickListener {
                        listener.repurchase(order)
                    }
                } else {
                    // Change Visibility of control
                    repurchaseActionContainer?.visibility = View.INVISIBLE
                    // Here too the phone container is INVISIBLE; its listener passes colmado_phone
                    // to callStoreNumber.
                    phoneActionContainer?.visibility = View.INVISIBLE
                    phoneActionContainer?.setOnClickListener {
                        listener.callStoreNumber(order.colmado_phone)
                    }
                }

                // DisclaimerMesages container
                // Show WARN/ERROR tcPaymentFailMessage and textOrderSuccessfullyChargedMessage
                if (order.disclaimerMessages != null) {

                    // setHtmlText renders the message as HTML. A tap sends the order to the
                    // listener to choose a card for re-payment.
                    if (!order.disclaimerMessages.creditCardPaymentFailed.isNullOrEmpty()) {
                        // Show
                        tcPaymentFailMessage?.setHtmlText(order.disclaimerMessages.creditCardPaymentFailed)
                        tcPaymentFailMessage?.visibility = View.VISIBLE
                        tcPaymentFailMessage?.setOnClickListener {
                            listener.goToCreditCardSelectionForRePayment(order)
                        }
                    } else {
                        // Hide
                        tcPaymentFailMessage?.visibility = View.GONE
                    }

                    if (!order.disclaimerMessages.orderSuccessfullyCharged.isNullOrEmpty()) {
                        // Show
                        textOrderSuccessfullyChargedMessage?.setHtmlText(order.disclaimerMessages.orderSuccessfullyCharged)
                        textOrderSuccessfullyChargedMessage?.visibility = View.VISIBLE
                    } else {
                        // Hide
                        textOrderSuccessfullyChargedMessage?.visibility = View.GONE
                    }
                } else {
                    // Both messages are hidden when there is no disclaimer object, so a recycled
                    // row does not keep the messages of the order it showed before.
                    tcPaymentFailMessage?.visibility = View.GONE
                    textOrderSuccessfullyChargedMessage?.visibility = View.GONE
                }
            }
            OrdersAdapter.OrderTypeEnum.PENDING_ORDER -> {
                // Pending rows get only this text, built from a fixed "Orden #" prefix and not
                // from a string resource.
                orderIdTextView?.text = "Orden #" + order.increment_id
            }
            else -> { /* Nothing */ }
        }

    }

    private fun channelChangeStoreSetup(context: Context) {
        // Only the Channel event changes the label. Since eventSession comes from the constructor,
        // the label is the same for every order this holder binds.
        if (eventSession?.event == HomeMenuEvent.Channel) {
            changeStoreButton?.text = context.getString(R.string.orders_new_change_generic_button)
        }
    }

    private fun pendingSetup(context: Context, order: Order) {
        // A delayed pending order hides the button layout with its cancel button and gets the
        // not-available tint. Otherwise the buttons stay and the received tint is used.
        buttonActionLayout?.visibility = View.GONE
        if (order.delayed) {
            extraActions?.visibility = View.VISIBLE
            statusIndicator?.let { ViewCompat.setBackgroundTintList(it, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.order_not_available))) }
        } else {
            buttonActionLayout?.visibility = View.VISIBLE
            extraActions?.visibility = View.VISIBLE
            separator4?.visibility = View.VISIBLE
            statusIndicator?.let { ViewCompat.setBackgroundTintList(it, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.order_recieved))) }
        }
    }

    private fun notReceivedSetup(context: Context,  order: Order, listener: OrderNotificationsListener, state: String?) {
        action_1?.visibility = View.GONE
        action_2?.visibility = View.GONE
        extraActions?.visibility = View.GONE
        separator4?.visibility = View.GONE
        buttonActionLayout?.visibility = View.VISIBLE
        // state is the first history entry's state, compared ignoring case. "no_recibida_aun" on
        // an unrated order shows the delivered and evaluate buttons; on a rated order the whole
        // button layout is hidden; any other state shows only the delivered button.
        if (state.equals("NO_RECIBIDA_AUN", true)){
            if (order.rate.isNullOrBlank()) {
                action_1?.apply {
                    text = context.resources.getString(R.string.orders_delivered_button)
                    visibility = View.VISIBLE
                    setOnClickListener {
                        listener.receiveOrder(order)
                    }
                }
                action_2?.apply {
                    visibility = View.VISIBLE
                    text = context.resources.getString(R.string.orders_evaluate_button)
                    setOnClickListener {
                        // Evaluation runs only when the context is a MainActivity; the smart cast
                        // lets it be passed as one. With any other context the tap does nothing.
                        // After launching, the button hides itself until the row is bound again.
                        if (context is MainActivity) {
                            val feedbackIntent = Intent(context, OrderFeedbackActivity::class.java)
                            feedbackIntent.putExtra("increment_id", order.increment_id)
                            feedbackIntent.putExtra("entity_id", order.entity_id)
                            feedbackIntent.putExtra("isFromOrderOnWay", false)
                            feedbackIntent.putExtra("order_created", order.created_at)
                            UIUtility.startSubActivity(context, feedbackIntent)
                            visibility = View.GONE
                        }
                    }
                }
            } else {
                buttonActionLayout?.visibility = View.GONE
            }
        } else {
            // In this branch action_2 stays GONE from the start of this function, so only the
            // delivered button is offered.
            action_1?.apply {
                visibility = View.VISIBLE
                text = context.resources.getString(R.string.orders_delivered_button)
                setOnClickListener {
                    listener.receiveOrder(order)
                }
            }
        }

        // Every not-received case uses the canceled colour for the status indicator.
        statusIndicator?.let { ViewCompat.setBackgroundTintList(it, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.order_canceled))) }
    }

    /**
     * action_1 opens feedback, and action_2, labelled "not received", reports the order not
     * received, which then opens the order chat. The context must be an Activity, or the cast
     * throws when action_1 is tapped.
     */
    private fun deliveredSetup(context: Context, order: Order, listener: OrderNotificationsListener) {
        action_1?.visibility = View.VISIBLE
        action_2?.visibility = View.VISIBLE
        cancelButton?.visibility = View.GONE
        action_1?.text = context.resources.getText(R.string.orders_evaluate_button)
        action_2?.text = context.resources.getText(R.string.order_not_received)
        action_1?.setOnClickListener {
            val feedbackIntent = Intent(context, OrderFeedbackActivity::class.java)
            feedbackIntent.putExtra("increment_id", order.increment_id)
            feedbackIntent.putExtra("entity_id", order.entity_id)
            feedbackIntent.putExtra("isFromOrderOnWay", false)
            feedbackIntent.putExtra("order_created", order.created_at)
            UIUtility.startSubActivity(context as Activity, feedbackIntent)
        }
        action_2?.setOnClickListener {
            listener.notReceiveOrder(order)
        }

        statusIndicator?.let { ViewCompat.setBackgroundTintList(it, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.order_recieved))) }
    }

    private fun rejectedSetup(context: Context, order: Order) {
        action_1?.visibility = View.GONE
        // Baseball orders get no change-store action: action_2, the separator and the change-store
        // button are all hidden.
        action_2?.visibility = if (order.isBaseball) View.GONE else View.VISIBLE
        val separatorVisibility = if (order.isBaseball) View.GONE else View.VISIBLE
        buttonSeparator?.visibility = separatorVisibility
        changeStoreButton?.visibility = separatorVisibility
        extraActions?.visibility = View.VISIBLE
        buttonActionLayout?.visibility = View.GONE
        // This replaces the chat listener set in bindElement and starts the same
        // ChangeStoreActivity intent as changeStore, so it also needs an Activity context.
        action_2?.setOnClickListener {
            val changeStoreIntent = Intent(context, ChangeStoreActivity::class.java)
            changeStoreIntent.putExtra("order", order)
            UIUtility.startSubActivity(context as Activity, changeStoreIntent)
        }

        statusIndicator?.let { ViewCompat.setBackgroundTintList(it, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.order_not_available))) }
    }

    private fun canceledSetup(context: Context) {
        extraActions?.visibility = View.GONE
        action_1?.visibility = View.GONE
        action_2?.visibility = View.GONE
        buttonActionLayout?.visibility = View.GONE
        separator4?.visibility = View.GONE

        statusIndicator?.let { ViewCompat.setBackgroundTintList(it, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.order_canceled))) }
    }

    private fun receivedSetup(context: Context, listener: OrderNotificationsListener, order: Order) {
        // A non-blank rate hides the whole button layout. With no rating, only action_1 shows,
        // labelled for evaluation.
        buttonActionLayout?.visibility = if (order.rate.isNullOrBlank()) View.VISIBLE else View.GONE
        extraActions?.visibility = View.GONE
        // Both of these fields hold the same separator4 view.
        extraActionsSeparator?.visibility = View.GONE
        separator4?.visibility = View.GONE
        if (order.rate.isNullOrBlank()) {
            action_2?.visibility = View.GONE
            action_1?.apply {
                visibility = View.VISIBLE
                setText(R.string.orders_evaluate_button)
                setOnClickListener {
                    // Rating goes through the listener here, whereas deliveredSetup starts
                    // OrderFeedbackActivity itself.
                    listener.rateOrder(order)
                }
            }
        }
        statusIndicator?.let { ViewCompat.setBackgroundTintList(it, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.order_recieved))) }
    }

    private fun dispatchedSetup(context: Context) {
        // Dispatched orders show no action buttons and use the received tint.
        buttonActionLayout?.visibility = View.GONE
        extraActions?.visibility = View.GONE
        separator4?.visibility = View.GONE
        statusIndicator?.let { ViewCompat.setBackgroundTintList(it, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.order_recieved))) }
    }


    private fun defaultSetup(context: Context) {
        // Any status the when does not list shows no buttons and uses the not-available tint.
        buttonActionLayout?.visibility = View.GONE
        statusIndicator?.let { ViewCompat.setBackgroundTintList(it, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.order_not_available))) }
    }

    private fun changeStore(context: Context, order: Order) {
        val changeStoreIntent = Intent(context, ChangeStoreActivity::class.java)
        changeStoreIntent.putExtra("order", order)
        // The order goes to the change-store screen as the "order" extra; a context that is not an
        // Activity makes this cast throw.
        UIUtility.startSubActivity(context as Activity, changeStoreIntent)
    }

    private fun cancelOrder(order: Order, listener: ModalShowable) {
        // Cancelling is left to the modal owner; this row only asks for the modal for this order.
        listener.showCancelOrderModal(order)
    }

    /**
     * The status is upper-cased before matching, so "canceled" and "CANCELED" both count as
     * closed, while "pending" or "orden_despachada" do not.
     */
    private fun isOrderClosed (order: Order) : Boolean = when(order.status.toUpperCase()) {
        "CANCELADA_CLIENTE",
        "ORDEN_RECIBIDA",
        "NO_RECIBIDA_AUN",
        "CANCELED"          -> true
        else                -> false
    }

}
