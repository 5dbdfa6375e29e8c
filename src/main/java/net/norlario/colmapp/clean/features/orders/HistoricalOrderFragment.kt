/*
 * Shows the user's historical orders in a paged, swipe-refreshable list and passes each row action
 * (chat, cancel, repurchase, receive, rate, call store, re-payment) on to a presenter or a router.
 * onCreate builds the presenter and router, attaches this view, prepares the progress dialog and
 * registers the mark-as-read receiver. onCreateView then builds the adapter, the scroll listener,
 * swipe-to-refresh and the order-status receiver, and asks for the first page. The presenter
 * answers through the View overrides such as showOrders, feedbackQuestionsReceived and
 * goToChatOrder. The order field carries the chosen order between showCancelOrderModal and
 * feedbackQuestionsReceived, and shouldKeepLoadingList carries an empty result from showOrders to
 * the scroll listener.
 */
package net.norlario.colmapp.clean.features.orders

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.InflateException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.firebase.crashlytics.FirebaseCrashlytics

import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.EndlessRecyclerViewScrollListener
import net.norlario.colmapp.clean.base.BaseFragment
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.data.models.dialog.DialogMessage
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.features.dialog.CancelOrderModalFragment
import net.norlario.colmapp.clean.utils.logging.EventLogger
import net.norlario.colmapp.clean.utils.logging.EventLoggerImpl
import net.norlario.colmapp.model.entities.ChatPreview
import net.norlario.colmapp.model.entities.FeedbackQuestion
import net.norlario.colmapp.model.entities.Order
import net.norlario.colmapp.utils.ColmappPreferences
import net.norlario.colmapp.utils.LogEventUtility

/**
 * This fragment is the presenter's view, the listener handed to OrdersAdapter and the
 * modalListener of its CancelOrderModalFragment children, so row taps and modal answers all come
 * back through its overrides.
 */
