/*
 * Runs the main tabbed screen: a ViewPager of fragments kept in step with a bottom navigation bar,
 * with a MainPresenter doing the data work and calling back through the MainContract.View methods.
 * State is shared between the navigation listener, the page listener and onResume: the adapter,
 * currentMenuPosition, prevMenuItem and the inherited eventSession. Two local broadcast receivers
 * live from onResume to onPause and two from onCreate to onDestroy. The screen also opens products
 * pushed through the Marketing Cloud SDK, taking the id from an intent extra, shared preferences
 * or a pending id parked in ProductHelper. It shows an order follow-up sheet, the notification
 * badge, the address confirmation modal and a contact-center chat.
 */
package net.norlario.colmapp.clean.features.main

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.salesforce.marketingcloud.MarketingCloudSdk

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_main.*

import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.ViewPagerAdapter
import net.norlario.colmapp.clean.base.Constants
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuEvent
import net.norlario.colmapp.clean.data.source.local.PendingFeedBackHandler
import net.norlario.colmapp.clean.data.source.local.PreferencesManager
import net.norlario.colmapp.clean.features.addresslist.AddressListActivity
import net.norlario.colmapp.clean.features.dialog.AddressConfirmationModalFragment
import net.norlario.colmapp.clean.features.dialog.ModalListener
import net.norlario.colmapp.clean.features.dialog.ModalMultipleOptionListener
import net.norlario.colmapp.clean.features.event.EventProductsFragment
import net.norlario.colmapp.clean.features.home.HomeFragment
import net.norlario.colmapp.clean.features.livechat.ChatActivity
import net.norlario.colmapp.clean.features.orderdetails.OrderDetailsActivity
import net.norlario.colmapp.clean.features.orderfeedback.OrderFeedbackActivity
import net.norlario.colmapp.clean.features.prehome.PreHomeActivity
import net.norlario.colmapp.clean.features.register.RegisterDialogFragment
import net.norlario.colmapp.clean.features.shoppingcart.ShoppingCartBarBaseActivity
import net.norlario.colmapp.clean.usecases.chat.ChatInteractor
import net.norlario.colmapp.clean.usecases.user.PreHomeSettingsInteractor
import net.norlario.colmapp.core.ColmappActivity
import net.norlario.colmapp.core.ColmappApplication
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.utils.ActivityPermissionDelegate
import net.norlario.colmapp.utils.ColmappPreferences
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.Utility
import net.norlario.colmapp.utils.address.AddressUtility
import net.norlario.colmapp.utils.category.CategoryUtility
import net.norlario.colmapp.utils.orders.OrdersUtility
import net.norlario.colmapp.utils.product.ProductHelper
import net.norlario.colmapp.utils.store.StoreState
import net.norlario.colmapp.utils.user.UserUtility
import net.norlario.colmapp.view.custom_components.CustomButton
import net.norlario.colmapp.view.main.HomeMapFragment
import net.norlario.colmapp.view.notifications.OrdersNotificationsFragment
import net.norlario.colmapp.view.products.ProductsDetailActivity
import net.norlario.colmapp.view.profile.ProfileFragment
import net.norlario.colmapp.view.refer_friends.ReferFriendsActivity
import net.norlario.colmapp.view.search.SearchFragment
import net.norlario.colmapp.model.entities.HomeMenu

class MainActivity : ShoppingCartBarBaseActivity(), MainContract.View, MarketingCloudSdk.WhenReadyListener, ModalListener, ModalMultipleOptionListener {

    /**
     * Created and attached in onCreate before anything else uses it, and detached in onDestroy;
     * every receiver and listener below calls into it.
     */
    private lateinit var presenter: MainContract.Presenter<MainContract.View>

    private var router: MainContract.Router? = null

    /**
     * Registered in onResume and unregistered in onPause, so order-status broadcasts only refresh
     * the badge while this screen is in the foreground.
     */
    private lateinit var statusChangeBroadcastReceiver: BroadcastReceiver

