/*
 * Shows one order's details and the actions allowed for its current status. onCreate reads launch
 * data from the router and asks the presenter to load the order. The presenter answers through
 * setupOrderUI, which runs setUp, then setupVisual, then loadStatus, and loadStatus picks a button
 * layout from the first visible status-history entry. Every step reads and writes the shared
 * currentOrder. A local broadcast for the same order, onResume and the change-store button each
 * start a reload through refreshUI, and onResume also applies the delivered or hidden layout
 * straight away.
 */
package net.norlario.colmapp.clean.features.orderdetails

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_order__detail__follow.*

import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.OrderProductAdapter
import net.norlario.colmapp.clean.base.Constants
import net.norlario.colmapp.clean.base.UserBaseActivity
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuEvent
import net.norlario.colmapp.clean.features.changestore.ChangeStoreActivity
import net.norlario.colmapp.clean.features.dialog.CancelOrderModalFragment
import net.norlario.colmapp.clean.features.orderfeedback.OrderFeedbackActivity
import net.norlario.colmapp.clean.features.orders.CancelQuestionAdapter
import net.norlario.colmapp.clean.features.orders.OrderNotificationsListener
import net.norlario.colmapp.clean.features.orders.OrdersContract
import net.norlario.colmapp.clean.features.orders.OrdersRouter
import net.norlario.colmapp.clean.usecases.order.OrderBroadcastSender
import net.norlario.colmapp.clean.usecases.settings.SettingsInteractor
import net.norlario.colmapp.clean.usecases.uihelpers.ErrorMessagesUIHelper
import net.norlario.colmapp.clean.utils.logging.EventLogger
import net.norlario.colmapp.clean.utils.logging.EventLoggerImpl
import net.norlario.colmapp.model.entities.FeedbackQuestion
import net.norlario.colmapp.model.entities.Order
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.presenter.OrderPresenter
import net.norlario.colmapp.utils.Callback
import net.norlario.colmapp.utils.ColmappPreferences
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.benefits.BenefitShoppingCartUIUtility
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility
import net.norlario.colmapp.utils.date.DateUtility
import net.norlario.colmapp.utils.orders.OrdersUtility
import net.norlario.colmapp.utils.setHtmlText
import net.norlario.colmapp.utils.user.UserUtility

/**
 * Implements OrderDetailsContract.View: the presenter calls back into setupOrderUI, the
 * loading-dialog methods, showAlert and the navigation methods, while user actions here call into
 * the presenter.
 */
class OrderDetailsActivity : UserBaseActivity(), OrderDetailsContract.View {

    /**
     * Created and attached in onCreate and detached in onDestroy; every call goes through ?., so a
     * null presenter skips the call quietly.
     */
    private var presenter: OrderDetailsContract.Presenter<OrderDetailsContract.View>? = null

    /**
     * The order that every layout method reads. The router sets it in onCreate, setupOrderUI sets
     * it when the presenter delivers a loaded order, and updateOrderValue sets it from the
     * OrdersUtility lookup.
     */
    private var currentOrder: Order? = null
    private var detailingOrderId: String? = null
    /**
     * Built while the activity is constructed, with this activity as its argument; used both for
     * reading launch values and for navigation.
     */
    private var router: OrdersContract.Router? = OrdersRouter(this)
    /**
     * Assigned in setupDialog; before that, showLoadingDialog and hideLoadingDialog do nothing
     * because of ?.
     */
    private var dialog: ProgressDialog? = null
    private var topic: String? = ""
    /**
     * Read once in setUp and then cleared, so the notification-driven reload runs only on the
     * first setUp.
     */
    private var fromNotification = false
    private var isFeedback = false
    private var status: String? = null
    /**
     * Decides whether onCreate and refreshUI call the benefit loader or the regular order loader.
     */
    private var isBenefit = false
    private var eventLogger: EventLogger? = null
    private var eventSession: EventSession? = null
    private var statusChangeBroadcastReceiver: BroadcastReceiver? = null

    /**
     * Set only by onActivityResult after the feedback screen returns RESULT_OK; the back button
     * then passes RESULT_OK on to this activity's caller.
     */
    private var userDidSendFeedback = false


    /**
     * The dialog can't be cancelled by the user, so it stays up until hideLoadingDialog dismisses
     * it.
     */
    private fun setupDialog() {
        dialog = ProgressDialog(this).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setMessage(getString(R.string.loading_dialog_label))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order__detail__follow)

        setupViewBinds()
        // The presenter gets an OrderBroadcastSender built with this activity. It is attached
        // before any load call, so it can call back into this view.
        OrderDetailsPresenter(with(this) {
            OrderBroadcastSender(this)
        }).also {
            presenter = it
            it.attach(this)
        }

        eventLogger = EventLoggerImpl(this)

        toolbarTitle?.text = "Detalles del pedido"

        action1?.visibility = View.GONE
        action2?.visibility = View.GONE

        val orderId = router?.getOrderId()
        fromNotification = router?.isFromNotification() ?: false
        isFeedback = router?.isFromFeedback() ?: false
        status = router?.getOrderStatus()
        topic = router?.getTopic()
        isBenefit = router?.isBenefit() ?: false

