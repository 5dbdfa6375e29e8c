/*
 * Runs an event-mode home screen that keeps a bottom navigation bar in step with a ViewPager. The
 * pager's pages are an optional STORES placeholder, a products page, and, for registered users
 * only, coupon, order-history and profile pages. Navigation taps move the pager by offsets from
 * homePage, and swipes check the menu item at the same index, so both directions rely on pages and
 * menu items sharing one order. MainPresenter is attached in onCreate and detached in onDestroy,
 * and it calls back through the MainContract.View methods here to fill badges, set the event
 * session and show loading or address prompts. Local broadcasts trigger data reloads, a full
 * rebuild after registration, and the order-feedback screen.
 */
package net.norlario.colmapp.clean.features.event

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_baseball_main.*

import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.ViewPagerAdapter
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuEvent
import net.norlario.colmapp.clean.data.source.local.PendingFeedBackHandler
import net.norlario.colmapp.clean.data.source.local.PreferencesManager
import net.norlario.colmapp.clean.features.addresslist.AddressListActivity
import net.norlario.colmapp.clean.features.coupon.CouponFragment
import net.norlario.colmapp.clean.features.dialog.AddressConfirmationModalFragment
import net.norlario.colmapp.clean.features.dialog.ModalListener
import net.norlario.colmapp.clean.features.dialog.ModalMultipleOptionListener
import net.norlario.colmapp.clean.features.home.BaseHomeActivity
import net.norlario.colmapp.clean.features.home.HomeFragment
import net.norlario.colmapp.clean.features.livechat.ChatActivity
import net.norlario.colmapp.clean.features.main.MainContract
import net.norlario.colmapp.clean.features.main.MainPresenter
import net.norlario.colmapp.clean.features.orderfeedback.OrderFeedbackActivity
import net.norlario.colmapp.clean.features.prehome.PreHomeActivity
import net.norlario.colmapp.clean.features.register.RegisterDialogFragment
import net.norlario.colmapp.clean.usecases.chat.ChatInteractor
import net.norlario.colmapp.clean.usecases.user.PreHomeSettingsInteractor
import net.norlario.colmapp.core.ColmappActivity
import net.norlario.colmapp.utils.ColmappPreferences
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.address.AddressUtility
import net.norlario.colmapp.utils.category.CategoryUtility
import net.norlario.colmapp.utils.coupon.CouponUtility
import net.norlario.colmapp.utils.orders.OrdersUtility
import net.norlario.colmapp.utils.user.UserUtility
import net.norlario.colmapp.view.notifications.OrdersNotificationsFragment
import net.norlario.colmapp.view.profile.ProfileFragment

