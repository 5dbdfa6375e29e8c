/*
 * Shows an event's product grid with an auto-rotating promotion banner, a search box, delivery and
 * check-in tabs, and an address bar, all driven by the shared EventSession read from
 * EventSessionRepository. The ProductsPresenter is attached in onCreate and answers through the
 * ProductsContract.View methods at the bottom, while the router handles navigation. onCreateView
 * reads the session and registers a cart-update receiver. onViewCreated builds the grid, search,
 * progress dialog, banner pager and tabs, in that order. Selecting a tab rewrites
 * eventSession.behavior, and local broadcasts refresh the grid, feed banner updates and announce
 * store-state changes.
 */
package net.norlario.colmapp.clean.features.event

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.ProductAdapter
import net.norlario.colmapp.clean.base.AdultProductClickListener
import net.norlario.colmapp.clean.base.BaseFragment
import net.norlario.colmapp.clean.data.models.banner.BannerSlideable
import net.norlario.colmapp.clean.data.models.dialog.DialogMessage
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuBehavior
import net.norlario.colmapp.clean.data.source.local.PendingFeedBackHandler
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.features.addeditaddress.AddEditAddressActivity
import net.norlario.colmapp.clean.features.addresslist.AddressListActivity
import net.norlario.colmapp.clean.features.dialog.GeneralFeedBackModalFragment
import net.norlario.colmapp.clean.features.home.HomeSliderListener
import net.norlario.colmapp.clean.features.home.PromotionsPagerAdapter
import net.norlario.colmapp.clean.features.products.ProductsContract
import net.norlario.colmapp.clean.features.products.ProductsPresenter
import net.norlario.colmapp.clean.features.products.ProductsRouter
import net.norlario.colmapp.clean.features.register.RegisterDialogFragment
import net.norlario.colmapp.clean.features.shoppingcart.SimpleLogProductActionListener
import net.norlario.colmapp.clean.usecases.actiondispatcher.ActionDispatcher
import net.norlario.colmapp.clean.usecases.search.AutoCompleteSearchAdapter
import net.norlario.colmapp.clean.usecases.search.SearchHelper
import net.norlario.colmapp.clean.usecases.uihelpers.ErrorMessagesUIHelper
import net.norlario.colmapp.clean.utils.logging.EventLogger
import net.norlario.colmapp.clean.utils.logging.EventLoggerImpl
import net.norlario.colmapp.model.entities.Category
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.utils.ColmappPreferences
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.address.AddressUtility
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility
import net.norlario.colmapp.utils.user.UserUtility
import net.norlario.colmapp.view.components.SearchEditText
import net.norlario.colmapp.view.custom_components.CustomViewPager

/**
 * A simple [Fragment] subclass.
 */
class EventProductsFragment : BaseFragment(), ProductsContract.View, HomeSliderListener, AdultProductClickListener {
    /**
     * Passed as the screen label to every SimpleLogProductActionListener built here, for both the
     * product grid and the banners.
     */
    private val screenName: String = "Home"

    /**
     * Created in onViewCreated with an empty list. Until then, showProducts' safe calls on it do
     * nothing, so results delivered earlier are not shown.
     */
    private var productAdapter: ProductAdapter? = null
    /**
     * Holds the grid-refresh receiver from setupBroadcastReceiver at first. setupBannersPager
     * moves that receiver to productListReceiver and puts a banner-update receiver here. onResume
     * and onPause register and unregister whichever receiver this field holds at that moment.
     */
    private lateinit var productsBroadcastReceiver: BroadcastReceiver
    private var productListReceiver: BroadcastReceiver? = null
    /**
     * Read only in showNoProducts, from the hosting activity's "category" intent extra.
     */
    private var category: Category? = null