        eventSession = router?.getEventSession()

        setupDialog()

        // At this point currentOrder is still null, so the chat button is made visible. setUp
        // calls setupEvents again once an order has arrived.
        setupEvents()

        // A load starts only when the router supplies an order. Benefit orders load without a
        // connectivity check, while other orders need internet or show the no-internet message.
        // The screen is filled only when the presenter calls setupOrderUI.
        currentOrder = router?.getOrder()?.also { order ->
            if (isBenefit) {
                presenter?.loadBenefitOrderDetail(order.entity_id)
            } else if (ErrorMessagesUIHelper.isInternetAvailable(this)) {
                presenter?.loadOrderDetails(order.entity_id)
            } else {
                ErrorMessagesUIHelper.showNoInternetMessage(this)
            }
        }

        // Reloads only when the broadcast's OrderID is non-empty and equals currentOrder's
        // entity_id; this path always calls loadOrderDetails, never the benefit loader.
        statusChangeBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val orderId = intent.getStringExtra("OrderID")
                if (!orderId.isNullOrEmpty() && orderId == currentOrder?.entity_id) {
                    presenter?.loadOrderDetails(orderId)
                }
            }
        }
        // LocalBroadcastManager delivers only in-process broadcasts. The receiver is removed in
        // onDestroy, whose !! relies on this assignment having run.
        LocalBroadcastManager.getInstance(this).registerReceiver(statusChangeBroadcastReceiver!!, IntentFilter(ColmappPreferences.ORDER_STATUS_CHANGED.property))
    }


    /**
     * If the order has a chat preview, its URL opens the chat, and a preview without a URL does
     * nothing. With no preview, the presenter is asked to create a chat from increment_id.
     */
    override fun goToChat(order: Order) {
        if (order.chatPreview != null) {
            order.chatPreview?.url?.let { url ->
                router?.goToOrderChat(url)
            }
        } else {
            order.increment_id?.let { orderId ->
                presenter?.createNewChat(orderId)
            }
        }
    }

    /**
     * Runs after each order delivery. A notification launch forces one updateOrderValue and then
     * clears the flag. An order marked isNeedRefresh is fetched again instead of drawn, and the
     * fetch callback calls setUp again, so drawing happens once the reloaded order no longer needs
     * a refresh.
     */
    private fun setUp() {
        detailingOrderId = currentOrder?.increment_id

        if (fromNotification) {
            updateOrderValue(
                currentOrder?.entity_id ?: "",
                currentOrder?.isBenefit ?: false
            )
            fromNotification = false
        }

        if (currentOrder?.isNeedRefresh == true) {
            updateOrderValue(
                currentOrder?.entity_id ?: "",
                currentOrder?.isBenefit ?: false
            )

            detailingOrderId = currentOrder?.increment_id
        } else {
            // The detailing order in OrdersUtility is cleared before drawing, and the click
            // handlers and the whole visual state are rebuilt from currentOrder.
            OrdersUtility.setDetailingOrder(null)
            setupEvents()
            setupVisual()
            updatedEvents()
        }
    }

    /**
     * Benefit orders return without doing anything. For other orders, OrderPresenter fetches by
     * id. Only a non-null response containing a "success" key causes the order to be read back
     * through OrdersUtility; any other response changes nothing.
     */
    private fun updateOrderValue(currentOrderID: String, isBenefit: Boolean) {

        if (!isBenefit) {
            OrderPresenter.getOrderDetailsWithID(
                this,
                currentOrderID,
                true,
                object : Callback {
                    override fun execute(response: MutableMap<String, Any>?) {
                        if (response != null && response.containsKey("success")) {
                            // The lookup result replaces currentOrder as returned, even if
                            // OrdersUtility has no order for this id.
                            currentOrder = OrdersUtility.getOrderById(currentOrderID)
                            OrdersUtility.setDetailingOrder(currentOrder)
                            updatedEvents()
                            loadStatus()
                            setUp()
                        }
                    }
                }
            )
        }
    }


    /**
     * Builds the not-received questionnaire dialog. setResponsebyId fills the order's response
     * from the two cached question lists, and the adapter shows and edits them. The !! on the
     * adapter line requires currentOrder to be non-null when this is called.
     */
    fun notReceiveOrder() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.modal_cancel_order_review)

        val okButton = dialog.findViewById<Button>(R.id.okbutton)
        val cancelButton = dialog.findViewById<Button>(R.id.cancelbutton)

        currentOrder?.setResponsebyId(
            UserUtility.getFeedbackQuestions(),
            UserUtility.getFeedbackNotReceivedQuestions()
        )

        val recyclerView = dialog
            .findViewById<RecyclerView>(R.id.CancelQuestrecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        val adapter =
            CancelQuestionAdapter(this, currentOrder!!.response, currentOrder!!.increment_id)
        recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
        // The OK button sends the answers as the adapter holds them when it is tapped, then closes
        // the dialog; Cancel only closes it.
        okButton.setOnClickListener {
            if (currentOrder != null) {
                presenter?.notReceiveOrderWithFeedBack(currentOrder!!, adapter.questions)
            }
            dialog.dismiss()
        }
        cancelButton.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * The modal lists the questions held in memory: they are fetched first, as the orders tab does
     * before its modal.
     */
    private fun cancelRateOrder() {
        // Does nothing without an order. The fetched value is ignored (_) because the modal reads
        // the questions from memory. doFinally hides the loading dialog after both success and
        // error, and an error shows a try-again alert instead of the modal.
        currentOrder?.let {
            showLoadingDialog()
            SettingsInteractor().fetchFeedbackQuestions()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { hideLoadingDialog() }
                .subscribe({ _ -> showCancelOrderModal(it) }, { e ->
                    e.printStackTrace()
                    showAlert(
                        getString(R.string.alert_label_information),
                        getString(R.string.alert_label_error_try_again)
                    )
                })
        }
    }

    /**
     * Of the listener callbacks, only cancelOrderWithFeedBack acts. It passes currentOrder, not
     * the order argument it receives, along with the chosen questions, to the presenter; the other
     * callbacks leave the modal's actions without effect here.
     */
    private fun showCancelOrderModal(order: Order) {
        val modal = CancelOrderModalFragment.newInstance(
            "¿Estás seguro que quieres cambiar la dirección de entrega?",
            "Ok",
            order
        )

        modal.modalListener = object : OrderNotificationsListener {
            override fun callStoreNumber(phoneNumber: String) {

            }
            override fun goToCreditCardSelectionForRePayment(order: Order) {
                TODO("not implemented")
            }

            override fun goToOrderChat(order: Order) {

            }

            override fun rateOrder(order: Order) {

            }

            override fun cancelOrderWithFeedBack(
                order: Order,
                feedbackQuestions: List<FeedbackQuestion>
            ) {
                presenter?.cancelOrderWithFeedBack(currentOrder!!, feedbackQuestions)
            }

            override fun repurchase(order: Order) {

            }

            override fun notReceiveOrder(order: Order) {

            }

            override fun receiveOrder(order: Order) {

            }

        }

        // The fragment tag names the modal within supportFragmentManager.
        modal.show(supportFragmentManager, "generic_modal_fragment")

    }

    /**
     * The change-store label depends on whether the session event is HomeMenuEvent.Channel. A
     * click starts the change-store screen and then calls refreshUI at once, without waiting for a
     * result. The cancel button logs the cancellation when it is tapped, before the user confirms
     * anything in the modal.
     */
    private fun updatedEvents() {
        changeStoreBtn?.let { textView ->
            textView.setText(if (eventSession?.event == HomeMenuEvent.Channel) R.string.orders_new_change_generic_button else R.string.orders_new_change_store_button)
        }
        changeStoreBtn?.setOnClickListener {
            currentOrder?.let { order ->
                router?.goToChangeStore(order)
                refreshUI()
            }
        }
        cancelBtn.setText(R.string.orders_new_cancel_button)
        cancelBtn.setOnClickListener {
            cancelRateOrder()
            LogEventUtility.logOrderCancelled(currentOrder)
        }
    }

    /**
     * Listeners are set again on every call, so each call replaces the earlier handlers and never
     * stacks them.
     */
    private fun setupEvents() {

        backButton?.setOnClickListener {
            if (userDidSendFeedback) {
                setResult(Activity.RESULT_OK)

            }
            onBackPressed()
        }

        callStore.setOnClickListener {
            // A missing phone number becomes an empty string, which callNumber turns into a bare
            // "tel:" URI.
            callNumber(currentOrder?.colmado_phone ?: "")
            LogEventUtility.logContactStore(currentOrder)
        }

        repurchaseButton?.setOnClickListener {
            presenter?.repurchase(currentOrder)
        }


        // Closed orders (see isOrderClosed) hide the chat button. A null order makes the let yield
        // null, which isn't true, so the button stays visible.
        chatButtonLayout?.let { layout ->
            layout.visibility =
                if (currentOrder?.let { isOrderClosed(it) } == true) View.GONE else View.VISIBLE
        }
        chatButtonLayout?.setOnClickListener {
            showChat()
        }
    }

    /**
     * Follows the same rule as goToChat, applied to currentOrder: the preview URL if present,
     * otherwise a new chat for increment_id.
     */
    private fun showChat() {

        if (currentOrder?.chatPreview != null) {
            currentOrder?.let { order ->
                order.chatPreview?.url?.let { url ->
                    router?.goToOrderChat(url)
                }
            }
        } else {
            currentOrder?.let { order ->
                order.increment_id?.let { orderId ->
                    presenter?.createNewChat(orderId)
                }
            }
        }
    }

    /**
     * ACTION_CALL needs CALL_PHONE. Without it, permission is requested with code 1 and the method
     * returns, so that tap places no call and a later tap after granting does.
     */
    private fun callNumber(number: String) {
        val intent = Intent(Intent.ACTION_CALL)
        intent.data = Uri.parse("tel:$number")

        if (ActivityCompat.checkSelfPermission(
                this,
                android.Manifest.permission.CALL_PHONE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(android.Manifest.permission.CALL_PHONE),
                1
            )
            return
        }

        startActivity(intent)
    }

    private fun setupVisual() {
        var couponAmount = currentOrder?.discount_amount ?: ""
        if (couponAmount.isNotEmpty()) {
            findViewById<ImageView>(R.id.couponIcon).visibility = View.VISIBLE
            findViewById<TextView>(R.id.couponText).visibility = View.VISIBLE
            findViewById<TextView>(R.id.couponValue).visibility = View.VISIBLE

            findViewById<TextView>(R.id.couponValue).text =
                "- " + ShoppingCartUIUtility.getPriceFormatted(this, couponAmount.toDouble())
        } else {
            findViewById<ImageView>(R.id.couponIcon).visibility = View.GONE
            findViewById<TextView>(R.id.couponText).visibility = View.GONE
            findViewById<TextView>(R.id.couponValue).visibility = View.GONE
        }
        // Chooses between the check-in and delivery labels; the benefit branch below overwrites
        // this label.
        findViewById<TextView>(R.id.deliverytext)?.let { deliverytext ->
            deliverytext.setText(
                if (currentOrder?.checkin == true)
                    R.string.orders_type_checkin else R.string.orders_type_delivery
            )
        }
        val products = currentOrder?.products ?: listOf()
        val adapter = OrderProductAdapter(
            products,
            R.layout.order_product_item_list,
            currentOrder?.isBenefit ?: false
        )

        // A new adapter is built from the order's products, or from an empty list when there are
        // none. The status list only gets its layout manager here; loadStatus gives it its
        // adapter.
        findViewById<RecyclerView>(R.id.productsRecyclerView)?.let {
            it.adapter = adapter
            it.setHasFixedSize(true)
            it.layoutManager = LinearLayoutManager(this)
        }

        findViewById<RecyclerView>(R.id.StatusRecycleView)?.let {
            it.layoutManager = LinearLayoutManager(this)
        }

        // The payment section checks in a fixed order: benefit (points) first, then card, then
        // cash. A benefit order never shows card details, even if isPaymentMethodIsCard is set.
        if (currentOrder?.isBenefit == true) {
            findViewById<TextView>(R.id.textMetodoPago)?.text =
                resources.getString(R.string.shopping_cart_payment_method_points)
            findViewById<TextView>(R.id.deliverytext)?.setText(R.string.orders_type_benefit)
            findViewById<AppCompatImageView>(R.id.paymentIcon)?.setImageResource(R.drawable.ic_points)
            findViewById<TextView>(R.id.textChangeFor)?.visibility = View.INVISIBLE
            findViewById<TextView>(R.id.textChangeForValue)?.visibility = View.INVISIBLE
            findViewById<RelativeLayout>(R.id.creditCardDetailsContainer)?.visibility =
                View.GONE
        } else if (currentOrder?.isPaymentMethodIsCard == true) {
            findViewById<TextView>(R.id.textMetodoPago)?.text =
                resources.getString(R.string.shopping_cart_payment_method_credit_card)
            findViewById<AppCompatImageView>(R.id.paymentIcon)?.setImageResource(R.drawable.ic_credit_card)
            findViewById<TextView>(R.id.textChangeFor)?.visibility = View.INVISIBLE
            findViewById<TextView>(R.id.textChangeForValue)?.visibility = View.INVISIBLE
            findViewById<RelativeLayout>(R.id.creditCardDetailsContainer)?.visibility =
                View.VISIBLE

            val creditCardInfo = currentOrder?.creditCardInfo

            findViewById<TextView>(R.id.creditCardOwnerText)?.text = creditCardInfo?.cardOwner
            findViewById<TextView>(R.id.creditCardExpDateText)?.text =
                DateUtility.getExpirationDateFormat(creditCardInfo?.expiration)
            findViewById<TextView>(R.id.creditCardLastFourNumbersText)?.text =
                creditCardInfo?.lastFour.toString()

            // The brand must match "MasterCard" or "Visa" exactly, case included; any other value,
            // or null, gets the generic card icon.
            if (creditCardInfo?.brand == "MasterCard") {
                findViewById<AppCompatImageView>(R.id.creditCardBrandIcon)?.setImageResource(R.drawable.master_card)
            } else if (creditCardInfo?.brand == "Visa") {
                findViewById<AppCompatImageView>(R.id.creditCardBrandIcon)?.setImageResource(R.drawable.visa_card)
            } else {
                findViewById<AppCompatImageView>(R.id.creditCardBrandIcon)?.setImageResource(R.drawable.ic_credit_card)
            }
        } else {
            findViewById<TextView>(R.id.textMetodoPago)?.text =
                resources.getString(R.string.shopping_cart_payment_method_cash)
            findViewById<AppCompatImageView>(R.id.paymentIcon)?.setImageResource(R.drawable.ic_money_bill)

            // With no change amount, both change views become invisible. A non-blank amount that
            // isn't a number is shown as formatted 0.0. This branch never sets visibility, so
            // those views keep whatever the layout or an earlier pass set.
            if (currentOrder?.cambio_para.isNullOrBlank()) {
                findViewById<TextView>(R.id.textChangeFor)?.visibility = View.INVISIBLE
                findViewById<TextView>(R.id.textChangeForValue)?.visibility = View.INVISIBLE
            } else {
                findViewById<TextView>(R.id.textChangeForValue)?.text =
                    ShoppingCartUIUtility.getPriceFormatted(
                        this,
                        currentOrder?.cambio_para?.toDoubleOrNull() ?: 0.0
                    )
            }

            findViewById<RelativeLayout>(R.id.creditCardDetailsContainer)?.visibility =
                View.GONE
        }

        findViewById<TextView>(R.id.colmadoTitle)?.text =
            currentOrder?.eventInfo?.name

        // A missing creation time is passed as 0. The pattern uses hh and a, a 12-hour clock with
        // an AM/PM marker.
        val date = DateUtility.getDate(currentOrder?.created_at_unix ?: 0)
        findViewById<TextView>(R.id.orderDateText)?.text =
            DateUtility.getDateFormatted(date, "yyyy-MM-dd hh:mm a")
        findViewById<TextView>(R.id.addressTextView).text = currentOrder?.order_address
        findViewById<TextView>(R.id.orderIdText)?.text = "Orden #${currentOrder?.increment_id}"

        // Benefit orders show only grand_total in benefit formatting. Other orders show subtotal =
        // grand_total + coupon and total = grand_total + shipping. For example, grand_total "100",
        // coupon "20" and shipping 15.0 give a subtotal of 120 and a total of 115, and values that
        // aren't numbers count as 0.0.
        if (currentOrder?.isBenefit == true) {

            findViewById<TextView>(R.id.montoOrdenText)?.let {
                it.text = BenefitShoppingCartUIUtility.getPriceFormatted(
                    this,
                    currentOrder?.grand_total?.toDoubleOrNull() ?: 0.0
                )
            }

        } else {
            findViewById<TextView>(R.id.deliveryValue).text =
                ShoppingCartUIUtility.getPriceFormatted(this, currentOrder?.shippingAmount ?: 0.0)

            findViewById<TextView>(R.id.subTotalValue).text = ShoppingCartUIUtility.getPriceFormatted(
                this,
                ((currentOrder?.grand_total?.toDoubleOrNull() ?: 0.0) + (couponAmount.toDoubleOrNull() ?: 0.0))
            )

            findViewById<TextView>(R.id.montoOrdenText)?.let {
                it.text = ShoppingCartUIUtility.getPriceFormatted(
                    this,
                    (currentOrder?.grand_total?.toDoubleOrNull() ?: 0.0) + (currentOrder?.shippingAmount ?: 0.0)
                )
            }
        }

        // Runs only when the order has disclaimer messages; otherwise these three text views keep
        // their current visibility. Each shown message is rendered as HTML through setHtmlText.
        currentOrder?.disclaimerMessages?.let { messages ->
            when {
                !messages.creditCardNotCharged.isNullOrEmpty() -> {
                    findViewById<TextView>(R.id.textCancelOrderTcMessage)?.let {
                        it.setHtmlText(messages.creditCardNotCharged)
                    }

                    findViewById<TextView>(R.id.textCancelOrderTcMessage)?.visibility = View.VISIBLE
                }

                else -> {
                    findViewById<TextView>(R.id.textCancelOrderTcMessage)?.let {
                        it.visibility = View.GONE
                    }

                    // The charged message is only considered when there is no not-charged message
                    when {
                        !messages.orderSuccessfullyCharged.isNullOrEmpty() -> {
                            findViewById<TextView>(R.id.textOrderSuccessfullyChargedMessage)?.let {
                                it.setHtmlText(messages.orderSuccessfullyCharged)
                            }

                            findViewById<TextView>(R.id.textOrderSuccessfullyChargedMessage)?.visibility =
                                View.VISIBLE
                        }

                        else -> {
                            findViewById<TextView>(R.id.textOrderSuccessfullyChargedMessage)?.let {
                                it.visibility = View.GONE
                            }
                        }
                    }
                }
            }

            when {
                // The payment-failed message is decided on its own, whatever the two messages
                // above show.
                !messages.creditCardPaymentFailed.isNullOrEmpty() -> {
                    findViewById<TextView>(R.id.textTcPaymentFailMessage)?.let {
                        it.setHtmlText(messages.creditCardPaymentFailed)
                    }

                    findViewById<TextView>(R.id.textTcPaymentFailMessage)?.visibility =
                        View.VISIBLE
                }

                else -> {
                    findViewById<TextView>(R.id.textTcPaymentFailMessage)?.let {
                        it.visibility = View.GONE
                    }
                }
            }
        }

        // This label is set from OrderStatus here, and loadStatus, called next, overwrites it.
        findViewById<TextView>(R.id.currentStatus)?.let { textView ->
            textView.text = OrdersUtility.OrderStatus.getOrderStatus(currentOrder).label
        }

        loadStatus()

    }

    /**
     * Builds a fresh adapter for the given list and attaches it, replacing the products adapter
     * that setupVisual set.
     */
    private fun loadProduct(productList: List<Product>) {
        val adapter = OrderProductAdapter(
            productList,
            R.layout.order_product_item_list,
            currentOrder?.isBenefit == true
        )

        findViewById<RecyclerView>(R.id.productsRecyclerView)?.let { recyclerView ->
            recyclerView.adapter = adapter
        }

        adapter.notifyDataSetChanged()
    }

    /**
     * Visible history entries are those whose is_visible is exactly "1". The first of these
     * supplies the status date and decides the button layout. A later check for delivered, unrated
     * orders runs afterwards and can replace that layout.
     */
    private fun loadStatus() {

        val activeStatus =
            currentOrder?.statusHistory?.filter { history -> history.is_visible == "1" }

        // A benefit order with a status shows that status text as is and skips the date and the
        // status list. Every other order gets the computed status, the date of the first visible
        // entry and a new status adapter.
        if (currentOrder?.isBenefit == true && currentOrder?.status != null) {
            findViewById<TextView>(R.id.currentStatus)?.let {
                it.text = currentOrder?.status
            }
        } else {
            findViewById<TextView>(R.id.currentStatus)?.let {
                it.text = OrdersUtility.getCurrentStatus(currentOrder)
            }

            activeStatus?.let {
                if (it.isNotEmpty()) {
                    val date =
                        DateUtility.getDate(activeStatus[0].created_at_unix)
                    findViewById<TextView>(R.id.currentStatusDate)?.let {
                        it.text = DateUtility.getDateFormatted(date, "yyyy-MM-dd hh:mm a")
                    }
                }
            }

            currentOrder?.let { order ->

                val recyclerView =
                    findViewById<RecyclerView>(R.id.StatusRecycleView)
                // The adapter also gets the RecyclerView reference, which is null if the layout
                // has no such view.
                val adapter = OrderStatusAdapter(order, recyclerView)

                findViewById<RecyclerView>(R.id.StatusRecycleView)?.let { recyclerView ->
                    recyclerView.adapter = adapter
                }

                adapter.notifyDataSetChanged()

            }

            findViewById<RecyclerView>(R.id.StatusRecycleView)?.visibility =
                View.VISIBLE
        }

        // Only these six statuses change the buttons. Any other status, or an empty visible
        // history, leaves the layout as the earlier steps set it.
        currentOrder?.let { order ->
            when (activeStatus?.firstOrNull()?.status) {
                "pending" -> setPendingOrderLayout(order)
                "orden_despachada" -> setDispatchedLayout()
                "orden_rechazada" -> setRejectedLayout(order)
                "canceled" -> setCanceledLayout(order)
                "orden_recibida" -> setReceivedLayout(order)
                "orden_no_recibida" -> setNotReceivedLayout(order)
            }
        }

        // This check uses the order's own status field, not the history. For example, an unrated
        // order with status "orden_entregada" gets the delivered layout even if a history case
        // above already set one.
        currentOrder?.let { order ->
            if (order.rate.isNullOrEmpty() && order.status == "orden_entregada") {
                setDeliveredLayout(order)
            }
        }

    }

    /**
     * Baseball orders never get the repurchase row made visible here, but this doesn't hide it
     * either.
     */
    private fun showReBuyLayout(order: Order) {

        if (!order.isBaseball) {
            findViewById<LinearLayout>(R.id.repurchaseLayout)?.visibility = View.VISIBLE
        }
    }

    private fun hideReBuyLayout() {
        findViewById<LinearLayout>(R.id.repurchaseLayout)?.visibility = View.GONE
    }

    /**
     * A delayed order keeps the button row hidden, and view12 copies the details container's
     * visibility (VISIBLE). An order that isn't delayed shows the row, the separator and the
     * container.
     */
    private fun setPendingOrderLayout(order: Order) {

        findViewById<LinearLayout>(R.id.buttonLayout).visibility = View.GONE

        if (order.delayed) {
            findViewById<LinearLayout>(R.id.detalleBtnContainer).visibility = View.VISIBLE
            findViewById<View>(R.id.view12).visibility =
                findViewById<LinearLayout>(R.id.detalleBtnContainer).visibility
        } else {
            findViewById<LinearLayout>(R.id.buttonLayout).visibility = View.VISIBLE
            findViewById<View>(R.id.view12).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.detalleBtnContainer).visibility = View.VISIBLE
        }
        // hideDeliveryLayout (onResume) hides the cancel; a pending order offers it again.
        findViewById<TextView>(R.id.cancelBtn).visibility = View.VISIBLE

        hideReBuyLayout()

    }

    /**
     * The sub-state comes from the first history entry's state, compared without case to
     * "no_recibida_aun". That case offers "delivered", plus "evaluate" for unrated orders, and
     * shows repurchase. Any other sub-state hides the details container, offers "delivered" only
     * for unrated orders and hides repurchase.
     */
    private fun setNotReceivedLayout(order: Order) {
        findViewById<LinearLayout>(R.id.buttonLayout).visibility = View.VISIBLE
        findViewById<Button>(R.id.action1)?.visibility = View.GONE
        findViewById<Button>(R.id.action2)?.visibility = View.GONE

        val status = order.statusHistory.firstOrNull()?.state?.toLowerCase() ?: ""
        if (status.equals("no_recibida_aun", true)) {
            findViewById<LinearLayout>(R.id.buttonLayout).visibility = View.VISIBLE
            findViewById<Button>(R.id.action1)?.let { button ->
                button.visibility = View.VISIBLE
                button.setText(getString(R.string.orders_delivered_button))
                button.setOnClickListener {
                    presenter?.receiveOrder(order)
                    LogEventUtility.logOrderReceived(order, button.context)
                }
            }
            // This if has no braces; its body is the whole let block that follows.
            if (order.rate.isNullOrBlank())
                findViewById<Button>(R.id.action2)?.let { button ->
                    button.visibility = View.VISIBLE
                    button.setText(button.context.resources.getString(R.string.orders_evaluate_button))
                    button.setOnClickListener {
                        goToOrderFeedBackActivity(order)
                        // The evaluate button hides itself after opening feedback, so this screen
                        // state can't send a second tap.
                        button.visibility = View.GONE
                    }
                }

            showReBuyLayout(order)

        } else {

            findViewById<Button>(R.id.action2)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.buttonLayout).visibility = View.VISIBLE

            findViewById<LinearLayout>(R.id.detalleBtnContainer).visibility = View.GONE
            findViewById<View>(R.id.view12).visibility = View.GONE
            if (order.rate.isNullOrBlank()) {
                findViewById<Button>(R.id.action1)?.let { button ->
                    button.visibility = View.VISIBLE
                    button.setText(button.context.resources.getString(R.string.orders_delivered_button))
                    button.setOnClickListener {
                        presenter?.receiveOrder(order)
                        LogEventUtility.logOrderReceived(order, button.context)
                    }
                }
            }
            hideReBuyLayout()
        }
    }

    /**
     * Used by onResume for rated orders and for orders whose state is "processing". It hides every
     * action, including cancel, but leaves view12 visible.
     */
    private fun hideDeliveryLayout() {
        findViewById<LinearLayout>(R.id.detalleBtnContainer).visibility = View.GONE
        findViewById<View>(R.id.view12).visibility = View.VISIBLE
        findViewById<Button>(R.id.action1)?.visibility = View.GONE
        findViewById<Button>(R.id.action2)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.buttonLayout).visibility = View.GONE
        findViewById<TextView>(R.id.cancelBtn).visibility = View.GONE
    }

    /**
     * Delivered layout: action1 opens feedback, action2 reports the order not received and opens
     * the order chat.
     */
    private fun setDeliveredLayout(order: Order) {
        findViewById<LinearLayout>(R.id.detalleBtnContainer).visibility = View.VISIBLE
        findViewById<View>(R.id.view12).visibility = View.GONE
        findViewById<Button>(R.id.action1)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.cancelBtn).visibility = View.GONE

        findViewById<Button>(R.id.action2)?.let {
            it.visibility = View.VISIBLE
            it.setText(getString(R.string.order_not_received))
            // The presenter records the order as not received, and then the chat opens by the same
            // rule as goToChat.
            it.setOnClickListener {
                presenter?.notReceiveOrder(order)
                goToChat(order)
            }
        }
        findViewById<Button>(R.id.action1)
            ?.setText(this@OrderDetailsActivity.getResources().getText(R.string.orders_evaluate_button))

        findViewById<Button>(R.id.action2)
            ?.setText(this@OrderDetailsActivity.getResources().getText(R.string.order_not_received))

        findViewById<LinearLayout>(R.id.buttonLayout).visibility = View.VISIBLE

        // Opens OrderFeedbackActivity with the order's ids and creation time. onActivityResult
        // sets userDidSendFeedback only for Constants.ORDER_FEEDBACK_REQUEST with RESULT_OK.
        findViewById<Button>(R.id.action1)?.setOnClickListener {
            val feedback = Intent(this, OrderFeedbackActivity::class.java)
            feedback.putExtra("increment_id", order.increment_id)
            feedback.putExtra("entity_id", order.entity_id)
            feedback.putExtra("isFromOrderOnWay", false)
            feedback.putExtra("order_created", order.created_at)
            UIUtility.startSubActivity(this, feedback)
        }

        hideReBuyLayout()
    }

    /**
     * Hides the change-store action and the button row. action2 is hidden but still gets a
     * change-store listener, which stays on it until another layout method replaces it.
     */
    private fun setRejectedLayout(order: Order) {
        findViewById<Button>(R.id.action2)?.visibility = View.GONE
        findViewById<View>(R.id.buttonSeparator)?.visibility = View.GONE
        findViewById<TextView>(R.id.changeStoreBtn)?.visibility = View.GONE
        findViewById<View>(R.id.view12).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.detalleBtnContainer).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.buttonLayout).visibility = View.GONE
        findViewById<Button>(R.id.action2)?.let { button ->
            button.setOnClickListener {
                val changeStore = Intent(this, ChangeStoreActivity::class.java)
                changeStore.putExtra("order", order)
                UIUtility.startSubActivity(this, changeStore)
            }
        }

        hideReBuyLayout()
    }

    /**
     * A cancelled order hides all actions except repurchase, which follows the baseball rule in
     * showReBuyLayout.
     */
    private fun setCanceledLayout(order: Order) {
        findViewById<LinearLayout>(R.id.detalleBtnContainer).visibility = View.GONE
        findViewById<LinearLayout>(R.id.buttonLayout).visibility = View.GONE
        findViewById<View>(R.id.view12).visibility = View.GONE

        showReBuyLayout(order)
    }

    /**
     * The button row and the evaluate action appear only while the order has no rating; repurchase
     * is offered either way.
     */
    private fun setReceivedLayout(order: Order) {

        findViewById<LinearLayout>(R.id.buttonLayout).visibility =
            if (order.rate.isNullOrBlank()) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.detalleBtnContainer).visibility = View.GONE
        findViewById<View>(R.id.view12).visibility = View.GONE

        if (order.rate.isNullOrBlank()) {
            findViewById<Button>(R.id.action2)?.visibility = View.GONE
            findViewById<Button>(R.id.action1)?.let { button ->
                button.visibility = View.VISIBLE
                button.setText(R.string.orders_evaluate_button)
                button.setOnClickListener {
                    goToOrderFeedBackActivity(order)
                }
            }
        }

        showReBuyLayout(order)
    }

    /**
     * Hides only the button row; every other view keeps its state from earlier passes.
     */
    private fun setDispatchedLayout() {
        findViewById<LinearLayout>(R.id.buttonLayout).visibility = View.GONE
    }

    /**
     * The presenter delivers each loaded order here; setUp then decides whether to fetch again or
     * draw.
     */
    override fun setupOrderUI(order: Order) {
        currentOrder = order
        setUp()
    }

    override fun showLoadingDialog() {
        dialog?.show()
    }

    override fun showAlert(title: String, message: String) {
        UIUtility.showAlertWithoutTheme(this, message, title)
    }

    override fun hideLoadingDialog() {
        dialog?.dismiss()
    }

    /**
     * The receiver is removed before the presenter is detached. The !! needs onCreate to have
     * reached the registration.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusChangeBroadcastReceiver!!)
        presenter?.detach()
        super.onDestroy()
    }

    /**
     * Uses currentOrder's entity_id when there is one and falls back to the router's id; if both
     * are null, nothing loads. Benefit launches use the benefit loader.
     */
    override fun refreshUI() {
        var orderId: String? = router?.getOrderId()
        currentOrder?.entity_id?.let {
            orderId = it
        }
        orderId?.let {
            if (isBenefit) {
                presenter?.loadBenefitOrderDetail(it)
            } else {
                presenter?.loadOrderDetails(it)
            }
        }
    }

    /**
     * Only a successful return from the feedback request marks feedback as sent; other results
     * leave the flag unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constants.ORDER_FEEDBACK_REQUEST && resultCode == RESULT_OK) {
            userDidSendFeedback = true
        }
    }

    override fun goToShoppingCart(eventSession: EventSession?) {
        router?.goToShoppingCart(eventSession)
    }

    override fun goToPreShoppingCart(eventSession: EventSession?) {
        router?.goToPreshoppingCart(eventSession)
    }

    override fun goToOrderFeedBackActivity(order: Order) {
        router?.goToOrderFeedBackActivity(order)
    }

    /**
     * refreshUI starts an asynchronous reload, so the layout below is applied to the order as it
     * stands now. Right after onCreate, this is a second load besides onCreate's own. An unrated
     * order whose state isn't "processing" gets the delivered layout; any other order has all
     * actions hidden until the next setupOrderUI redraws.
     */
    override fun onResume() {
        super.onResume()
        refreshUI()
        currentOrder?.let { order ->
            if (order.rate.isNullOrEmpty() && order.state != "processing") {
                setDeliveredLayout(order)
            } else {
                hideDeliveryLayout()
            }
        }
    }


    override fun goToChatOrder(url: String) {
        router?.goToOrderChat(url)
    }

    override fun showStoreNoAvailableMessage() {
        this.showAlert(
            this.getString(R.string.alert_label_information),
            this.getString(R.string.alert_label_not_available_stores))
    }

    /**
     * Status is upper-cased before the comparison, so the match ignores case. Only these four
     * statuses count as closed, and any other status leaves the chat button visible.
     */
    private fun isOrderClosed(order: Order): Boolean {
        return when (order.status.toUpperCase()) {
            "CANCELADA_CLIENTE",
            "ORDEN_RECIBIDA",
            "NO_RECIBIDA_AUN",
            "CANCELED"
            -> {
                true
            }

            else -> {
                false
            }
        }
    }
}