    /**
     * Same resume/pause lifetime as the status receiver; it reloads store data when a
     * CALL_INIT_LOAD broadcast arrives.
     */
    private lateinit var redisUpdateBroadcastReceiver: BroadcastReceiver

    /**
     * Last menu item checked by the page listener, unchecked before the next one is checked; while
     * null, item 0 is unchecked instead.
     */
    private var prevMenuItem: MenuItem? = null

    /**
     * Page index of the selected pager page; onResume reads its title to decide whether the cart
     * bar is shown.
     */
    private var currentMenuPosition = 0

    /**
     * Replaced by a new adapter on every setupViewPager call and null until the first one.
     */
    private var mViewPagerAdapter: ViewPagerAdapter? = null

    private var permissionDelegate: ActivityPermissionDelegate? = null

    /**
     * Found by id only after addNotificationBadge has inflated the badge view into the navigation
     * bar; showNotificationCount toggles it.
     */
    private var notificationBadge: TextView? = null

    /**
     * Registered in onCreate and unregistered in onDestroy, so a registration rebuilds the pager
     * even if it arrives while paused.
     */
    private lateinit var userDidRegisterReceiver: BroadcastReceiver

    /**
     * Home fragment chosen from the flow state in setupViewPager; kept so switchBackToDeliveryMode
     * can forward to it.
     */
    private var homeColmappFragment: Fragment? = null

    /**
     * Same create/destroy lifetime as userDidRegisterReceiver.
     */
    private lateinit var feedBackBroadCast: BroadcastReceiver

    private val chatInteractor = ChatInteractor()

    /**
     * Disposed before each new chat lookup and in onDestroy, so only the latest lookup can start
     * ChatActivity and none can after the activity is gone.
     */
    private var chatDisposable: Disposable? = null

    /**
     * Kept so setupViewPager can remove the previous listener before adding a new one; without
     * this, each rebuild would stack another listener on the same ViewPager.
     */
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null

    /**
     * Lazy, so it is built on first use, when the activity can serve as its Context.
     */
    private val preferenceManager by lazy {
        PreferencesManager(this)
    }