class EventHomeActivity: BaseHomeActivity(), MainContract.View,
    ModalListener, ModalMultipleOptionListener {

    /**
     * Built on first use, which in this class happens only in showUpdateLastestVersion.
     */
    private val preferenceManager by lazy {
        PreferencesManager(this)
    }
    /**
     * Replaced by a new adapter each time setupViewPager runs, including the rebuild after a
     * user-did-register broadcast.
     */
    private var viewPagerAdapter: ViewPagerAdapter? = null
    private val chatInteractor= ChatInteractor()
    /**
     * Holds the chat-channel lookups from onActionClicked; clearing it in onDestroy disposes any
     * pending lookup, so its callbacks no longer run.
     */
    private val disposables = CompositeDisposable()
    /**
     * Kept so that addNotificationBadge can detach the previously inflated badge before adding a
     * new one. Without it, a rebuild would stack two badges on the same item.
     */
    private var notificationBadgeRoot: View? = null
    private var couponBadgeRoot: View? = null
    private lateinit var presenter: MainPresenter
    private var notificationBadge: TextView? = null
    private var couponBadge: TextView? = null
    /**
     * Registered only between onResume and onPause, while the other two receivers below live from
     * onCreate to onDestroy.
     */
    private lateinit var redisUpdateBroadcastReceiver: BroadcastReceiver
    private lateinit var userDidRegisterReceiver: BroadcastReceiver
    private lateinit var feedBackBroadCast: BroadcastReceiver
    /**
     * Menu item that onPageSelected checked last, so it can be unchecked on the next change. It is
     * null until the first selection of a page other than 0, and item 0 is unchecked instead in
     * that case.
     */
    private var prevMenuItem: MenuItem? = null
    /**
     * Pager index last reported by onPageSelected; onResume reads its page title to decide whether
     * the cart bar shows. It starts at 0, which is the STORES placeholder when pre-home is on.
     */
    private var currentMenuPosition: Int= 0

    /**
     * Cannot be dismissed by back or an outside touch, so only hideLoadingDialog closes it.
     */
    private val dialog by lazy {
        ProgressDialog(this).apply{
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setMessage("Cargando...")
        }
    }

    /** The PRODUCTS page: 1 when the STORES placeholder is page 0, otherwise 0. */
    private val homePage get() = if (PreHomeSettingsInteractor.IS_PRE_HOME_ENABLED) 1 else 0

    /**
     * Returning true lets the bar mark the tapped item as selected; returning false keeps the old
     * selection, which is what guests get along with the register dialog. Page targets are offsets
     * from homePage: with pre-home on, coupon goes to 2, cart to 3 and profile to 4; with it off,
     * to 1, 2 and 3. In setupViewPager's order, homePage + 2 is the ORDER_HISTORY page.
     */
    private val mOnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {

        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.navigation_home -> {
                    viewPager?.currentItem = homePage
                    presenter.fetchRedisUpdateTime()
                    return true
                }
                // CLEAR_TOP with SINGLE_TOP reuses an existing PreHomeActivity in the task and
                // finishes the activities above it. The detailing order is cleared before leaving.
                R.id.navigation_stores -> {
                    viewPager?.currentItem = 0
                    OrdersUtility.setDetailingOrder(null)
                    val intent = Intent(this@EventHomeActivity, PreHomeActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    UIUtility.startActivity(this@EventHomeActivity, intent)
                    return true
                }
                R.id.navigation_coupon -> {
                    if (UserUtility.isGuestUser()) {
                        showRegisterDialog()
                        return false
                    }

                    viewPager?.currentItem = homePage + 1
                    return true
                }
                R.id.navigation_cart -> {
                    if (UserUtility.isGuestUser()) {
                        showRegisterDialog()
                        return false
                    }

                    viewPager?.currentItem = homePage + 2
                    return true
                }
                R.id.navigation_profile -> {
                    if (UserUtility.isGuestUser()) {
                        showRegisterDialog()
                        return false
                    }

                    viewPager?.currentItem = homePage + 3
                    return true
                }
            }
            return false
        }
    }

    override fun setupActivityContentView() {
        setContentView(R.layout.activity_baseball_main)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The presenter must exist before setupViewPager, which calls
        // presenter.isCategoriesShownVariation, and before setupNavigation, whose home selection
        // fires the listener that uses it; the lateinit field would throw otherwise.
        presenter= MainPresenter()
        presenter.attach(this)

        presenter.setupView()
        setupNavigation()
        setupViewPager()
        // Runs after setupNavigation so that, with pre-home off, the stores item is already
        // removed and the child indexes counted from homePage point at the remaining items.
        addNotificationBadge()

        // Assigned to a field of the base class; every broadcast it receives refetches the
        // notification count.
        statusChangeBroadcastReceiver = object : BroadcastReceiver(){
            override fun onReceive(context: Context, intent: Intent) {
                presenter.fetchNotificationCount()
            }
        }

        // Observed with this activity as lifecycle owner, so coupon count updates reach
        // showCouponCount only while the activity is alive.
        CouponUtility.getCouponQty().observe(this, Observer { t -> showCouponCount(t) })

        redisUpdateBroadcastReceiver =
            object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    // Delivery sessions reload with the current store and the broadcast's optional
                    // modeOption extra. Other sessions reload by event name, and nothing happens
                    // when the session or its name is null.
                    if (eventSession?.event == HomeMenuEvent.Delivery) {
                        presenter.performInitLoad(
                            ColmappActivity.getStoreState().store,
                            intent?.getStringExtra("modeOption")
                        )
                    }
                    else{
                        eventSession?.eventName?.let {
                            presenter.performInitLoad(
                                it
                            )
                        }
                    }
                }
            }

        userDidRegisterReceiver =
            object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    // Repeats the onCreate setup so that a newly registered user gains the coupon,
                    // order-history and profile pages and the badges; addNotificationBadge first
                    // removes the badge views it added earlier.
                    presenter.setupView()
                    setupNavigation()
                    setupViewPager()
                    addNotificationBadge()
                }
            }

        feedBackBroadCast =
            object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    // A null result, meaning no order is pending feedback, launches nothing.
                    val indexes = context?.let { PendingFeedBackHandler.getLastOrderPendingOfFeedBack(it) }

                    indexes?.let {
                        val intent = Intent(this@EventHomeActivity, OrderFeedbackActivity::class.java)
                        intent.putExtra("increment_id", indexes.incrementId)
                        intent.putExtra("entity_id", indexes.id)
                        intent.putExtra("isFromOrderOnWay", false)
                        intent.putExtra("order_created", indexes.date)
                        intent.putExtra("order_time", indexes.time)
                        intent.putExtra("ifFromBroadCast", true)
                        UIUtility.startSubActivity(this@EventHomeActivity, intent)
                    }
                }
            }

        // These two stay registered until onDestroy, so they also fire while the activity is
        // paused or stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(userDidRegisterReceiver, IntentFilter("user-did-register"))
        LocalBroadcastManager.getInstance(this).registerReceiver(feedBackBroadCast, IntentFilter("order-feedback"))
    }

    override fun onResume() {
        super.onResume()

        performUpdateNotification()

        val intentFilter = IntentFilter()
        // Because this is unregistered in onPause, init-load broadcasts sent while the activity is
        // not resumed are not handled here.
        intentFilter.addAction(ColmappPreferences.CALL_INIT_LOAD.getProperty())
        LocalBroadcastManager.getInstance(this).registerReceiver(redisUpdateBroadcastReceiver,
        intentFilter)

        presenter.fetchNotificationCount()

        // The cart bar is refreshed only on the PRODUCTS page and hidden elsewhere. For example,
        // with pre-home on and currentMenuPosition still 0, the title is STORES, so the bar is
        // hidden.
        if (viewPagerAdapter?.getPageTitle(currentMenuPosition) == "PRODUCTS"){
            if (findViewById<ConstraintLayout>(R.id.shoppingCartBarConstraintLayout) != null) updateCartBar(this)
        } else {
            findViewById<ConstraintLayout>(R.id.shoppingCartBarConstraintLayout)?.visibility = View.GONE
        }

        presenter.getLastestVersion()
    }
    override fun onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(redisUpdateBroadcastReceiver)
        super.onPause()
    }
    override fun onDestroy() {
        // The presenter is detached and pending chat lookups are disposed before the receivers are
        // removed and the activity is torn down.
        presenter.detach()
        disposables.clear()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userDidRegisterReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(feedBackBroadCast)
        super.onDestroy()
    }

    private fun setupViewPager() {
        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager)

        if (PreHomeSettingsInteractor.IS_PRE_HOME_ENABLED) {
            // An empty Fragment holds index 0 so that the real pages start at homePage 1; the user
            // never stays on it, because selecting it routes to PreHomeActivity.
            viewPagerAdapter?.addFragment(Fragment(), "STORES")
        }

        viewPagerAdapter?.addFragment(
            if (CategoryUtility.getCategories().size > 0 && presenter.isCategoriesShownVariation()) HomeFragment() else EventProductsFragment(),
            "PRODUCTS"
        )

        // Guests get only the placeholder and PRODUCTS, so page counts are 2 or 1 for guests and 5
        // or 4 for registered users, depending on pre-home.
        if (!UserUtility.isGuestUser()) {

            viewPagerAdapter?.addFragment(CouponFragment(), "COUPON")
            viewPagerAdapter?.addFragment(OrdersNotificationsFragment.newInstance(this), "ORDER_HISTORY")
            viewPagerAdapter?.addFragment(ProfileFragment(), "PERFIL")
        }

        // A limit of 5 covers every page on either side of any page, so no page fragment is torn
        // down while switching.
        viewPager.offscreenPageLimit = 5
        viewPager.adapter = viewPagerAdapter

        viewPager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) { }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }

            @SuppressLint("RestrictedApi")
            override fun onPageSelected(position: Int) {
                // Setting selectedItemId fires the navigation listener, which moves the pager to
                // homePage. With pre-home on, that means the STORES placeholder at index 0 bounces
                // back to PRODUCTS at 1.
                if (position == 0) {
                    navigation.selectedItemId = R.id.navigation_home
                    currentMenuPosition = position
                } else {
                    currentMenuPosition = position
                    // Menu items are checked by hand at the same index as the page; for example,
                    // page 2 checks menu item 2, so pages and menu items must share one order.
                    if (prevMenuItem != null) {
                        prevMenuItem?.isChecked = false
                    } else {
                        navigation?.menu?.getItem(0)?.isChecked = false
                    }

                    navigation?.menu?.getItem(position)?.isChecked = true
                    prevMenuItem = navigation?.menu?.getItem(position)

                    if (viewPagerAdapter?.getPageTitle(currentMenuPosition) == "PRODUCTS"){
                        if (findViewById<ConstraintLayout>(R.id.shoppingCartBarConstraintLayout) != null) updateCartBar(this@EventHomeActivity)
                    } else {
                        findViewById<ConstraintLayout>(R.id.shoppingCartBarConstraintLayout)?.visibility = View.GONE
                    }
                }
            }
        })

        // Opens on the PRODUCTS page, the same index as homePage.
        viewPager?.currentItem = if (PreHomeSettingsInteractor.IS_PRE_HOME_ENABLED) 1 else 0
    }

    private fun setupNavigation() {

        // A null tint list draws the icons in their own colors instead of a tint.
        navigation?.itemIconTintList = null
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        // This fires mOnNavigationItemSelectedListener, so it must run after the presenter is
        // attached.
        navigation.selectedItemId = R.id.navigation_home
        // With pre-home off there is no STORES page, so removing its item keeps the menu indexes
        // aligned with the pager pages.
        if (!PreHomeSettingsInteractor.IS_PRE_HOME_ENABLED) navigation?.menu?.removeItem(R.id.navigation_stores)

    }

    override fun onBackPressed() {
        // Back on the PRODUCTS page leaves to PreHome or the address list. On any other page it
        // returns to PRODUCTS.
        if (viewPager != null && viewPager.currentItem <= homePage) {

            // Clears the detailing order before leaving for PreHome or the address list. For
            // example, back on COUPON (homePage + 1) only returns to PRODUCTS and clears nothing.
            OrdersUtility.setDetailingOrder(null)

            if (PreHomeSettingsInteractor.IS_PRE_HOME_ENABLED) {
                val intent = Intent(this, PreHomeActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                UIUtility.startActivity(this, intent)
            } else {
                val intent = Intent(this, AddressListActivity::class.java)
                intent.putExtra("isFromAddressConfirmation", true)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                UIUtility.startActivity(this, intent)
            }
        } else {
            viewPager?.currentItem = homePage
        }
    }

    private fun showAddressDialog() {
        // Only sessions whose channel behavior equals the Delivery type ask the presenter for
        // address confirmation.
        val behavior =eventSession?.channelBehavior?.behavior
        if(behavior == HomeMenuEvent.Delivery.type) {
            presenter.showAddressConfirmation()
        }
    }

    override fun showAddressConfirmationDialog() {
        // Guests never see the confirmation modal.
        if(UserUtility.isGuestUser()) {
            return
        }

        val message = getString(R.string.address_confirmation_dialog_description)
        val selectedAddress= AddressUtility.getInstance().defaultAddress
        val fragmentManager = supportFragmentManager

        val addressConfirmationModalFragment =
            AddressConfirmationModalFragment.newInstance(
                "Confirma la dirección",
                message,
                "Si, Continuar",
                "No, Elegir otra",
                selectedAddress
            )

        // This tag is what dimissDialogFragment later looks up to close the modal.
        addressConfirmationModalFragment.show(fragmentManager, "address_confirmation_modal_fragment")

        presenter.disableAddressConfirmationSetting()
    }

    private fun addNotificationBadge() {
        // Relies on BottomNavigationView's internal layout: child 0 is the menu view, and the items
        // after the home's, as homePage counts them, take the coupon and notification badges. The
        // casts throw if that layout differs.
        val bottomNavigationMenuView =
            navigation?.getChildAt(0) as BottomNavigationMenuView

        val notificationBadgeView =
            bottomNavigationMenuView.getChildAt(homePage + 2) as BottomNavigationItemView

        // The as? cast leaves nothing to remove when the old badge has no ViewGroup parent.
        notificationBadgeRoot?.let { (it.parent as? ViewGroup)?.removeView(it) }
        // Inflated against the menu view for layout params but not attached to it; it is added to
        // the item view on the next line.
        val v = LayoutInflater.from(this).inflate(R.layout.notification_badge_view, bottomNavigationMenuView, false)
        notificationBadgeView.addView(v)
        notificationBadgeRoot = v
        notificationBadge = v.findViewById(R.id.notifications_badge)

        //let's add coupon badge
        val couponView =
            bottomNavigationMenuView.getChildAt(homePage + 1) as BottomNavigationItemView

        couponBadgeRoot?.let { (it.parent as? ViewGroup)?.removeView(it) }
        val c = LayoutInflater.from(this)
            .inflate(R.layout.notification_badge_view_coupon, bottomNavigationMenuView, false)
        couponView.addView(c)
        couponBadgeRoot = c
        couponBadge = c.findViewById(R.id.badge)
    }

    private fun showRegisterDialog() {
        val registerDialog = RegisterDialogFragment()
        registerDialog.show(supportFragmentManager, registerDialog.tag)
    }

    /**
     * Any count above zero is shown as text, for example 3 shows "3"; zero or negative counts hide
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

    private fun showCouponCount(count: Int) {
        if (count > 0) {
            couponBadge?.visibility = View.VISIBLE
            couponBadge?.text = count.toString()
        } else {
            couponBadge?.visibility = View.GONE
        }
    }

    override fun performUpdateNotification() {
    }

    /**
     * recreate rebuilds the activity and runs onCreate again, including presenter attachment and
     * receiver registration.
     */
    override fun restartView() {
        recreate()
    }

    override fun showLoadingDialog() {
        dialog.show()
    }

    override fun hideLoadingDialog() {
        dialog.dismiss()
    }

    override fun switchBackToDeliveryMode() {
    }

    override fun setupEventSession(eventSession: EventSession?) {
        this.eventSession = eventSession
    }

    override fun onModalPositiveButtonClicked() {
        dimissDialogFragment()
    }

    /**
     * Looks the modal up by its tag; when none is showing, the safe calls do nothing.
     */
    private fun dimissDialogFragment() {
        (supportFragmentManager?.findFragmentByTag("address_confirmation_modal_fragment")
                as? DialogFragment)?.dismiss()
    }

    /**
     * Registered users are sent to the address list to pick another address, and the modal is
     * dismissed in both cases.
     */
    override fun onModalNegativeButtonClicked() {
        if(!UserUtility.isGuestUser()) {
            val intent = Intent(this, AddressListActivity::class.java)
            UIUtility.startSubActivity(this, intent)
        }

        dimissDialogFragment()
    }

    /**
     * Actions other than these two identifiers are ignored. The chat lookup runs on the io
     * scheduler, and its result is delivered on the main thread before ChatActivity starts.
     */
    override fun onActionClicked(action: String) {
        if (action == "emailIdetifier")
            UIUtility.sendBannedPromotionsEmail(this)
        else if (action == "chatIdentifier") {
            val customer = UserUtility.getCustomer()
            disposables.add(chatInteractor.getChannelUrlForContactCenter(customer.entity_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<String>() {
                    override fun onSuccess(response: String) {
                        val intent = Intent(this@EventHomeActivity, ChatActivity::class.java)
                        intent.putExtra("CHAT_URL", response)
                        intent.putExtra("fromAssistanceCenter", true)
                        startActivity(intent)
                    }

                    // A failed lookup only shows a toast, and no chat screen opens.
                    override fun onError(e: Throwable) {
                        Toast.makeText(this@EventHomeActivity, "No se pudo abrir el chat. Inténtalo de nuevo.", Toast.LENGTH_SHORT).show()
                    }
                }))
        }
    }

    override fun onNegativeActionClicked() {}

    override fun showUpdateLastestVersion(version: String) {
        // version must parse as an integer, and toInt throws NumberFormatException on any other
        // text.
        val versionCode = packageManager.getPackageInfo(packageName, 0).versionCode
        val isLastestVersion =
            preferenceManager.getPreference("IS_APP_LATEST_VERSION", false.toString())?.toBoolean()
        // The snackbar shows at most once: for example, with installed code 40, server "42" and
        // the flag false, it shows and then saves the flag as true, so later calls skip it even
        // while the app is still behind.
        if (versionCode < version.toInt() && isLastestVersion == false) {
            UIUtility.showSnackBar(navigation, this)
            preferenceManager.setPreference("IS_APP_LATEST_VERSION", true.toString())
        }
    }
}
