/*
 * Builds and runs the home screen: an auto-advancing promotions slider, a category tab pager, a
 * delivery/check-in tab pair, an address or store bar, a product search box, a closable label
 * message and feedback prompts. The fragment is the View of a HomePresenter, which it attaches in
 * onViewCreated and detaches in onDestroy; the presenter reports back through callbacks such as
 * setupEventSession, showPromotions, setUpSearchBar, goToStoreList and showLabelMessage, and
 * navigation goes through a HomeRouter. The shared eventSession, and above all its behavior,
 * decides which tab is selected, what the address bar shows and where a coupon result leads. The
 * promotions list and currentPage are shared between the presenter callbacks and the slider's
 * timer runnable. The cart-update receiver is created in onViewCreated, registered in onResume and
 * unregistered in onPause.
 */
package net.norlario.colmapp.clean.features.home

import android.app.ProgressDialog
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.InflateException
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.ViewPagerAdapter
import net.norlario.colmapp.clean.base.AdultProductClickListener
import net.norlario.colmapp.clean.base.BaseFragment
import net.norlario.colmapp.clean.data.models.banner.BannerSlideable
import net.norlario.colmapp.clean.data.models.order.RecentOrder
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuBehavior
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuEvent
import net.norlario.colmapp.clean.data.source.local.PendingFeedBackHandler
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository
import net.norlario.colmapp.clean.features.addeditaddress.AddEditAddressActivity
import net.norlario.colmapp.clean.features.addresslist.AddressListActivity
import net.norlario.colmapp.clean.features.dialog.FeedBackReminderModalFragment
import net.norlario.colmapp.clean.features.dialog.FeedbackReminderListener
import net.norlario.colmapp.clean.features.dialog.GeneralFeedBackModalFragment
import net.norlario.colmapp.clean.features.dialog.GeneralFeedbackListener
import net.norlario.colmapp.clean.features.main.MainActivity
import net.norlario.colmapp.clean.features.orderfeedback.OrderFeedbackActivity
import net.norlario.colmapp.clean.features.prehome.PreHomeActivity
import net.norlario.colmapp.clean.features.preshoppingcart.PreShoppingCartActivity
import net.norlario.colmapp.clean.features.register.RegisterDialogFragment
import net.norlario.colmapp.clean.features.shoppingcart.ShoppingCartActivity
import net.norlario.colmapp.clean.features.shoppingcart.SimpleLogProductActionListener
import net.norlario.colmapp.clean.features.storelist.StoreListActivity
import net.norlario.colmapp.clean.usecases.actiondispatcher.ActionDispatcher
import net.norlario.colmapp.clean.usecases.search.AutoCompleteSearchAdapter
import net.norlario.colmapp.clean.usecases.search.SearchHelper
import net.norlario.colmapp.clean.usecases.uihelpers.ErrorMessagesUIHelper
import net.norlario.colmapp.clean.utils.logging.EventLogger
import net.norlario.colmapp.clean.utils.logging.EventLoggerImpl
import net.norlario.colmapp.core.ColmappApplication
import net.norlario.colmapp.model.entities.Address
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.HomeMenu
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.utils.Callback
import net.norlario.colmapp.utils.ColmappPreferences
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.address.AddressUtility
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility
import net.norlario.colmapp.utils.category.CategoryUtility
import net.norlario.colmapp.utils.product.ProductsUIUtility
import net.norlario.colmapp.utils.store.StoreUtility
import net.norlario.colmapp.utils.user.UserUtility
import net.norlario.colmapp.view.components.SearchEditText
import net.norlario.colmapp.view.custom_components.CustomTabLayout
import net.norlario.colmapp.view.custom_components.CustomViewPager
import net.norlario.colmapp.view.main.CategoriesHolderFragment
import net.norlario.colmapp.view.store.SuggestStoreActivity

/**
 * Also passes itself to PromotionsPagerAdapter in two listener slots, as both the slider listener
 * and the adult-product click listener.
 */
class HomeFragment : BaseFragment(), HomeContract.View, HomeSliderListener, AdultProductClickListener {
    /**
     * Assigned only inside the setup block of onViewCreated; showPromotions, the cart receiver and
     * the slider runnable all read it, so none of them may run before that assignment.
     */
    private lateinit var promotionsPagerAdapter: PromotionsPagerAdapter
    /**
     * Index of the promotion page the slider shows on its next tick. It is set by swipes in
     * onPageSelected, incremented by the runnable and reset to 0 by showPromotions.
     */
    private var currentPage: Int = 0