    private lateinit var promotionsPagerAdapter: PromotionsPagerAdapter
    /**
     * Index of the next banner the timer shows. Both onPageSelected (swipes) and the timer
     * runnable change it.
     */
    private var currentPage = 0
    /**
     * Empty until showBannerSlider supplies banners. With size 0, every tick resets currentPage to
     * 0, because 0 >= 0.
     */
    private var promotions: List<BannerSlideable> = emptyList()

    /**
     * Created and scheduled in setupBannersPager, and cancelled in onDestroy together with the
     * handler's queued posts.
     */
    private var promotionPagerTimer: Timer? = null
    private var promotionPagerHandler: Handler? = null

    /**
     * Assigned only in setupProgressDialog during onViewCreated. The show and hide methods need
     * that to have run.
     */
    private lateinit var dialog: ProgressDialog

    private var eventSession: EventSession? = null
    /**
     * True when the session behavior was Checkin or Ask at onCreateView. It is passed to every
     * product load and search. Switching tabs does not change it, even though the tabs rewrite
     * eventSession.behavior.
     */
    private var isCheckin: Boolean = false
    /**
     * Starts equal to isCheckin. The first selection of tab 1, such as the one made by
     * setStoreStateTabsAsSelected, recolors the tabs and sets the behavior, then clears this flag
     * and returns. That skips logging and store loading for that selection only.
     */
    private var shouldOnlySelectCheckinTab: Boolean = false

    /**
     * Stays null when onViewCreated runs without a context. The listeners then receive null.
     */
    private var eventLogger: EventLogger? = null

    /**
     * Attached in onCreate and detached in onDestroy. Between those calls it reports back through
     * this fragment's View methods.
     */
    private lateinit var productPresenter: ProductsContract.Presenter<ProductsContract.View>

    private lateinit var router: ProductsContract.Router

    /**
     * Builds the presenter and router once per fragment instance. ProductsRouter gets the hosting
     * activity, so the fragment must already be attached here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        productPresenter = ProductsPresenter()
        productPresenter.attach(this)

        router = ProductsRouter(activity!!)
    }

    /**
     * Takes a snapshot of the session, derives the check-in flags from it, and registers the
     * grid-refresh receiver for CART_PRODUCT_UPDATED before inflating the layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        eventSession = EventSessionRepository.eventSession


        // Ask is treated the same as Checkin. A null session, or any other behavior, gives false.
        isCheckin = when (eventSession?.behavior) {
            HomeMenuBehavior.Checkin, HomeMenuBehavior.Ask -> true
            else -> false
        }

        shouldOnlySelectCheckinTab = isCheckin

        setupBroadcastReceiver()
        activity?.let {
            LocalBroadcastManager.getInstance(it).registerReceiver(productsBroadcastReceiver, IntentFilter(ColmappPreferences.CART_PRODUCT_UPDATED.property))
        }
        return inflater.inflate(R.layout.fragment_event_products, container, false)
    }

    /**
     * Each time the fragment becomes visible, products and banners are reloaded and the feedback
     * modal is shown if due. The address text is refreshed, and the current receiver is registered
     * again to balance the unregister in onPause.
     */
    override fun onResume() {
        super.onResume()
        productPresenter.loadAllProducts(isCheckin)
        productPresenter.setupBanners(eventSession)
        handleOrderFeedbackReminder()
        updateAddressTextView()
        activity?.let {
            LocalBroadcastManager.getInstance(it).registerReceiver(productsBroadcastReceiver, IntentFilter(ColmappPreferences.CART_PRODUCT_UPDATED.property))
        }
    }

    /**
     * In Delivery, shows the default address's street0, or a blank text when there is none. Any
     * other behavior, including a null session, shows the session store's name.
     */
    private fun updateAddressTextView() {
        val isDelivery = eventSession?.behavior == HomeMenuBehavior.Delivery

        if (isDelivery) {
            val mAddressUtility = AddressUtility.getInstance()
            val defaultAddress = mAddressUtility.getDefaultAddress()
            if (defaultAddress != null) {
                view?.findViewById<TextView>(R.id.addressTextView)?.text = defaultAddress.street0
            } else {
                view?.findViewById<TextView>(R.id.addressTextView)?.setText("")
            }
        } else {
            view?.findViewById<TextView>(R.id.addressTextView)?.text = eventSession?.store?.name
        }
    }