    /**
     * Non-cancelable loading dialog, built on first use and shown or dismissed only when the
     * presenter calls showLoadingDialog and hideLoadingDialog.
     */
    private val dialog: ProgressDialog by lazy {
        ProgressDialog(this).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setMessage("Cargando...")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate")
        // The layout must be set before the presenter sets up the view and before the synthetic
        // navigation and viewPager references are read.
        setContentView(R.layout.activity_main)
        presenter = MainPresenter()
        presenter.attach(this)
        presenter.setupView()
        setUpShoppingCartBaseEvent()

        navigation?.itemIconTintList = null

        val isGuestUser = UserUtility.isGuestUser()
        // The Marketing Cloud SDK is requested only for a signed-in customer with an entity id,
        // because ready() builds the contact key from that id.
        if (!isGuestUser && !UserUtility.getCustomer().entity_id.isNullOrEmpty()) {
            MarketingCloudSdk.requestSdk(this)
        }

        // The listener is attached before selectedItemId is set, so selecting home runs its home
        // branch once right away.
        navigation?.let {view ->
            view.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
            view.selectedItemId = R.id.navigation_home
            view.itemIconTintList = null

            // Removing the stores item shortens the menu by one, matching the pager, which then
            // has no STORES page; homePage accounts for the same shift.
            if (!PreHomeSettingsInteractor.IS_PRE_HOME_ENABLED) {
                view.menu.removeItem(R.id.navigation_stores)
            }
        }
        LogEventUtility.logPageViewEvent(LogEventUtility.PageViewEvent.HOME)

        // The stored message is read and then removed, so it is shown at most once; apply() writes
        // the removal asynchronously.
        val sharedPreferences = getSharedPreferences("salesforce", Activity.MODE_PRIVATE)
        val mensaje = sharedPreferences.getString("mensaje_sales_force", null)

        val editor = sharedPreferences.edit()
        editor.remove("mensaje_sales_force")
        editor.apply()

        if (!mensaje.isNullOrEmpty()) {
            UIUtility.showAlertWithoutTheme(this, mensaje, "Colmapp")
        }

        openProductFromSalesForce()

        // A detailing order present at creation opens the follow-up sheet; the sheet's close
        // button, goToPreHome and goToAddressList clear it.
        if (OrdersUtility.getDetailingOrder() != null) {
            createOrderFollowUpDialog()
        }

        // Order matters: the pager is built, then the badge view is inflated into the navigation
        // item, and only then can findViewById find notifications_badge for the cast.
        setupViewPager()
        addNotificationBadge()
        notificationBadge = findViewById<View>(R.id.notifications_badge) as TextView

        statusChangeBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Any order-status change refetches the count, which comes back through
                // showNotificationCount.
                presenter.fetchNotificationCount()
            }
        }

        redisUpdateBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // With a single store selected, data reloads for that store using the broadcast's
                // modeOption, defaulting to MAIN_CHECKIN; with ALL_STORES it reloads by event
                // name, or does nothing when there is no session or name.
                if (ColmappActivity.getStoreState().storeStateEnum != StoreState.StoreStateEnum.ALL_STORES) {
                    val store = ColmappActivity.getStoreState().store

                    val mode = intent?.getStringExtra("modeOption")
                        ?: HomeMenu.IdEnum.MAIN_CHECKIN.value
                    presenter.performInitLoad(store, mode)
                } else {
                    eventSession?.eventName?.let { presenter.performInitLoad(it) }
                }
            }
        }

        feedBackBroadCast = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Nothing happens when the context is null or no order is pending feedback;
                // otherwise only the last pending order opens the feedback screen.
                val lastOrderPendingOfFeedBack = context?.let { PendingFeedBackHandler.getLastOrderPendingOfFeedBack(it) }
                if (lastOrderPendingOfFeedBack != null) {
                    val intentTime = "" + lastOrderPendingOfFeedBack.date + lastOrderPendingOfFeedBack.time

                    val intent = Intent(this@MainActivity, OrderFeedbackActivity::class.java)
                    intent.putExtra("increment_id", lastOrderPendingOfFeedBack.incrementId)
                    intent.putExtra("entity_id", lastOrderPendingOfFeedBack.id)
                    intent.putExtra("isFromOrderOnWay", false)
                    intent.putExtra("order_created", lastOrderPendingOfFeedBack.date)
                    intent.putExtra("order_time", lastOrderPendingOfFeedBack.time)
                    intent.putExtra("ifFromBroadCast", true)
                    UIUtility.startSubActivity(this@MainActivity, intent)
                }
            }
        }

        userDidRegisterReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Rebuilding the pager after registration re-runs the guest check, so the
                // ORDER_HISTORY and PERFIL pages are added for the now-registered user.
                setupViewPager()
            }

        }

        LocalBroadcastManager.getInstance(this).registerReceiver(userDidRegisterReceiver, IntentFilter(
                "user-did-register"))

        LocalBroadcastManager.getInstance(this).registerReceiver(feedBackBroadCast,
                IntentFilter("order-feedback"))



        // The parked id is read and cleared at once, so it is tried only once; this includes an id
        // parked moments earlier by showSalesForceProduct when the product list was empty. If no
        // product matches, the id is dropped.
        val salesForceProductId: String? = ProductHelper.getProductIdUrl()
        ProductHelper.setProductIdUrl(null)
        if (!salesForceProductId.isNullOrEmpty()) {
            val tempProduct: Product? = ProductHelper.getProductById(salesForceProductId)
            if (tempProduct != null) {
                val productsDetailIntent = Intent(this, ProductsDetailActivity::class.java)
                ProductHelper.setSelectedProductDetail(tempProduct)
                ProductHelper.setProductsDetailList(ProductHelper.getProducts())
                productsDetailIntent.putExtra("position", ProductHelper.getProductPositionById(salesForceProductId))
                UIUtility.startSubActivity(this, productsDetailIntent)
            }
        }
    }

    /**
     * Only a Delivery event session leads to the address check; the presenter then decides whether
     * to call showAddressConfirmationDialog.
     */
    private fun showAddressDialog() {
        if (eventSession?.event == HomeMenuEvent.Delivery) {
            presenter.showAddressConfirmation()
        }
    }

    /**
     * Guests get no modal. For signed-in users the modal shows the default address, and the
     * presenter is asked to turn the setting off right after showing it.
     */
    override fun showAddressConfirmationDialog() {
        val isGuestUser = UserUtility.isGuestUser()

        if (!isGuestUser) {
            val defaultAddress = AddressUtility.getInstance().defaultAddress
            AddressConfirmationModalFragment.newInstance("Confirma la dirección",
                    getString(R.string.address_confirmation_dialog_description),
                    "Si, Continuar",
                    "No, Elegir otra",
                    defaultAddress)
                    .show(supportFragmentManager, "address_confirmation_modal_fragment")

            presenter.disableAddressConfirmationSetting()
        }
    }

    /**
     * Confirming keeps the current address, so closing the modal is all that is needed.
     */
    override fun onModalPositiveButtonClicked() {
        dimissDialogFragment()
    }

    /**
     * Finds the modal by the tag used when showing it; as? makes this a no-op when no such
     * fragment exists.
     */
    private fun dimissDialogFragment() {
        val childFragment = supportFragmentManager.findFragmentByTag("address_confirmation_modal_fragment")
        (childFragment as? DialogFragment)?.dismiss()
    }

    /**
     * Signed-in users go to the address list to pick another address; the modal is dismissed in
     * both cases.
     */
    override fun onModalNegativeButtonClicked() {
        val isGuestUser = UserUtility.isGuestUser()

        if (!isGuestUser) {
            val intent = Intent(this, AddressListActivity::class.java)
            UIUtility.startSubActivity(this, intent)
        }

        dimissDialogFragment()
    }

    override fun onPause() {
        // Both resume-scoped receivers are unregistered here, pairing each registration made in
        // onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusChangeBroadcastReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(redisUpdateBroadcastReceiver)

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // Re-registered on every resume, and the count is fetched right away to pick up changes
        // broadcast while paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(statusChangeBroadcastReceiver,
                IntentFilter(ColmappPreferences.ORDER_STATUS_CHANGED.property))
        LocalBroadcastManager.getInstance(this).registerReceiver(redisUpdateBroadcastReceiver,
                IntentFilter(ColmappPreferences.CALL_INIT_LOAD.property))
        presenter.fetchNotificationCount()

        // The cart bar is shown only when the current page's title is HOME; on any other page it
        // is hidden.
        if (mViewPagerAdapter?.getPageTitle(currentMenuPosition) == "HOME") {
            if (findViewById<ConstraintLayout>(R.id.shoppingCartBarConstraintLayout) != null) {
                updateCartBar(this)
            }
        }else{
            findViewById<ConstraintLayout>(R.id.shoppingCartBarConstraintLayout)?.visibility = View.GONE
        }

        // Refreshes the pager's pages each time the screen returns.
        mViewPagerAdapter?.notifyDataSetChanged()
        presenter.getLastestVersion()
    }

    override fun onDestroy() {
        // Disposing the chat lookup keeps its callbacks from starting ChatActivity after destroy.
        presenter.detach()
        chatDisposable?.dispose()

        LocalBroadcastManager.getInstance(this).unregisterReceiver(userDidRegisterReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(feedBackBroadCast)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Log.i(TAG, "onRequestPermissionResult()")

        if (requestCode == 9004) {
            if (!Utility.checkPermissions(this, arrayOf<String>(Manifest.permission.READ_CONTACTS))) {
                val intent = Intent(this, ReferFriendsActivity::class.java)
                startActivity(intent)
            }
        }
        // When the delegate consumes the result, super is not called; with no delegate set, super
        // is always called.
        if (permissionDelegate != null) {
            if (!permissionDelegate!!.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * An intent extra takes priority; otherwise the id stored in preferences is used and removed
     * right after reading, so a stored product opens only once.
     */
    private fun openProductFromSalesForce() {
        val bundle = intent.extras
        val salesForceProductId = bundle?.getString("salesforce_product")

        if (!salesForceProductId.isNullOrEmpty()) {

            showSalesForceProduct(salesForceProductId)

        } else {
            val sharedPreferences = getSharedPreferences("salesforce", Activity.MODE_PRIVATE)
            val productoVar = sharedPreferences.getString("producto_sales_force", null)

            val editor = sharedPreferences.edit()
            editor.remove("producto_sales_force")
            editor.apply()

            productoVar?.let {
                showSalesForceProduct(productoVar)
            }
        }
    }

    /**
     * With a non-empty product list the product opens directly at its position. With 0 products
     * loaded, the id is parked via setProductIdUrl for the lookup later in onCreate.
     */
    private fun showSalesForceProduct(salesForceProductId: String) {
        if (ProductHelper.getProducts().size > 0) {
            val tempProduct: Product? = ProductHelper.getProductById(salesForceProductId)
            if (tempProduct != null) {
                val productsDetailIntent = Intent(this, ProductsDetailActivity::class.java)
                ProductHelper.setSelectedProductDetail(tempProduct)
                ProductHelper.setProductsDetailList(ProductHelper.getProducts())
                productsDetailIntent.putExtra("position",
                        ProductHelper.getProductPositionById(salesForceProductId))
                UIUtility.startSubActivity(this, productsDetailIntent)
            }
        } else {
            ProductHelper.setProductIdUrl(salesForceProductId)
        }
    }

    /** The HOME page: 2 when the STORES placeholder is page 0, otherwise 1. */
    private val homePage get() = if (PreHomeSettingsInteractor.IS_PRE_HOME_ENABLED) 2 else 1

    /**
     * Page indices this listener sets follow the order built in setupViewPager: STORES (only with
     * the pre-home), SEARCH, HOME, ORDER_HISTORY, PERFIL. Returning false leaves the previous item
     * selected, which is how guests stay put on cart and profile.
     */
    private val mOnNavigationItemSelectedListener: BottomNavigationView.OnNavigationItemSelectedListener
            = object : BottomNavigationView.OnNavigationItemSelectedListener {
        // The branches move the pager relative to homePage. Without the pre-home, homePage is 1,
        // so search goes to page 0, cart to page 2 and profile to page 3.
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.navigation_home -> {
                    viewPager?.currentItem = homePage
                    presenter.fetchRedisUpdateTime()
                    return true
                }
                R.id.navigation_search -> {
                    viewPager?.currentItem = homePage - 1
                    presenter.fetchRedisUpdateTime()
                    return true
                }
                R.id.navigation_stores -> {
                    // The stores tab shows an empty placeholder page and launches PreHomeActivity,
                    // reusing an existing instance and clearing what is above it.
                    viewPager?.currentItem = 0
                    OrdersUtility.setDetailingOrder(null)
                    val intent = Intent(this@MainActivity, PreHomeActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    UIUtility.startActivity(this@MainActivity, intent)
                    return true
                }
                R.id.navigation_cart -> {
                    if (UserUtility.isGuestUser()) {
                        showRegisterDialog()
                        return false
                    }
                    viewPager?.currentItem = homePage + 1
                    return true
                }
                R.id.navigation_profile -> {
                    if (UserUtility.isGuestUser()) {
                        showRegisterDialog()
                        return false
                    }
                    viewPager?.currentItem = homePage + 2
                    return true
                }
            }
            return false
        }
    }

    /**
     * Builds the pages in the order the navigation relies on. A signed-in user with the pre-home
     * gets five pages (STORES, SEARCH, HOME, ORDER_HISTORY, PERFIL); a guest without it gets two
     * (SEARCH, HOME). HOME uses the flow's fragment only when categories exist and the presenter
     * reports the categories variation, otherwise EventProductsFragment.
     */
    fun setupViewPager() {
        mViewPagerAdapter = ViewPagerAdapter(supportFragmentManager)
        when (ColmappApplication.getFlowState()) {
            ColmappApplication.FlowState.A -> run {

            }
            ColmappApplication.FlowState.B -> homeColmappFragment = HomeFragment()
            else -> homeColmappFragment = HomeMapFragment()
        }

                if(PreHomeSettingsInteractor.IS_PRE_HOME_ENABLED) {
                    // A bare Fragment fills the STORES slot because that tab launches
                    // PreHomeActivity instead of showing a page.
                    mViewPagerAdapter?.addFragment(Fragment(), "STORES")
                }
                mViewPagerAdapter?.addFragment(SearchFragment(), "SEARCH")
                mViewPagerAdapter?.addFragment(
                        if (CategoryUtility.getCategories().size > 0 &&
                                presenter.isCategoriesShownVariation()) homeColmappFragment
                        else EventProductsFragment(), "HOME")

                if (!UserUtility.isGuestUser()) {
                    mViewPagerAdapter?.addFragment(OrdersNotificationsFragment.newInstance(this), "ORDER_HISTORY")
                    mViewPagerAdapter?.addFragment(ProfileFragment(), "PERFIL")
                }

                // With a limit of 4 on each side and at most five pages, every page stays created
                // while the user switches tabs.
                viewPager?.offscreenPageLimit = 4
                viewPager?.adapter = mViewPagerAdapter
                pageChangeListener?.let { viewPager?.removeOnPageChangeListener(it) }
                pageChangeListener = object : ViewPager.OnPageChangeListener {

                    override fun onPageScrollStateChanged(state: Int) {

                    }

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }

                    override fun onPageSelected(position: Int) {

                        // Landing on page 0 selects the search item, whose listener moves the
                        // pager to homePage - 1. With the pre-home, a swipe to the STORES
                        // placeholder (page 0) therefore bounces to page 1, SEARCH; without it,
                        // page 0 is SEARCH itself.
                        if (position == 0) {
                            navigation.selectedItemId = R.id.navigation_search;
                            currentMenuPosition = position
                            return
                        }

                        currentMenuPosition = position
                        if (prevMenuItem != null) {
                            prevMenuItem?.isChecked = false
                        } else {
                            navigation?.menu?.getItem(0)?.isChecked = false
                        }
                        // The menu item at the page's own index is checked and remembered so it
                        // can be unchecked on the next page change.
                        navigation?.menu?.getItem(position)?.isChecked = true
                        prevMenuItem = navigation?.menu?.getItem(position)
                        // Same cart bar rule as onResume, applied on each page change.
                        if (mViewPagerAdapter?.getPageTitle(currentMenuPosition) == "HOME") {
                            if (findViewById<ConstraintLayout>(R.id.shoppingCartBarConstraintLayout) != null) {
                                updateCartBar(this@MainActivity)
                            }
                        }else{
                            findViewById<ConstraintLayout>(R.id.shoppingCartBarConstraintLayout)?.visibility = View.GONE
                        }
                    }
                }
                viewPager?.addOnPageChangeListener(pageChangeListener!!)

                // Starts on the HOME page, the same index as homePage, and selects the home item
                // so the navigation listener runs for it.
                viewPager?.currentItem = if (PreHomeSettingsInteractor.IS_PRE_HOME_ENABLED) 2 else 1
                navigation?.selectedItemId  = R.id.navigation_home
    }

    /**
     * Tags the registration with the app's version name and sets the contact key from the
     * customer's entity id, then commits. A missing package info is rethrown as a
     * RuntimeException; any other exception is only logged.
     */
    override fun ready(marketingCloudSdk: MarketingCloudSdk) {
        try {
            Log.v("Jordan", "Calling onReadyForPush")
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val version = packageInfo.versionName
            val registrationManager = marketingCloudSdk.registrationManager
            registrationManager.edit()
                    .addTags(version)
                    .setContactKey("DO" + UserUtility.getCustomer().entity_id)
                    .commit()
        } catch (e: PackageManager.NameNotFoundException) {
            throw RuntimeException(e.message)
        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
        }
    }

    /**
     * Back never falls through to super; it always opens the pre-home or the address list,
     * depending on the pre-home setting.
     */
    override fun onBackPressed() {
        if (PreHomeSettingsInteractor.IS_PRE_HOME_ENABLED) {
            goToPreHome()
        } else {
            goToAddressList()
        }
    }


    private fun goToPreHome() {
        // Clearing the detailing order means a later onCreate will not show the follow-up sheet
        // again.
        OrdersUtility.setDetailingOrder(null)
        val intent = Intent(this, PreHomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        UIUtility.startActivity(this, intent)
    }

    private fun goToAddressList() {
        OrdersUtility.setDetailingOrder(null)
        val intent = Intent(this, AddressListActivity::class.java)
        // The address list is told it was opened from address confirmation; the flags reuse an
        // existing instance and drop the activities above it.
        intent.putExtra("isFromAddressConfirmation", true)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        UIUtility.startActivity(this, intent)
    }

    private fun addNotificationBadge() {
        val menuView: BottomNavigationMenuView = navigation?.getChildAt(0) as BottomNavigationMenuView

        // The badge is attached to the orders item, which follows the home item
        val itemView: BottomNavigationItemView = menuView.getChildAt(homePage + 1) as BottomNavigationItemView

        val badge: View = LayoutInflater.from(this)
                .inflate(
                        R.layout.notification_badge_view,
                        menuView,
                        false)

        itemView.addView(badge)
    }

    /**
     * A positive count shows the number, for example 3 shows "3"; zero or a negative count hides
     * the badge.
     */
    override fun showNotificationCount(count: Int) {
        if (count > 0) {
            notificationBadge?.visibility = View.VISIBLE
            notificationBadge?.text = count.toString()

        } else {
            notificationBadge?.visibility = View.GONE
        }
    }

    /**
     * Forwards only when the HOME page holds the HomeFragment from the features.home package,
     * which setupViewPager picks for FlowState B.
     */
    fun switchBackToDeliveryMode() {
        if (homeColmappFragment is net.norlario.colmapp.clean.features.home.HomeFragment) {
            (homeColmappFragment as net.norlario.colmapp.clean.features.home.HomeFragment).switchBackToDeliveryMode()
        }
    }

    /**
     * Shows the order number in a bottom sheet. The close button clears the detailing order; the
     * go-to-order button opens the order details with the order, its benefit flag and the event
     * session, and leaves the detailing order set.
     */
    private fun createOrderFollowUpDialog() {
        val detailingOrder = OrdersUtility.getDetailingOrder()
        detailingOrder?.let {
            val orderCreatedDialog = BottomSheetDialog(this)
            val orderView: View = layoutInflater.inflate(R.layout.order_thanks_layout, null)
            orderCreatedDialog.setContentView(orderView)
            orderCreatedDialog.setCancelable(false)

            val orderIdTextView: TextView = orderView.findViewById(R.id.orderIdTextView)
            orderIdTextView.text = "#${detailingOrder.increment_id}"

            orderView.findViewById<ImageButton>(R.id.closeDialogButton).setOnClickListener {
                OrdersUtility.setDetailingOrder(null)
                orderCreatedDialog.dismiss()
            }

            orderView.findViewById<CustomButton>(R.id.goToOrderButton).setOnClickListener {
                orderCreatedDialog.dismiss()
                val intent: Intent = Intent(this@MainActivity, OrderDetailsActivity::class.java)
                intent.putExtra("current_order", detailingOrder)
                intent.putExtra("Benefit", detailingOrder.isBenefit)
                intent.putExtra("eventSession", eventSession)
                UIUtility.startSubActivity(this@MainActivity, intent)
            }
            orderCreatedDialog.setOnCancelListener { dialogInterface ->

            }
            orderCreatedDialog.setCanceledOnTouchOutside(true)
            orderCreatedDialog.show()


        }
    }

    /**
     * Shown to guests who tap cart or profile; the navigation listener then returns false, so the
     * tab does not change.
     */
    private fun showRegisterDialog() {
        val registerDialogFragment = RegisterDialogFragment()
        registerDialogFragment.show(supportFragmentManager, registerDialogFragment.tag)
    }

    override fun restartView() {
        // Rebuilds the activity, so onCreate runs again with fresh pages, receivers and presenter.
        recreate()
    }

    override fun showLoadingDialog() {
        dialog.show()
    }

    override fun hideLoadingDialog() {
        dialog.dismiss()
    }

    /**
     * Compares the installed versionCode with the server version as integers and shows the
     * snackbar only while the stored flag reads false. Example: installed 120, server "125", flag
     * "false" shows the snackbar and stores "true", so it is not shown again; nothing in this
     * class sets the flag back to false.
     */
    override fun showUpdateLastestVersion(version: String) {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        val versionCode = packageInfo.versionCode.toString()
        val isLastestVersion = preferenceManager.getPreference("IS_APP_LATEST_VERSION", false.toString())?.toBoolean()

        if (versionCode.toInt() < version.toInt() && isLastestVersion == false) {
            UIUtility.showSnackBar(navigation, this)
            preferenceManager.setPreference("IS_APP_LATEST_VERSION", true.toString())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A successful repay result is rebroadcast locally so other screens can react to the
        // repaid order.
        if (requestCode == Constants.ORDER_REPAY_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(ColmappPreferences.ORDER_REPAID_SUCCESFULLY.property))
            }
        }
    }

    /**
     * The presenter hands over the session that the CALL_INIT_LOAD receiver, the address check and
     * the order details intent read.
     */
    override fun setupEventSession(eventSession: EventSession?) {
        this.eventSession = eventSession
    }

    /**
     * Actions are matched as exact strings; any other value is ignored.
     */
    override fun onActionClicked(action: String) {
        if (action == "emailIdetifier") {
            UIUtility.sendBannedPromotionsEmail(this)
        } else if (action == "chatIdentifier") {

            val customer = UserUtility.getCustomer()
            // A pending lookup is disposed first, so only the newest channel URL opens the chat.
            chatDisposable?.dispose()
            chatDisposable = chatInteractor.getChannelUrlForContactCenter(customer.entity_id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableSingleObserver<String>() {
                        override fun onSuccess(channelUrl: String) {

                            val intent = Intent(this@MainActivity, ChatActivity::class.java)
                            intent.putExtra("CHAT_URL", channelUrl)
                            intent.putExtra("fromAssistanceCenter", true)
                            startActivity(intent)
                        }

                        // A failed lookup is logged and shown as an alert; no chat screen opens.
                        override fun onError(e: Throwable) {
                            Log.e(TAG, e.message, e)
                            UIUtility.showAlertWithoutTheme(this@MainActivity, "No se pudo abrir el chat", "Colmapp")
                        }
                    })

        }
    }

    override fun onNegativeActionClicked() {

    }

    companion object {
        /**
         * Log tag built from the class's simple name.
         */
        val TAG: String = MainActivity::class.java.simpleName
    }

}