    /**
     * True only while setStoreStateTabsAsSelected selects the check-in tab in code, so the tab
     * listener recolors the tabs and sets the behavior but returns before loading stores.
     */
    private var shouldOnlySelectCheckinTab: Boolean = false
    /**
     * The timer fires on a background thread and the handler posts to the thread that created it,
     * the main thread here; onDestroy clears both.
     */
    private var promotionPagerTimer: Timer? = null
    private var promotionPagerHandler: Handler? = null
    /**
     * Last list passed to showPromotions; the runnable wraps currentPage against its size.
     */
    private var promotions = listOf<BannerSlideable>()
    private lateinit var router: HomeContract.Router
    /**
     * Set by the presenter through setupEventSession or replaced in
     * setSelectedStoreFromCheckInIntent, and its behavior is changed in place by the tab listener.
     * It may be null, in which case most branches below fall through to their non-delivery or
     * do-nothing path.
     */
    private var eventSession: EventSession? = null
    /**
     * Created in onViewCreated; showLoadingDialog and hideLoadingDialog must not be called before
     * that.
     */
    private lateinit var dialog: ProgressDialog
    /**
     * Kept across view recreation so an old root can be detached from its former parent.
     */
    private var rootView: View? = null
    /**
     * Created inside the setup block of onViewCreated and registered only while the fragment is
     * resumed.
     */
    private lateinit var productsBroadcastReceiver: BroadcastReceiver
    private var eventLogger: EventLogger? = null

    private val screenName = "Home"
    private val TAG: String = HomeFragment::class.java.name