    /**
     * Runs on every onResume. The modal appears only when PendingFeedBackHandler reports it
     * showable for this activity.
     */
    private fun handleOrderFeedbackReminder() {
        activity?.let { activity ->

            if (PendingFeedBackHandler.isGeneralFeedbackShowable(activity)) {
                GeneralFeedBackModalFragment.newInstance("¿Disfrutando de Colmapp?", "Evalúa tu experiencia en el Play Store.",
                        "Enviar",
                        "Mas tarde",
                        R.layout.modal_content_general_feedback).show(childFragmentManager, "FeedBackDialogFragment")
            }
        }
    }

    /**
     * On each cart-update broadcast, this receiver rebinds the visible grid rows from the
     * adapter's current list and redraws it. It does not ask the presenter for new products.
     */
    private fun setupBroadcastReceiver() {
        productsBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                view?.findViewById<RecyclerView>(R.id.productList)?.adapter?.notifyDataSetChanged()
                view?.findViewById<RecyclerView>(R.id.productList)?.invalidate()
            }
        }
    }

    /**
     * Unregisters both the banner receiver and the grid receiver saved in productListReceiver,
     * because the grid receiver otherwise stays registered for the whole view lifetime.
     */
    override fun onDestroyView() {
        activity?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(productsBroadcastReceiver)
            productListReceiver?.let { receiver -> LocalBroadcastManager.getInstance(it).unregisterReceiver(receiver) }
        }
        super.onDestroyView()
    }

    /**
     * Only the receiver currently in productsBroadcastReceiver is unregistered here. onResume
     * registers it again.
     */
    override fun onPause() {
        activity?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(productsBroadcastReceiver)
        }
        super.onPause()
    }

    /**
     * Cancelling the timer and clearing the handler's queue stops any pending banner advance from
     * running after this point. The presenter is detached so it stops calling back into the
     * fragment.
     */
    override fun onDestroy() {
        promotionPagerHandler?.removeCallbacksAndMessages(null)
        promotionPagerTimer?.cancel()
        promotionPagerTimer?.purge()
        productPresenter.detach()
        view?.findViewById<CustomViewPager>(R.id.pager)?.adapter = null
        super.onDestroy()
    }

    /**
     * loadAllProducts is called before the adapter exists and again after setupEvents, and
     * onResume calls it once more. Only results that arrive while productAdapter is set reach the
     * grid.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        eventLogger = context?.let {
            EventLoggerImpl(it)
        }

        view.findViewById<TextView>(R.id.channel_name_text).text = eventSession?.channelBehavior?.channelName

        productPresenter.loadAllProducts(isCheckin)

        // Falls back to the repository if onCreateView left the session null.
        if (eventSession == null) {
            eventSession = EventSessionRepository.eventSession
        }

        // Null when the channel name is missing, and the adapter then receives no action listener.
        val clickListener = eventSession?.channelBehavior?.channelName?.let {
            SimpleLogProductActionListener(
                    eventLogger,
                    screenName,
                    it
            )
        }

        productAdapter = ProductAdapter(ArrayList(), activity, R.layout.product_list_item, clickListener, this)
        view.findViewById<RecyclerView>(R.id.productList)?.adapter = productAdapter
        // A two-column grid. With both divider orientations added below, lines are drawn between
        // columns and between rows.
        view.findViewById<RecyclerView>(R.id.productList)?.layoutManager = GridLayoutManager(activity, 2)


        val dividers = arrayOf(
                DividerItemDecoration(view.findViewById<RecyclerView>(R.id.productList).context, DividerItemDecoration.HORIZONTAL),
                DividerItemDecoration(view.findViewById<RecyclerView>(R.id.productList).context, DividerItemDecoration.VERTICAL)
        )

        dividers.forEach {
            view.findViewById<RecyclerView>(R.id.productList).addItemDecoration(it)
        }

        // The order matters. setupToolbar adds the tab listener before setStoreStateTabsAsSelected
        // selects a tab, so a tab 1 selection goes through the listener. setupBannersPager swaps
        // the receiver field before onResume registers it.
        setupEvents()
        LogEventUtility.logPageViewEvent(LogEventUtility.PageViewEvent.PRODUCTS)
        productPresenter.loadAllProducts(isCheckin)
        setupProgressDialog()
        setupBannersPager()
        setupToolbar()
        setStoreStateTabsAsSelected()
        sendStoreStateChangeBroadcast()
    }

    /**
     * Finds the delivery tab view (index 0) and the check-in tab view (index 1) inside the
     * TabLayout. It gives them selector backgrounds and starting colors, hides one tab according
     * to the channel's behavior type, and sets the layout's visibility. It then installs the
     * selection handler.
     */
    private fun setupToolbar() {
        var itemChekin: View? = null
        var itemDeliveryAndOutGoing: View? = null

        // The TabLayout's first child is the strip holding the tab views. The safe cast leaves
        // both views null if that structure differs, and every later use goes through ?. calls.
        view?.findViewById<TabLayout>(R.id.deliveryAndInStoreTabLayout)?.let { it ->
            val tabsView = it.getChildAt(0) as? ViewGroup
            itemDeliveryAndOutGoing = tabsView?.getChildAt(0)
            itemChekin = tabsView?.getChildAt(1)
        }
        activity?.let { activity ->
            itemDeliveryAndOutGoing?.background = ContextCompat.getDrawable(activity, R.drawable.tab_bar_item_delivery_selector)
            itemChekin?.background = ContextCompat.getDrawable(activity, R.drawable.tab_bar_item_check_in_selector)
        }
        // These starting colors match tab 0 being selected: white for delivery, strong yellow for
        // check-in.
        switchTabColors(itemDeliveryAndOutGoing, R.color.white, itemChekin, R.color.colorYellowStrong)

        // Compares the channel's behavior string with each enum's type. Any other value keeps both
        // tabs visible.
        when (eventSession?.channelBehavior?.behavior) {
            HomeMenuBehavior.Delivery.type -> {
                itemChekin?.visibility = View.GONE
            }

            HomeMenuBehavior.Checkin.type -> {
                itemDeliveryAndOutGoing?.visibility = View.GONE
            }
        }
        // The whole tab bar is visible only when the session behavior is TakeOut. Otherwise it is
        // gone.
        view?.findViewById<TabLayout>(R.id.deliveryAndInStoreTabLayout)?.let { it ->
            it.visibility = if (eventSession?.behavior == HomeMenuBehavior.TakeOut || eventSession?.behavior == HomeMenuBehavior.TakeOut) View.VISIBLE else View.GONE
        }

        view?.findViewById<TabLayout>(R.id.deliveryAndInStoreTabLayout)?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    // Without a default address, this opens AddEditAddressActivity with the
                    // fromLogin and hasNoDefaultAddress flags and leaves the behavior unchanged.
                    // The tab colors have already switched by then.
                    0 -> {
                        switchTabColors(itemDeliveryAndOutGoing, R.color.white, itemChekin, R.color.colorYellowStrong)
                        val mAddressUtility = AddressUtility.getInstance()
                        val defaultAddress = mAddressUtility.getDefaultAddress()

                        if (defaultAddress == null) {
                            val intent = Intent(activity, AddEditAddressActivity::class.java)
                            intent.putExtra("fromLogin", true)
                            intent.putExtra("hasNoDefaultAddress", true)
                            UIUtility.startSubActivity(activity, intent)
                        } else {
                            // Only Checkin or Ask sessions have their cart emptied and become
                            // Delivery. A TakeOut or Delivery session keeps both its cart and its
                            // behavior.
                            if (eventSession?.behavior == HomeMenuBehavior.Checkin || eventSession?.behavior == HomeMenuBehavior.Ask) {
                                ShoppingCartUIUtility.getInstance().removeAll(activity)
                                eventSession?.behavior = HomeMenuBehavior.Delivery
                            }

                            updateAddressTextView()
                            sendStoreStateChangeBroadcast()
                        }
                    }
                    // Guests are sent back to tab 0, which runs the tab 0 branch through this same
                    // listener, and then see the register dialog. This branch returns before any
                    // recoloring.
                    1 -> {
                        if (UserUtility.isGuestUser()) {
                            view?.findViewById<TabLayout>(R.id.deliveryAndInStoreTabLayout)?.getTabAt(0)?.select()
                            showRegisterDialog()
                            return
                        }
                        switchTabColors(itemDeliveryAndOutGoing, R.color.colorAccent, itemChekin, R.color.white)
                        // Set even on the suppressed first selection, so a Checkin or Ask session
                        // ends up as TakeOut once setStoreStateTabsAsSelected selects tab 1.
                        eventSession?.behavior = HomeMenuBehavior.TakeOut

                        if (shouldOnlySelectCheckinTab) {
                            shouldOnlySelectCheckinTab = false
                            return
                        }

                        eventSession?.let {
                            LogEventUtility.logEventWithEventSession("Click CheckIn from Home", it)
                        }

                        context?.let {
                            if (ErrorMessagesUIHelper.isInternetAvailable(it)) {

                                // The session goes to loadChannelStores with its eventName
                                // replaced by the channel id.
                                eventSession?.eventName = eventSession?.channelBehavior?.channelId

                                eventSession?.let { productPresenter.loadChannelStores(it) }

                            } else {
                                ErrorMessagesUIHelper.showNoInternetMessage(it)
                            }
                        }
                        // Logged even when the device is offline and no stores were requested.
                        LogEventUtility.logPageViewEvent(LogEventUtility.PageViewEvent.CHECKIN)
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
    }

    /**
     * Expects each tab view to be a LinearLayout with the icon at child 0 and the title at child
     * 1. It sets the two title colors and sets each icon's right margin to 0, then requests a new
     * layout.
     */
    private fun switchTabColors(itemDeliveryAndOutGoing: View?, resourceDelivery: Int, itemChekin: View?, resourceChekin: Int) {
        activity?.let { activity ->
            val deliveryTitle = (itemDeliveryAndOutGoing as? LinearLayout)?.getChildAt(1) as? TextView
            val deliveryIcon = (itemDeliveryAndOutGoing as? LinearLayout)?.getChildAt(0) as? ImageView
            deliveryTitle?.setTextColor(ContextCompat.getColor(activity, resourceDelivery))
            (deliveryIcon?.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = 0
            deliveryIcon?.requestLayout()

            val chekinTitle = (itemChekin as? LinearLayout)?.getChildAt(1) as? TextView
            val chekinIcon = (itemChekin as? LinearLayout)?.getChildAt(0) as? ImageView
            chekinTitle?.setTextColor(ContextCompat.getColor(activity, resourceChekin))
            (chekinIcon?.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = 0
            chekinIcon?.requestLayout()
        }
    }

    /**
     * Checkin and Ask select tab 1. Everything else, including a null session, selects tab 0.
     */
    private fun setStoreStateTabsAsSelected() {
        if (eventSession?.behavior == HomeMenuBehavior.Checkin || eventSession?.behavior == HomeMenuBehavior.Ask) {
            view?.findViewById<TabLayout>(R.id.deliveryAndInStoreTabLayout)?.getTabAt(1)?.select()
        } else {
            view?.findViewById<TabLayout>(R.id.deliveryAndInStoreTabLayout)?.getTabAt(0)?.select()
        }
    }

    private fun setupBannersPager() {
        // A missing channel name becomes "" here. The product grid instead gets no listener when
        // the name is missing.
        val clickListener = SimpleLogProductActionListener(eventLogger,
                screenName,
                eventSession?.channelBehavior?.channelName
                        ?: "")

        // The adapter receives the pager itself, the current promotions list (possibly empty), the
        // session and this fragment as both listeners. `activity!!` needs the fragment to be
        // attached.
        promotionsPagerAdapter = PromotionsPagerAdapter(activity!!, view?.findViewById<CustomViewPager>(R.id.pager), promotions, this, eventSession, clickListener, this)
        promotionsPagerAdapter.notifyDataSetChanged()
        view?.findViewById<CustomViewPager>(R.id.pager)?.adapter = promotionsPagerAdapter
        // Keeps up to five pages on each side of the current one alive in memory.
        view?.findViewById<CustomViewPager>(R.id.pager)?.offscreenPageLimit = 5
        // The dots layout mirrors the pager's pages. Passing true makes it refresh when the
        // adapter's data changes.
        view?.findViewById<TabLayout>(R.id.dotsTabLayout)?.setupWithViewPager(view?.findViewById<CustomViewPager>(R.id.pager), true)

        view?.findViewById<CustomViewPager>(R.id.pager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // A swipe stores the new position, so the next tick stays on that page. For example,
            // after a swipe to 2 of 3 banners, the next tick shows 2 and sets currentPage to 3.
            // The tick after that wraps to 0.
            override fun onPageSelected(position: Int) {
                currentPage = position
            }
        })

        // Created on the thread running onViewCreated, which is the main thread, so the posted
        // runnables run there.
        promotionPagerHandler = Handler()

        // Wraps back to the first banner once the index reaches the banner count. With 3 banners
        // the pages go 0, 1, 2 and then 0 again. setCurrentItem gets the current index, and the
        // increment after it moves it one step ahead.
        val promotionPagerRunnable = Runnable {
            if (currentPage >= promotions.size) {
                currentPage = 0
            }
            view?.findViewById<CustomViewPager>(R.id.pager)?.setCurrentItem(currentPage, true)
            currentPage++
        }

        // Cancels any earlier timer so a second setup does not leave two timers advancing the
        // pager.
        promotionPagerTimer?.cancel()
        promotionPagerTimer = Timer()
        // The timer runs on its own thread, so each tick is posted to the handler to move the
        // pager on the main thread. The first move comes after 5000 ms, then every 5000 ms until
        // the banners are set up again or onDestroy cancels the timer.
        promotionPagerTimer?.schedule(object : TimerTask() {
            override fun run() {
                promotionPagerHandler?.post(promotionPagerRunnable)
            }
        }, 5000, 5000)


        // The product-list receiver registered in onCreateView stays registered, under
        // productListReceiver, until onDestroyView.
        productListReceiver = productsBroadcastReceiver

        // Hands each non-null intent to the pager adapter. It is not registered here; the next
        // onResume registers it.
        productsBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                intent?.apply {
                    promotionsPagerAdapter.updatePromotionsFromBroadcastReceiver(this)
                }
            }
        }

        // The presenter's answer arrives through showBannerSlider, which replaces promotions.
        productPresenter.setupBanners(eventSession)
    }


    /**
     * The autocomplete adapter is built once, from the products the presenter returns at this
     * moment. Later loads do not refresh the suggestions.
     */
    private fun setupEvents() {
        val context = context

        val searchEntitiesResultsAdapter = AutoCompleteSearchAdapter(
                context,
                SearchHelper(productPresenter.getProducts(isCheckin)))

        view?.findViewById<SearchEditText>(R.id.autoCompleteTextView)?.setAdapter(searchEntitiesResultsAdapter)
        // Choosing a suggestion runs a key search with the product's name, or with "" when the
        // item is not a Product.
        view?.findViewById<SearchEditText>(R.id.autoCompleteTextView)?.setOnItemClickListener { parent, _, position, _ ->
            val product = parent.getItemAtPosition(position) as? Product
            productPresenter.searchProductEntityByKey(product?.name ?: "", isCheckin, true)
        }

        view?.findViewById<SearchEditText>(R.id.autoCompleteTextView)?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Also accepts IME_ACTION_UNSPECIFIED (0), the id that comes with a hardware Enter
                // key. Any other action returns false and is left to the default handling.
                if (EditorInfo.IME_ACTION_SEARCH == actionId || EditorInfo.IME_ACTION_UNSPECIFIED == actionId) {
                    val searchString = view.text.toString()
                    productPresenter.searchProductsByEntityName(searchString, isCheckin, true)
                    LogEventUtility.logSearch(searchString)
                    UIUtility.hideKeyboard(activity)
                    return true
                }
                return false
            }
        })

        // Every text change runs the name search again, so pressing search repeats a search that
        // already ran as the text was typed.
        view?.findViewById<SearchEditText>(R.id.autoCompleteTextView)?.setTextChangedListener(object : SearchEditText.TextChangedListener {

            override fun textChanged(text: String) {
                productPresenter.searchProductsByEntityName(text, isCheckin, true)
            }
        })

        // Guests are ignored. Delivery opens the address list for a result. Checkin and Ask
        // request check-in stores if online. TakeOut and a null behavior only log the click.
        view?.findViewById<View>(R.id.address_default_selected_layout)?.setOnClickListener {
            if (UserUtility.isGuestUser()) return@setOnClickListener
            eventSession?.let { eventSession -> LogEventUtility.logEventWithEventSession("Clicked Address Bar", eventSession) }
            when (eventSession?.behavior) {
                HomeMenuBehavior.Delivery -> {
                    // Delivery opens the address list
                    if (!UserUtility.isGuestUser()) {
                        UIUtility.startActivityForResult(activity, AddressListActivity::class.java, AddressListActivity.PICK_DELIVERY_ADDRESS_REQUEST)
                    }
                }

                HomeMenuBehavior.Checkin, HomeMenuBehavior.Ask -> this@EventProductsFragment.context?.let {
                    if (ErrorMessagesUIHelper.isInternetAvailable(it)) {
                        eventSession?.let { productPresenter.loadCheckinStores(it) }
                    } else {
                        ErrorMessagesUIHelper.showNoInternetMessage(it)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * The broadcast carries no extras, so receivers learn only that the store state changed.
     * Nothing is sent without a context.
     */
    private fun sendStoreStateChangeBroadcast() {
        val context = context

        if (context != null) {
            val intent = Intent(ColmappPreferences.STORE_STATE_CHANGE.property)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }

    private fun hideNoResults() {
        view?.findViewById<TextView>(R.id.noresultstext)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.noresultmsg)?.visibility = View.GONE
    }

    private fun showSuggestView() {
        view?.findViewById<View>(R.id.suggest_cont)?.visibility = View.VISIBLE
    }

    private fun hideSuggestView() {
        view?.findViewById<View>(R.id.suggest_cont)?.visibility = View.GONE
    }

    /**
     * Also hides the banner pager. The texts are replaced only when the title is not blank, so a
     * body alone is ignored and the defaults keep the layout's own texts.
     */
    private fun showNoResults(title: String = "", body: String = "") {
        view?.findViewById<TextView>(R.id.noresultstext)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.noresultmsg)?.visibility = View.VISIBLE
        view?.findViewById<CustomViewPager>(R.id.pager)?.visibility = View.GONE

        if (title.isNotBlank()) {
            view?.findViewById<TextView>(R.id.noresultstext)?.text = title
            view?.findViewById<TextView>(R.id.noresultmsg)?.text = body
        }
    }

    private fun showRegisterDialog() {
        val registerDialogFragment = RegisterDialogFragment()
        registerDialogFragment.show(requireFragmentManager(), registerDialogFragment.tag)
    }


    //--------------------------------------------------------------------------------------------------
    // Interface Abstractions
    //--------------------------------------------------------------------------------------------------

    override fun showProducts(products: List<Product>) {
        // Replaces the adapter's list in place and redraws everything. It does not show the banner
        // pager again; showBannerSlider does that.
        hideNoResults()
        hideSuggestView()
        productAdapter?.products?.clear()
        productAdapter?.products?.addAll(products)
        productAdapter?.notifyDataSetChanged()
    }

    /**
     * Hides the search box. Category id "119" shows its message without suggestions, "121" shows
     * its message with suggestions, and any other id or no category shows the default texts plus
     * suggestions.
     */
    override fun showNoProducts() {
        category = activity?.intent?.getParcelableExtra("category")
        view?.findViewById<SearchEditText>(R.id.autoCompleteTextView)?.visibility = View.GONE
        if (category != null) {
            if (category?.id.equals("119", ignoreCase = true)) {
                hideSuggestView()
                showNoResults(getString(R.string.no_recarga_disp_text))
            } else if (category?.id.equals("121", ignoreCase = true)) {
                showSuggestView()
                showNoResults(getString(R.string.no_promo_disponible_text))
            } else {
                showNoResults()
                showSuggestView()
            }
        } else {
            showNoResults()
            showSuggestView()
        }
    }

    override fun goToStoreList(stores: List<Colmado>, eventSession: EventSession?) {
        router.goToStoreList(stores, eventSession)
    }

    /**
     * The dialog cannot be dismissed by the back button or by touching outside it. Only
     * hideLoadingDialog closes it.
     */
    private fun setupProgressDialog() {
        dialog = ProgressDialog(activity)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setMessage("Cargando...")
    }

    override fun showLoadingDialog() {
        dialog.show()
    }

    /**
     * A dismissed dialog can be shown again by showLoadingDialog. It is lateinit, so
     * showLoadingDialog needs setupProgressDialog to have run first.
     */
    override fun hideLoadingDialog() {
        dialog.dismiss()
    }

    /**
     * Replacing promotions also changes the wrap point of the auto-advance. The pager is made
     * visible again after showNoResults hid it.
     */
    override fun showBannerSlider(banners: List<BannerSlideable>) {
        promotions = banners
        promotionsPagerAdapter.setData(promotions)
        promotionsPagerAdapter.notifyDataSetChanged()
        view?.findViewById<CustomViewPager>(R.id.pager)?.visibility = View.VISIBLE
    }

    /**
     * The link is handed back to the presenter to parse. It then answers through the navigation
     * methods, such as goToWebView or performDispatcherAction.
     */
    override fun goToDeepLink(deepLink: String) {
        productPresenter.parseDeepLink(deepLink)
    }

    override fun goToWebView(url: String, categoryName: String) {
        router.goToWebView(url, categoryName)
    }

    override fun goToBeerHoliday(title: String) {
        router.goToBeerHoliday(title)
    }

    override fun goToProductDetail(position: Int) {
        router.goToProductDetail(position)
    }

    /**
     * Does nothing when the fragment has no context. Otherwise it passes true as the dispatcher's
     * third argument.
     */
    override fun performDispatcherAction(linkUri: Uri, dispatcher: ActionDispatcher) {
        context?.let { dispatcher.dispatch(linkUri, it, true) }
    }

    /**
     * Shows the check-in "no stores" text through BaseFragment's showDialogMessage.
     */
    override fun showNoStoresMessage() {
        showDialogMessage(DialogMessage(getString(R.string.checkin_modal_no_stores)))
    }

    override fun updateSearchFoundUI(foundProducts: Boolean) {
    }

    /**
     * The router shows the age confirmation for this product. This fragment keeps no state about
     * the answer.
     */
    override fun showAgeConfirmationDialog(product: Product) {
        router.showAgeConfirmationDialog(product)
    }
}