class HistoricalOrderFragment : BaseFragment(),
    OrdersContract.View,
    OrderNotificationsListener, ModalShowable {

    /**
     * Created and attached in onCreate and detached in onDestroy; being lateinit, any use before
     * onCreate throws.
     */
    private lateinit var presenter: OrdersContract.Presenter<OrdersContract.View>
    private lateinit var router: OrdersContract.Router

    private var CURRENT_PAGE = 1

    /**
     * Set once in onCreate by setupLoadingDialog, so showLoadingDialog and hideLoadingDialog need
     * onCreate to have run.
     */
    private lateinit var progressDialog: ProgressDialog

    /**
     * Assigned only in onCreateView, inside the try, and showOrders and showNoOrders both need it
     * assigned.
     */
    private lateinit var noOrdersTextView: TextView

    private var historicalOrderList: RecyclerView? = null
    private var ordersAdapter: OrdersAdapter? = null
    /**
     * Holds the order from showCancelOrderModal until feedbackQuestionsReceived opens the modal,
     * whose order!! needs this set first.
     */
    private var order: Order? = null

    private var eventLogger: EventLogger? = null
    /**
     * Kept across onCreateView calls so the previous view can be taken off its old parent before a
     * new one is inflated.
     */
    private var rootView: View? = null


    private var swipeRefreshAction: SwipeRefreshLayout? = null

    /**
     * Gates paging by scroll; showOrders sets it to false when a load returns no orders.
     */
    private var shouldKeepLoadingList = true

    private var statusChangeBroadcastReceiver: BroadcastReceiver? = null

    private var markAsReadNotificationBroadcastReceiver: BroadcastReceiver? = null

    /**
     * Read from the router in onCreate, before onCreateView hands it to the adapter.
     */
    private var eventSession: EventSession? = null

    /**
     * The empty-text view is hidden before the list goes to the adapter, then shown again for an
     * empty list, which also stops further scroll loads.
     */
    override fun showOrders(orders: List<Order>) {
        toggleNoOrdersTextView(false)

        ordersAdapter?.setData(orders as MutableList<Order>)

        if(orders.isEmpty()){
            this.showNoOrders()
            shouldKeepLoadingList = false
        }

    }

    override fun showNoOrders() {
        toggleNoOrdersTextView(true)
    }

    /**
     * Neither back nor an outside touch cancels the dialog, so it stays up until hideLoadingDialog
     * dismisses it.
     */
    private fun setupLoadingDialog() {
        val dialog = ProgressDialog(activity)

        with(dialog) {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setMessage(getString(R.string.loading_dialog_label))
        }

        progressDialog = dialog
    }

    override fun showLoadingDialog() {
        progressDialog.show()
    }

    override fun hideLoadingDialog() {
        progressDialog.dismiss()
    }

    /**
     * The presenter is attached before setupNotificationSubscriber runs and before the event
     * session is read, which the adapter then receives in onCreateView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        eventLogger = context?.let { EventLoggerImpl(it) }
        presenter = OrdersPresenter()
        router = OrdersRouter(activity as Activity)
        presenter.attach(this)

        eventSession = router.getEventSession()

        setupLoadingDialog()
        presenter.setupNotificationSubscriber()
        setupMarkAsReadReceiver()
    }

    /**
     * The extras default to "" and 0 when missing. The receiver stays registered from onCreate
     * until onDestroy, so unread counts update even while the fragment is paused.
     */
    private fun setupMarkAsReadReceiver() {
        markAsReadNotificationBroadcastReceiver = object  : BroadcastReceiver(){
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == ColmappPreferences.MARK_AS_READ_NOTIFICATIONS.property) {

                    val channelUrl = intent?.getStringExtra("channelUrl") ?: ""
                    val messagesUnread = intent?.getIntExtra("messagesUnread", 0) ?: 0

                    ordersAdapter?.updateMessageCount(channelUrl, messagesUnread)

                }
            }
        }
        context?.let{
            LocalBroadcastManager.getInstance(it).registerReceiver((markAsReadNotificationBroadcastReceiver as BroadcastReceiver),
                IntentFilter(ColmappPreferences.MARK_AS_READ_NOTIFICATIONS.property))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The retained view is only detached here; a fresh view is still inflated below and
        // replaces it.
        if (rootView != null) {
            val parent = rootView!!.parent as ViewGroup?
            parent?.removeView(rootView)
        }
        try {
            rootView = inflater.inflate(R.layout.fragment_historical_orders, container, false)

            // Starts with an empty mutable list that showOrders fills.
            ordersAdapter = OrdersAdapter(
                activity as Context, this, OrdersAdapter.OrderTypeEnum.HISTORICAL_ORDER, mutableListOf(),
                this,
                eventSession
            )

            historicalOrderList = rootView?.findViewById<View>(R.id.historicalOrdersList) as RecyclerView

            // The same layout manager drives the list and the endless scroll listener, which reads
            // positions from it.
            val layoutManager = LinearLayoutManager(activity)
            historicalOrderList?.layoutManager = layoutManager
            historicalOrderList?.adapter = ordersAdapter

            val scrollListener =
                object : EndlessRecyclerViewScrollListener(layoutManager) {
                    // Worked example: with 12 non-benefit orders shown, (12 + 4) / 5 + 1 = 4; with
                    // 10, integer division gives 14 / 5 + 1 = 3.
                    override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                        // Extra pages are requested only while shouldKeepLoadingList is true, so
                        // scrolling stops calling the presenter after an empty page. The page asked
                        // for is the one after the orders shown (5 a page, the benefit orders come
                        // apart), as a list built again or reloaded may show more pages than this
                        // listener has asked for.
                        if (shouldKeepLoadingList)
                            loadHistoricalOrders((ordersAdapter!!.getOrders().count { !it.isBenefit } + 4) / 5 + 1)
                    }
                }
            historicalOrderList?.addOnScrollListener(scrollListener)

            swipeRefreshAction = rootView?.findViewById(R.id.swipeRefreshComponent)
            swipeRefreshAction?.setColorSchemeResources(R.color.colorAccent)
            // isRefreshing is cleared right after the request is made, not when the refreshed data
            // arrives.
            swipeRefreshAction?.setOnRefreshListener {
                presenter.refreshOrders()
                swipeRefreshAction?.isRefreshing = false
            }

            noOrdersTextView = rootView?.findViewById<View>(R.id.noOrdersTextView) as TextView

            // This receiver is only created here. It is registered in onResume and unregistered in
            // onPause, so one broadcast starts one load.
            statusChangeBroadcastReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // All three actions lead to the same full refresh; the null check skips it
                    // when the adapter was never built.
                    if (intent.action == ColmappPreferences.ORDER_ENABLE_NOT_RECEIVE.property
                        || intent.action == ColmappPreferences.ORDER_STATUS_CHANGED.property ||
                        intent.action == ColmappPreferences.ORDER_REPAID_SUCCESFULLY.property
                    ) {
                        if (ordersAdapter != null) {
                            presenter.refreshOrders()
                        }
                    }
                }
            }

        } catch (ie: InflateException) {
            ie.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(ie)
        }
        // Each new view asks for the first page again, with the extra true flag that the paged
        // overload leaves out.
        loadHistoricalOrders()
        LogEventUtility.logPageViewEvent(LogEventUtility.PageViewEvent.ORDER_HISTORY)
        return rootView
    }

    /**
     * Unregisters both receivers, then detaches the presenter. The status receiver may already be
     * off after onPause, and this unregisters it again.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (statusChangeBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(activity as Context)
                .unregisterReceiver(statusChangeBroadcastReceiver!!)
        }
        markAsReadNotificationBroadcastReceiver?.let {
            this@HistoricalOrderFragment.context?.let {
                LocalBroadcastManager.getInstance(it)
                    .unregisterReceiver(markAsReadNotificationBroadcastReceiver as BroadcastReceiver)
            }
        }
        presenter.detach()
    }

    override fun onPause() {
        statusChangeBroadcastReceiver?.let { LocalBroadcastManager.getInstance(activity as Context).unregisterReceiver(it) }
        super.onPause()
    }

    /**
     * The status receiver listens only between onResume and onPause. Every return to the screen
     * also refreshes the orders, with or without a broadcast.
     */
    override fun onResume() {
        if (statusChangeBroadcastReceiver != null) {
            val filter = IntentFilter()
            filter.addAction(ColmappPreferences.ORDER_STATUS_CHANGED.property)
            filter.addAction(ColmappPreferences.ORDER_ENABLE_NOT_RECEIVE.property)
            filter.addAction(ColmappPreferences.ORDER_REPAID_SUCCESFULLY.property)
            LocalBroadcastManager.getInstance(activity as Context)
                .registerReceiver(statusChangeBroadcastReceiver!!, filter)
        }
        presenter.refreshOrders()
        super.onResume()
    }

    /**
     * Called on view creation and when the fragment becomes visible; the overload below serves the
     * scroll listener with a default page size.
     */
    private fun loadHistoricalOrders() {
        presenter.loadOrders(INITIAL_PAGE, QUANTITY_PER_PAGE, true)
    }

    /**
     * qty defaults to QUANTITY_PER_PAGE, and the scroll listener passes only the page.
     */
    private fun loadHistoricalOrders(page: Int, qty: Int = QUANTITY_PER_PAGE) {
        presenter.loadOrders(page, qty)
    }

    /**
     * GONE, unlike INVISIBLE, frees the text view's space in the layout.
     */
    private fun toggleNoOrdersTextView(visible: Boolean) {
        noOrdersTextView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Before onCreateView the view is null, so nothing loads; after it, the first page reloads
     * whenever the fragment becomes visible and its view is shown.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        val view = this.view
        if (view != null && isVisibleToUser) {
            if (this.view!!.isShown) {
                loadHistoricalOrders()
            }
        }
    }

    /**
     * Without CALL_PHONE the permission is requested with request code 1 and no call is placed on
     * that tap.
     */
    override fun callStoreNumber(phoneNumber: String) {
        val intent =
            Intent(Intent.ACTION_CALL)
        intent.data = Uri.parse("tel:$phoneNumber")

        activity?.let {
            if (ActivityCompat.checkSelfPermission(
                    it,
                    Manifest.permission.CALL_PHONE
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    it,
                    arrayOf(Manifest.permission.CALL_PHONE),
                    1
                )
            } else {
                it.startActivity(intent)
            }
        }
    }

    override fun goToCreditCardSelectionForRePayment(order: Order) {
        router!!.goToCreditCardSelectionForRePayment(order)
    }

    /**
     * Cancelling takes two steps: the presenter first fetches the feedback questions, then
     * feedbackQuestionsReceived opens the modal for the stored order.
     */
    override fun showCancelOrderModal(order: Order) {
        this.order = order
        presenter.fetchFeedbackQuestions()
    }

    override fun feedbackQuestionsReceived() {
        // The modal gets a fixed message, an "Ok" label and the stored order, and is shown as a
        // child so onAttachFragment can wire its listener.
        CancelOrderModalFragment.newInstance("\u00bfEst\u00e1s seguro que quieres cambiar la direcci\u00f3n de entrega?", "Ok", order!!)
            .show(childFragmentManager, "generic_modal_fragment")
    }

    override fun goToChat(order: Order) {
        goToOrderChat(order)
    }

    /**
     * With a chat preview, the chat opens by its url, and nothing happens if the url is null.
     * Without one, the presenter creates a chat from the order's increment_id.
     */
    override fun goToOrderChat(order: Order) {
        if (order.chatPreview != null){
            order?.chatPreview?.url?.let { router!!.goToOrderChat(it) }
        } else{
            presenter.createNewChat(order.increment_id)
        }
    }

    /**
     * Opens a chat by url, the entry point the presenter can use once a chat exists.
     */
    override fun goToChatOrder(chatUrl: String) {
        router!!.goToOrderChat(chatUrl)
    }

    /**
     * Any result with RESULT_OK refreshes the list, whatever the request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            presenter.refreshOrders()
        }
    }

    /**
     * Wiring the listener on attach also covers modals restored by the child fragment manager, so
     * their answers still reach cancelOrderWithFeedBack here.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)

        when (childFragment) {
            is CancelOrderModalFragment ->
                childFragment.modalListener = this
        }
    }

    override fun cancelOrderWithFeedBack(order: Order, feedbackQuestions: List<FeedbackQuestion>) {
        presenter.cancelOrderWithFeedBack(order, feedbackQuestions)
    }

    override fun repurchase(order: Order) {
        presenter.repurchase(order)
    }

    override fun showAlert(title: String, message: String) {
        showDialogMessage(DialogMessage(message, title))
    }

    override fun goToOrderFeedBackActivity(order: Order) {
        router!!.goToOrderFeedBackActivity(order, this)
    }

    override fun goToShoppingCart(eventSession: EventSession?) {
        router!!.goToShoppingCart(eventSession)
    }

    override fun goToPreShoppingCart(eventSession: EventSession?) {
        router!!.goToPreshoppingCart(eventSession)
    }

    /**
     * A null url becomes "", as with the extras in the mark-as-read receiver.
     */
    override fun updateChatPreview(chatPreview: ChatPreview) {
        ordersAdapter?.updateMessageCount(chatPreview.url ?: "", chatPreview.unreadMessageCount)
    }

    /**
     * The presenter is told first, then the received event is logged with the order.
     */
    override fun receiveOrder(order: Order) {
        presenter.receiveOrder(order)
        LogEventUtility.logOrderReceived(order, context);
    }

    override fun rateOrder(order: Order) {
        presenter.rateOrder(order)
    }

    override fun notReceiveOrder(order: Order) {
        presenter.notReceiveOrder(order)
    }

    /**
     * Builds the message from string resources and shows it through the same dialog path as
     * showAlert.
     */
    override fun showStoreNoAvailableMessage() {
        val title = getString(R.string.alert_label_information)

        val message = getString(R.string.alert_label_not_available_stores)

        showAlert(title, message)
    }
}