    /**
     * Attached in onViewCreated before any setup call, so presenter callbacks during setup reach
     * this fragment.
     */
    private var presenter: HomeContract.Presenter<HomeContract.View> = HomePresenter()
    /**
     * Holds an empty product list until setUpSearchBar replaces it with the presenter's products.
     */
    private var searchHelper: SearchHelper = SearchHelper(listOf())

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Detaches a root from an earlier view creation from its parent before a fresh layout
        // replaces it.
        if (rootView != null) {
            (rootView?.parent as? ViewGroup)?.removeView(rootView)
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_home, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attach(this)

        // activity!! throws if the fragment is detached, but onViewCreated only runs while it is
        // attached.
        router = HomeRouter(activity!!)

        // Left null when there is no context; the product log listener below then receives a null
        // logger.
        eventLogger = context?.let { EventLoggerImpl(it) }

        // Not cancelable by the back key or by touches outside, so only hideLoadingDialog closes
        // it.
        dialog = ProgressDialog(context)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setMessage(getString(R.string.loading_dialog_label))

        // Only InflateException is caught: it is printed and reported to Crashlytics, and the rest
        // of this block is skipped, while setUpRefreshProduct after the block still runs. Any
        // other exception propagates.
        try {
            setupView()
            presenter.setupView()

            val viewPager = view.findViewById<CustomViewPager>(R.id.categoriesViewPager)
            // The category pages are built with whatever eventSession the presenter has set by
            // this point.
            setupViewPager(viewPager)

            setupToolbarViewPager()

            setUpEvents()
            updateAddressTextView()

            // Everything below reads eventSession for the product logger, the promotions adapter
            // and the channel label.
            if (eventSession == null) {
                presenter.setupView()
            }

            val channelName = eventSession?.channelBehavior?.channelName
            // Stays null when the session has no channel name, and the adapter then receives no
            // product log listener.
            val logProductListener: SimpleLogProductActionListener? = channelName?.let {
                SimpleLogProductActionListener(
                    eventLogger,
                    screenName,
                    it
                )
            }
            // The adapter starts with the current promotions list and gets the eventSession
            // reference held right now; reassigning the field later does not change the reference
            // the adapter was given.
            promotionsPagerAdapter = PromotionsPagerAdapter(
                activity!!,
                view.findViewById(R.id.pager),
                promotions,
                this@HomeFragment,
                eventSession,
                logProductListener,
                this@HomeFragment,
            )
            promotionsPagerAdapter.notifyDataSetChanged()

            // Requested only after the adapter exists, because the results arrive through
            // showPromotions, which writes into the adapter.
            presenter.setUpBannerAndPromotions()

            view.findViewById<TextView>(R.id.channel_name_text)?.text = eventSession?.channelBehavior?.channelName

            view.findViewById<CustomViewPager>(R.id.pager)?.adapter = promotionsPagerAdapter
            // Keeps up to five pages on each side of the current one alive, so slides are not
            // rebuilt while they cycle.
            view.findViewById<CustomViewPager>(R.id.pager)?.offscreenPageLimit = 5
            view.findViewById<CustomViewPager>(R.id.pager)
                ?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }

                    override fun onPageSelected(position: Int) {
                        // Keeps the auto-advance in step with manual swipes. Example with three
                        // promotions: after a swipe to page 1 the next tick sets page 1 again, so
                        // the pager stays put, and leaves 2, so the tick after that moves on to
                        // page 2.
                        currentPage = position
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }
                })

            // Advances the promotions slider every 5 seconds, wrapping to the first page
            promotionPagerHandler = Handler()
            // Runs on the main thread through promotionPagerHandler. It first wraps the index back
            // to 0 once it reaches promotions.size. setCurrentItem then gets the current index,
            // and the increment after it leaves the next index for the following tick.
            val promotionPagerRunnable = Runnable {
                promotionsPagerAdapter.notifyDataSetChanged()
                if (currentPage >= promotions.size) {
                    currentPage = 0
                }
                this@HomeFragment.view?.findViewById<CustomViewPager>(R.id.pager)?.setCurrentItem(currentPage, true)
                currentPage++
            }
            // Cancels a timer left from an earlier onViewCreated, so only one timer drives the
            // slider.
            promotionPagerTimer?.cancel()
            promotionPagerTimer = Timer()
            // The TimerTask runs on the Timer's own background thread, so it never touches views
            // and only posts the runnable. The first tick comes after 5000 ms and then one every
            // 5000 ms, until the view is set up again or onDestroy cancels the timer.
            promotionPagerTimer?.schedule(object : TimerTask() {
                override fun run() {
                    promotionPagerHandler?.post(promotionPagerRunnable)
                }
            }, 5000, 5000)

            // With autoRefresh true the dot tabs are rebuilt whenever the promotions adapter's
            // data changes, so the dot count follows the page count.
            view.findViewById<TabLayout>(R.id.dotsTabLayout)?.setupWithViewPager(view.findViewById(R.id.pager), true)

            // Selecting tab 1 runs the tab listener added in setupToolbarViewPager: a guest is
            // sent back to tab 0 with the register dialog, and otherwise the behavior becomes
            // TakeOut and stores are loaded. If tab 1 is already selected, only the empty reselect
            // callback runs.
            if (activity?.intent?.getBooleanExtra("isFromPreHome", false) == true) {
                view.findViewById<TabLayout>(R.id.deliveryAndInStoreTabLayout)?.getTabAt(1)?.select()
                view.findViewById<TextView>(R.id.addressTextView)?.text = eventSession?.store?.name ?: ""
            }

            // Replaces eventSession with a check-in session for the store in the launching intent,
            // or switches back to delivery when the intent has no store.
            if (activity?.intent?.getBooleanExtra("isFromPreHomeCheckin", false) == true) {
                setSelectedStoreFromCheckInIntent(activity?.intent)
            }

            // On each cart-update broadcast the promotions adapter reads the intent, and the
            // category pager is rebuilt with a new adapter.
            productsBroadcastReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    intent?.let { promotionsPagerAdapter.updatePromotionsFromBroadcastReceiver(it) }
                    setupViewPager(this@HomeFragment.view?.findViewById<CustomViewPager>(R.id.categoriesViewPager))
                }
            }

            presenter.setUpSearch()

            // A local broadcast with no extras; receivers elsewhere in the app must read the
            // current store state themselves.
            sendStoreStateChangeBroadcast()

            // The flag becomes true when the user closes the label, and after that the message is
            // not requested again.
            if (!ColmappApplication.persistentMessageClosed) {
                presenter.getLabelMessage()
            }
            // Uses the view lifecycle as owner and re-applies the adapter's current promotions
            // each time the adult flag changes.
            UserUtility.getIsAdultObserver().observe(viewLifecycleOwner, Observer {
                showPromotions(promotionsPagerAdapter.promotions)
            })

        } catch (ex: InflateException) {
            ex.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(ex)
        }

        // Outside the try block, so it runs even when setup stopped on an InflateException.
        presenter.setUpRefreshProduct()
    }

    /**
     * Repeats most of the setup on every resume, so banners, category pages, the address text and
     * the tab selection reflect changes made in other screens. The cart receiver is registered
     * here and unregistered in onPause, so broadcasts are handled only while the fragment is
     * resumed.
     */
    override fun onResume() {
        super.onResume()
        presenter.setUpBannerAndPromotions()
        val viewPager = view?.findViewById<CustomViewPager>(R.id.categoriesViewPager)
        setupViewPager(viewPager)
        // May show the general feedback dialog, open the order feedback screen, or both, on any
        // resume.
        handleOrderFeedbackReminder()
        updateAddressTextView()
        // Re-selecting a tab here runs the tab listener again whenever the selection changes.
        setStoreStateTabsAsSelected()
        presenter.setUpSearch()
        activity?.let {
            LocalBroadcastManager.getInstance(it).registerReceiver(
                productsBroadcastReceiver,
                IntentFilter(ColmappPreferences.CART_PRODUCT_UPDATED.property)
            )
        }

        // The label is hidden here as well as skipped in onViewCreated, because a view that is
        // still alive may still show it.
        if (ColmappApplication.persistentMessageClosed) {
            val labelMessageView = view?.findViewById<View>(R.id.labelMessage)
            labelMessageView?.visibility = View.GONE
        }
    }

    /**
     * Wires listeners into feedback dialogs as each one attaches to the child fragment manager,
     * which covers dialogs shown by handleOrderFeedbackReminder and dialogs that manager
     * recreates.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        if (childFragment is FeedBackReminderModalFragment) {
            childFragment.feedbackReminderListener = object : FeedbackReminderListener {
                override fun rateOrderLater(recentOrder: RecentOrder) {
                    // Each postponement uses one strike, and the order is saved again only while
                    // strikes remain. Example: 2 strikes become 1 and the order is saved; 1
                    // becomes 0 and this method does not save it.
                    recentOrder.strikes = recentOrder.strikes - 1
                    if (recentOrder.strikes > 0) {
                        PendingFeedBackHandler.saveOrderPendingOfFeedBack(activity as Context, recentOrder)
                    }
                }

                // Opens order feedback for the chosen order, marked as not coming from the
                // order-on-the-way flow.
                override fun rateOrder(recentOrder: RecentOrder) {
                    val intent = Intent(context, OrderFeedbackActivity::class.java)
                    intent.putExtra("increment_id", recentOrder.incrementId)
                    intent.putExtra("entity_id", recentOrder.id)
                    intent.putExtra("isFromOrderOnWay", false)
                    UIUtility.startSubActivity(activity, intent)
                }
            }
        } else if (childFragment is GeneralFeedBackModalFragment) {
            childFragment.generalFeedBackListener = object : GeneralFeedbackListener {
                override fun sendRate(rate: Float) {
                    // Ratings above 3, such as 3.5, 4 or 5, open the store listing and hide the
                    // general prompt for good; 3 or below only resets the order count that decides
                    // when the prompt shows again.
                    if (rate > 3) {
                        val _packageName = activity?.packageName
                        try {
                            // The market URI needs an installed store app;
                            // ActivityNotFoundException falls back to the web listing for the same
                            // package.
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$_packageName")))
                        } catch (anfe: ActivityNotFoundException) {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=$_packageName")
                                )
                            )
                        }
                        activity?.let {
                            PendingFeedBackHandler.hideGeneralFeedbackPermanently(it)
                        }
                    } else {
                        activity?.let {
                            PendingFeedBackHandler.resetOrdersCountToShowGeneralFeedback(it)
                        }
                    }
                }

                // Postponing uses up one strike of the general feedback prompt.
                override fun rateLater() {
                    activity?.let {
                        PendingFeedBackHandler.decreaseGeneralFeedbackStrike(it)
                    }
                }
            }
        }
    }

    /**
     * Two independent checks run on each resume: the general feedback dialog when
     * PendingFeedBackHandler allows it, then the order feedback screen for the last order still
     * waiting for feedback.
     */
    private fun handleOrderFeedbackReminder() {
        activity?.let {
            if (PendingFeedBackHandler.isGeneralFeedbackShowable(it)) {
                val calificateDialog = GeneralFeedBackModalFragment.newInstance(
                    "¿Disfrutando de Colmapp?",
                    "Evalúa tu experiencia en el Play Store.",
                    "Enviar",
                    "Mas tarde",
                    R.layout.modal_content_general_feedback
                )
                // Shown through childFragmentManager so onAttachFragment attaches its listener.
                calificateDialog.show(childFragmentManager, "FeedBackDialogFragment")
            }
        }
        activity?.let {
            val lastOrderPendingOfFeedBack = PendingFeedBackHandler.getLastOrderPendingOfFeedBack(it)
            if (lastOrderPendingOfFeedBack != null) {
                val intent = Intent(activity, OrderFeedbackActivity::class.java)
                intent.putExtra("increment_id", lastOrderPendingOfFeedBack.incrementId)
                intent.putExtra("entity_id", lastOrderPendingOfFeedBack.id)
                intent.putExtra("isFromOrderOnWay", false)
                // Unlike rateOrder, this path also passes the order's creation date.
                intent.putExtra("order_created", lastOrderPendingOfFeedBack.date)
                UIUtility.startSubActivity(activity, intent)
            }
        }
    }

    override fun onPause() {
        activity?.let {
            // Pairs with the registration in onResume.
            LocalBroadcastManager.getInstance(it).unregisterReceiver(productsBroadcastReceiver)
        }
        super.onPause()
    }

    override fun onDestroy() {
        // Drops slider posts still queued on the handler, and the timer is then cancelled and
        // purged of its cancelled task so no further ticks run.
        promotionPagerHandler?.removeCallbacksAndMessages(null)
        promotionPagerTimer?.cancel()
        promotionPagerTimer?.purge()
        // Detached here so the presenter stops calling this fragment after it is destroyed.
        presenter.detach()

        view?.findViewById<CustomViewPager>(R.id.pager)?.adapter = null
        view?.findViewById<CustomViewPager>(R.id.categoriesViewPager)?.adapter = null

        super.onDestroy()
    }

    private fun setupView() {
        val toolbar: Toolbar? = view?.findViewById(R.id.toolbar)
        toolbar?.visibility = View.VISIBLE
    }

    /**
     * Builds a new ViewPagerAdapter on every call, with one CategoriesHolderFragment per category
     * from CategoryUtility, titled by the category name and given its subcategories and the
     * current eventSession. With a null pager the adapter is built but attached to nothing.
     */
    private fun setupViewPager(viewPager: ViewPager?) {
        val adapter = ViewPagerAdapter(childFragmentManager)

        Log.d(TAG, "category list size::${CategoryUtility.getCategories()?.size}")

        for (category in CategoryUtility.getCategories()) {
            // A category without subcategories gets an empty list, so the ArrayList copy below
            // works.
            val sub_categories = category?.subCategories ?: emptyList()
            val categoryFragment: Fragment =
                CategoriesHolderFragment.newInstance(category, ArrayList(sub_categories), eventSession)
            adapter.addFragment(categoryFragment, category.name)
            adapter.notifyDataSetChanged()
        }

        viewPager?.adapter = adapter
        view?.findViewById<CustomTabLayout>(R.id.categoriesTabs)?.setupWithViewPager(viewPager)

        // Each call adds a category-tab logger to the tab layout.
        setOnTabLogger(view?.findViewById<CustomTabLayout>(R.id.categoriesTabs))
        viewPager?.offscreenPageLimit = 5
    }

    /**
     * A TabLayout's child 0 is the strip holding the tab views, so both lookups reach the same
     * strip: child 0 is the delivery tab and child 1 the in-store tab.
     */
    private fun setupToolbarViewPager() {
        val checkOutTab = view?.findViewById<TabLayout>(R.id.deliveryAndInStoreTabLayout)?.getChildAt(0) as? ViewGroup
        val deliveryTab = checkOutTab?.getChildAt(0)
        val checkInTab =
            view?.findViewById<TabLayout>(R.id.deliveryAndInStoreTabLayout)?.getChildAt(0) as? ViewGroup
        val inStoreTab = checkInTab?.getChildAt(1)

        activity?.let {
            deliveryTab?.background = ContextCompat.getDrawable(it, R.drawable.tab_bar_item_delivery_selector)
            inStoreTab?.background = ContextCompat.getDrawable(it, R.drawable.tab_bar_item_check_in_selector)
        }

        // Starts with the delivery colors; the final tab selection below may recolor the tabs.
        switchTabColors(deliveryTab, R.color.white, inStoreTab, R.color.colorYellowStrong)

        // The channel's behavior type hides the tab that does not apply: a delivery channel hides
        // in-store and a check-in channel hides delivery; any other type keeps both.
        if (eventSession?.channelBehavior?.behavior == HomeMenuBehavior.Delivery.type) {
            inStoreTab?.visibility = View.GONE
        } else if (eventSession?.channelBehavior?.behavior == HomeMenuBehavior.Checkin.type) {
            deliveryTab?.visibility = View.GONE
        }
        // The tab pair is visible only when the session's behavior is TakeOut, and gone for every
        // other behavior or for a null session.
        view?.findViewById<TabLayout>(R.id.deliveryAndInStoreTabLayout)?.visibility =
            if ((eventSession?.behavior == HomeMenuBehavior.TakeOut) or (eventSession?.behavior == HomeMenuBehavior.TakeOut)) View.VISIBLE else View.GONE

        view?.findViewById<TabLayout>(R.id.deliveryAndInStoreTabLayout)
            ?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                // Tab 0: without a default address the user is sent to add one and nothing else
                // changes. Otherwise a Checkin or Ask session empties the cart and becomes
                // Delivery, while TakeOut and Delivery keep the cart; then the address text,
                // banners and store-state broadcast are refreshed.
                override fun onTabSelected(tab: TabLayout.Tab) {
                    when (tab.position) {
                        0 -> {
                            switchTabColors(deliveryTab, R.color.white, inStoreTab, R.color.colorYellowStrong)
                            if (AddressUtility.getInstance().defaultAddress == null) {
                                val intent = Intent(activity, AddEditAddressActivity::class.java)
                                intent.putExtra("fromLogin", true)
                                intent.putExtra("hasNoDefaultAddress", true)
                                UIUtility.startSubActivity(activity, intent)
                            } else {
                                if ((eventSession?.behavior == HomeMenuBehavior.Checkin) or
                                    (eventSession?.behavior == HomeMenuBehavior.Ask) ){
                                    ShoppingCartUIUtility.getInstance().removeAll(activity)
                                    eventSession?.behavior = HomeMenuBehavior.Delivery
                                }
                                updateAddressTextView()
                                presenter.setUpBannerAndPromotions()
                                sendStoreStateChangeBroadcast()
                            }
                        }
                        1 -> {
                            // Guests cannot use check-in: tab 0 is selected again, which runs the
                            // tab-0 branch within this callback, and the register dialog opens.
                            if (UserUtility.isGuestUser()) {
                                view?.findViewById<TabLayout>(R.id.deliveryAndInStoreTabLayout)?.getTabAt(0)?.select()
                                showRegisterDialog()
                                return
                            }

                            switchTabColors(deliveryTab, R.color.colorAccent, inStoreTab, R.color.white)
                            eventSession?.let { LogEventUtility.logEventWithEventSession("Click CheckIn from Home", it) }

                            // Set before the shouldOnlySelectCheckinTab check, so a selection made
                            // in code also changes the behavior to TakeOut.
                            eventSession?.behavior = HomeMenuBehavior.TakeOut

                            if (shouldOnlySelectCheckinTab) return

                            // With internet access the presenter loads stores for the session, and
                            // the result comes back through goToStoreList; without it only a
                            // message is shown. The page view below is logged in both cases.
                            context?.let {
                                if (ErrorMessagesUIHelper.isInternetAvailable(it)) {
                                    eventSession?.let { session -> presenter.loadStoresByLocation(session) }
                                } else {
                                    ErrorMessagesUIHelper.showNoInternetMessage(it)
                                }
                            }

                            LogEventUtility.logPageViewEvent(LogEventUtility.PageViewEvent.CHECKIN)
                        }
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}

                override fun onTabReselected(tab: TabLayout.Tab) {}
            })

        // The listener is already in place, so this first selection runs it too.
        setStoreStateTabsAsSelected()
    }

    /**
     * The branch depends on requestCode and the returned extras only; resultCode is not read.
     * Without a "defaultAddress" extra the address-pick result changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == AddressListActivity.PICK_DELIVERY_ADDRESS_REQUEST) {
            if (data != null) {
                if (data.getParcelableExtra<Address>("defaultAddress") != null) {
                    val defaultAddress = data.getParcelableExtra<Address>("defaultAddress")
                    updateAddress(defaultAddress!!)
                }
            }
        } else if (requestCode == StoreListActivity.PICK_STORE_REQUEST_CODE) {
            // Null data, or data without a store, switches back to delivery.
            setSelectedStoreFromCheckInIntent(data)
        } else if(requestCode == 103 && data?.getStringExtra("couponCode") != null) {
            // Delivery goes to the pre-cart screen; Checkin and Ask first hand the session's store
            // to the cart repository and open the cart; other behaviors do nothing.
            when (eventSession?.behavior) {
                HomeMenuBehavior.Delivery -> UIUtility.startSubActivity(
                    activity,
                    PreShoppingCartActivity::class.java
                )
                HomeMenuBehavior.Checkin, HomeMenuBehavior.Ask -> {
                    eventSession?.store?.let { ShoppingCartRepository.setStore(it) }
                    UIUtility.startSubActivity(
                        activity,
                        ShoppingCartActivity::class.java
                    )
                }
                else -> {}
            }
        }
    }

    /**
     * Each tab view must be a LinearLayout with an ImageView at child 0, whose layout params are
     * margin params, and a TextView at child 1. The color arguments are resource ids resolved
     * through ContextCompat, and each icon's right margin is set to 0. Nothing happens while the
     * fragment has no activity.
     */
    private fun switchTabColors(deliveryTab: View?, deliveryColor: Int, inStoreTab: View?, inStoreColor: Int) {
        activity?.let {
            val textView1 = (deliveryTab as? LinearLayout)?.getChildAt(1) as? TextView
            val imageView1 = (deliveryTab as? LinearLayout)?.getChildAt(0) as? ImageView
            textView1?.setTextColor(ContextCompat.getColor(it, deliveryColor))
            val layoutParams =
                imageView1?.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.rightMargin = 0
            imageView1!!.requestLayout()

            val textView2 = ((inStoreTab as? LinearLayout)?.getChildAt(1) as? TextView)
            val imageView2 = ((inStoreTab as? LinearLayout)?.getChildAt(0) as? ImageView)
            textView2?.setTextColor(ContextCompat.getColor(it, inStoreColor))
            val layoutParams2 =
                imageView2?.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams2.rightMargin = 0
            imageView2?.requestLayout()
        }
    }

    /**
     * Select() runs the tab listener at once, so the flag only needs to stay set around that call.
     * The else branch selects tab 0, which may run the delivery branch and even open the
     * add-address screen.
     */
    private fun setStoreStateTabsAsSelected() {
        if ((eventSession?.behavior == HomeMenuBehavior.Checkin) or (eventSession?.behavior == HomeMenuBehavior.Ask) ){
            shouldOnlySelectCheckinTab = true
            view?.findViewById<TabLayout>(R.id.deliveryAndInStoreTabLayout)?.getTabAt(1)?.select()
            shouldOnlySelectCheckinTab = false
        } else {
            view?.findViewById<TabLayout>(R.id.deliveryAndInStoreTabLayout)?.getTabAt(0)?.select()
        }
    }

    /**
     * Delivery shows the default address's street0, or an empty string without one. Every other
     * behavior, including a null session, shows the store name, and a null name blanks the text.
     */
    fun updateAddressTextView() {
        if (eventSession?.behavior == HomeMenuBehavior.Delivery) {
            val address = AddressUtility.getInstance().defaultAddress
            if (address != null) {
                view?.findViewById<TextView>(R.id.addressTextView)?.text = address.street0
            } else {
                view?.findViewById<TextView>(R.id.addressTextView)?.text = ""
            }
        } else { //check in behavior
            view?.findViewById<TextView>(R.id.addressTextView)?.text = eventSession?.store?.name
        }
    }

    /**
     * The address bar is ignored for guests. Delivery opens the address list for a result that
     * comes back to onActivityResult; Checkin and Ask reload nearby stores when online; TakeOut
     * and other behaviors do nothing.
     */
    private fun setUpEvents() {
        view?.findViewById<View>(R.id.address_default_selected_layout)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                if (UserUtility.isGuestUser()) return

                eventSession?.let { LogEventUtility.logEventWithEventSession("Clicked Address Bar", it) }
                when (eventSession?.behavior) {
                    HomeMenuBehavior.Delivery -> {
                        if (!UserUtility.isGuestUser()) {
                            val intent = Intent(activity, AddressListActivity::class.java)
                            intent.putExtra("isFromHome", true)
                            UIUtility.startActivityForResult(activity, intent, AddressListActivity.PICK_DELIVERY_ADDRESS_REQUEST)
                        }
                    }
                    HomeMenuBehavior.Checkin, HomeMenuBehavior.Ask -> {
                        context?.let {
                            if (ErrorMessagesUIHelper.isInternetAvailable(it)) {
                                eventSession?.let { session -> presenter.loadStoresByLocation(session) }
                            } else {
                                ErrorMessagesUIHelper.showNoInternetMessage(it)
                            }
                        }
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * Joins the label and the formatted text with ": ", so label "Home" and text "Calle 1" show as
     * "Home: Calle 1". If StoreUtility reports no available stores, the store suggestion screen
     * opens.
     */
    private fun updateAddress(defaultAddress: Address) {
        val addressInfo = defaultAddress.address_label.plus(": ").plus(defaultAddress.addressFormatText)

        view?.findViewById<TextView>(R.id.addressTextView)?.text = addressInfo

        val stores = StoreUtility.getStoresList()
        val available_stores = StoreUtility.getAvailableStoresList(stores)
        if (available_stores.isEmpty()) {
            UIUtility.startSubActivity(activity, SuggestStoreActivity::class.java)
        }
    }

    private fun showRegisterDialog() {
        val registerFragment = RegisterDialogFragment()
        // Shown through the parent fragment manager rather than childFragmentManager, so
        // onAttachFragment here does not see it; requireFragmentManager throws if the fragment is
        // not attached to a manager.
        registerFragment.show(requireFragmentManager(), registerFragment.tag)
    }

    /**
     * Selecting tab 0 runs the tab-0 branch only if it was not already selected; the broadcast
     * below is sent either way.
     */
    override fun switchBackToDeliveryMode() {
        view?.findViewById<TabLayout>(R.id.deliveryAndInStoreTabLayout)?.getTabAt(0)?.select()
        sendStoreStateChangeBroadcast()
    }

    private fun sendStoreStateChangeBroadcast() {
        context?.let {
            val intent = Intent(ColmappPreferences.STORE_STATE_CHANGE.property)
            LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
        }
    }

    /**
     * Any intent with a "store" extra becomes a new Checkin session for that store under the main
     * check-in menu id, and the cart is emptied because it belonged to the previous mode. The
     * address text is updated here only in flow state B; a null intent or a missing store returns
     * to delivery.
     */
    private fun setSelectedStoreFromCheckInIntent(data: Intent?) {
        if (data?.getParcelableExtra<Colmado>("store") != null) {
            val selectedStore = data.getParcelableExtra<Colmado>("store")
            val session =
                EventSession(HomeMenu.IdEnum.MAIN_CHECKIN.value, HomeMenuEvent.Checkin, HomeMenuBehavior.Checkin, selectedStore)
            eventSession = session
            ShoppingCartUIUtility.getInstance().removeAll(activity)
            when (ColmappApplication.getFlowState()) {
                ColmappApplication.FlowState.B -> {
                    this.view?.findViewById<TextView>(R.id.addressTextView)?.text = session.store?.name
                }
                else -> {}
            }
        } else {
            switchBackToDeliveryMode()
        }
    }

    /**
     * Shows the activity's cart counter only when this fragment becomes visible and the cart has
     * items.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && activity != null) {
            activity?.findViewById<View>(R.id.cart_counter_action_layout)?.visibility = if (!ShoppingCartRepository.isCartEmpty()) View.VISIBLE else View.GONE
        }
    }

    /**
     * Saves the list for the slider runnable, hands it to the adapter and restarts from the first
     * page; called by the presenter and by the adult-flag observer.
     */
    override fun showPromotions(promotions: List<BannerSlideable>) {
        this.promotions = promotions
        promotionsPagerAdapter.setData(promotions)
        currentPage = 0
        view?.findViewById<CustomViewPager>(R.id.pager)?.setCurrentItem(currentPage)
    }

    /**
     * Navigation from the presenter and the slider is forwarded to the router created in
     * onViewCreated, which must exist before these calls.
     */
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
     * Logs the selected category tab with the session and skips logging without one. A tab whose
     * text is null is logged as the string "null", since toString on a null value returns it.
     */
    private fun setOnTabLogger(viewById: TabLayout?) {
        viewById?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                eventSession?.let {
                    LogEventUtility.logHomeCategoryWithEventSession(tab?.text.toString(), it)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

        })
    }

    /**
     * The presenter parses the link and may answer through performDispatcherAction.
     */
    override fun goToDeepLink(deepLink: String) {
        presenter.parseDeepLink(deepLink)
    }

    /**
     * Nothing is dispatched while the fragment has no context.
     */
    override fun performDispatcherAction(url: Uri, actionDispatcher: ActionDispatcher) {
        context?.let {
            actionDispatcher.dispatch(url, it, true)
        }
    }

    override fun goToStoreList(stores: List<Colmado>, eventSession: EventSession) {
        Log.d(TAG, "checkin stores:::$stores")
        // With no stores, an alert explains that none are available. Confirming it switches
        // MainActivity back to delivery, leaves PreHomeActivity as it is, and finishes any other
        // host activity.
        if (stores.isEmpty()) {
            UIUtility.showAlertWithoutTheme(activity,
                "No hay colmados disponibles para check-in en su ubicación",
                "Información",
                object : Callback {
                    override fun execute(params: Map<String?, Any?>) {
                        if (activity is MainActivity) {
                            (activity as? MainActivity)?.switchBackToDeliveryMode()
                        } else if (activity !is PreHomeActivity) {
                            activity?.finish()
                        }
                    }
                })
        } else {
            // The store list gets the stores, the check-in mode and the session;
            // FLAG_ACTIVITY_NO_HISTORY keeps it out of the back stack once the user leaves it.
            val intent = Intent(activity, StoreListActivity::class.java)
            intent.putParcelableArrayListExtra("stores", ArrayList(stores))
            intent.putExtra("isCheckin", true)
            intent.putExtra("modeOption", HomeMenu.IdEnum.MAIN_CHECKIN.value)
            intent.putExtra("eventSession", eventSession)
            intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
            UIUtility.startSubActivity(activity, intent)
        }
    }

    override fun showLoadingDialog() {
        dialog.show()
    }

    override fun hideLoadingDialog() {
        dialog.dismiss()
    }

    /**
     * Replaces the reference only; the promotions adapter and the category pages built earlier
     * keep the session they were given.
     */
    override fun setupEventSession(eventSession: EventSession?) {
        this.eventSession = eventSession
    }

    override fun setUpSearchBar(products: List<Product>) {
        // Both listeners below read the searchHelper field when they fire, so a later call here
        // also changes what existing listeners search.
        searchHelper = SearchHelper(products)
        val adapter = AutoCompleteSearchAdapter(context, searchHelper, android.R.layout.simple_dropdown_item_1line)
        view?.findViewById<SearchEditText>(R.id.autoCompleteTextView)?.setAdapter(adapter)
        // Picking a suggestion searches by the product's name with the flag set to true, and a
        // missing item becomes an empty query.
        view?.findViewById<SearchEditText>(R.id.autoCompleteTextView)?.onItemClickListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
            val item = (parent.getItemAtPosition(position)) as? Product
            val query = item?.name ?: ""
            val productEntitySearched = searchHelper.searchProductEntityByKey(query, true)
            LogEventUtility.logSearch(item?.name ?: "", productEntitySearched.size)

            item?.let { LogEventUtility.logSearchProducts(productEntitySearched, it.name, context) }
            ProductsUIUtility.startProductsActivity(activity, productEntitySearched, null, item?.name ?: "", null, eventSession)
        }
        view?.findViewById<SearchEditText>(R.id.autoCompleteTextView)?.setOnEditorActionListener(object: TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Handles the keyboard search action and IME_NULL, which hardware Enter sends, and
                // returns true to consume them; other actions return false so the default handling
                // runs. An empty query passes false as the second argument.
                return if (EditorInfo.IME_ACTION_SEARCH == actionId || EditorInfo.IME_NULL == actionId) {
                    val query = v.text.toString()
                    val productList = searchHelper.searchProductsByName(query, query.isNotEmpty())
                    if (productList != null) {
                        LogEventUtility.logSearchProducts(productList, query, context)
                    }
                    LogEventUtility.logSearch(query, productList.size)
                    ProductsUIUtility.startProductsActivity(activity, productList, null, query, null, eventSession)
                    true
                } else {
                    false
                }
            }
        })
    }

    override fun showAgeConfirmationDialog(product: Product) {
        router.showAgeConfirmationDialog(product)
    }

    /**
     * Shows the label with the message and arms the close icon. Closing slides the label down by
     * the icon's height while fading it out over 300 ms, then hides it and sets
     * persistentMessageClosed, which stops onViewCreated from requesting the message and makes
     * onResume hide the label.
     */
    override fun showLabelMessage(message: String?) {
        val labelMessageView = view?.findViewById<View>(R.id.labelMessage)
        labelMessageView?.visibility = View.VISIBLE
        val labelLabelView = view?.findViewById<TextView>(R.id.persistenMessageLabel)
        labelLabelView?.text = message
        view?.findViewById<ImageView>(R.id.closeLabelIcon)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                view?.findViewById<View>(R.id.labelMessage)
                    ?.animate()?.translationY(view!!.findViewById<ImageView>(R.id.closeLabelIcon).height.toFloat())?.alpha(0.0f)
                    ?.setDuration(300)?.setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            super.onAnimationEnd(animation)
                            view?.findViewById<View>(R.id.labelMessage)?.visibility = View.GONE
                            ColmappApplication.persistentMessageClosed = true
                        }
                    })
            }
        })
    }
}
