/*
 * Hosts the baseball home screen: a four-page ViewPager driven by a bottom navigation bar, backed
 * by a MainPresenter that is attached in onCreate and detached in onDestroy. Page changes from
 * either side keep the checked menu item and the cart bar in step, and the cart bar is hidden on
 * pages 2 and 3. While the activity is resumed, a local broadcast receiver listens for the
 * init-load action and asks the presenter to reload. It passes the store and mode option only when
 * the event session is Delivery. The presenter reaches the screen through the View overrides, such
 * as the loading dialog, the event session and the version prompt.
 */
package net.norlario.colmapp.clean.features.baseball

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.TypedValue
import android.view.MenuItem
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView

import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.ViewPagerAdapter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuEvent
import net.norlario.colmapp.clean.data.source.local.PreferencesManager
import net.norlario.colmapp.clean.features.baseball.products.BaseballProductsFragment
import net.norlario.colmapp.clean.features.home.BaseHomeActivity
import net.norlario.colmapp.clean.features.main.MainContract
import net.norlario.colmapp.clean.features.main.MainPresenter
import net.norlario.colmapp.clean.features.prehome.PreHomeActivity
import net.norlario.colmapp.core.ColmappActivity
import net.norlario.colmapp.utils.ColmappPreferences
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.orders.OrdersUtility
import net.norlario.colmapp.view.benefits.BenefitFragment
import net.norlario.colmapp.view.notifications.OrdersNotificationsFragment
import net.norlario.colmapp.view.profile.ProfileFragment

class BaseballHomeActivity: BaseHomeActivity(), MainContract.View {

    /**
     * Index of the page last selected or scrolled; values above 1 hide the cart bar in onResume
     * and onPageSelected.
     */
    private var currentMenuPosition = 0
    private var viewPagerAdapter: ViewPagerAdapter? = null
    /**
     * Menu item checked for the previous page, so onPageSelected can uncheck it; it is null until
     * the first page selection, when item 0 is unchecked instead.
     */
    private var prevMenuItem: MenuItem? = null

    private lateinit var presenter: MainPresenter
    /**
     * Assigned at the end of onCreate; onResume registers it and onPause unregisters it, so it
     * only hears broadcasts while the activity is resumed.
     */
    private lateinit var redisUpdateBroadcastReceiver: BroadcastReceiver
    private val preferenceManager: PreferencesManager by lazy { PreferencesManager(this) }

    /**
     * Built on first use; the back key and outside touches cannot cancel it, so only
     * hideLoadingDialog closes it.
     */
    private val dialog: ProgressDialog by lazy {
        ProgressDialog(this).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setMessage("Cargando...")
        }
    }

    override fun setupActivityContentView() {
        setContentView(R.layout.activity_baseball_main)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created and attached before setupNavigation and setupViewPager, so the listeners they
        // install find the presenter ready.
        presenter = MainPresenter()
        presenter.attach(this)
        presenter.setupView()

        setupNavigation()
        setupViewPager()

        this.redisUpdateBroadcastReceiver = object: BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Delivery sessions reload with the current store and the "modeOption" extra,
                // which is null if absent; any other or missing session uses the no-argument load.
                if (eventSession?.event == HomeMenuEvent.Delivery)  {
                    val store = ColmappActivity.getStoreState().store

                    var modeOption = intent?.getStringExtra("modeOption")

                    presenter.performInitLoad(store, modeOption)

                } else {
                    presenter.performInitLoad()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        performUpdateNotification()
        LocalBroadcastManager.getInstance(this).registerReceiver(redisUpdateBroadcastReceiver,
            IntentFilter(ColmappPreferences.CALL_INIT_LOAD.property))

        // Pages 2 and 3 hide the cart bar; pages 0 and 1 refresh it, but only when this layout
        // holds the bar.
        if (currentMenuPosition > 1) {
            findViewById<ConstraintLayout?>(R.id.shoppingCartBarConstraintLayout)?.visibility = View.GONE
        } else {
            if(findViewById<ConstraintLayout?>(R.id.shoppingCartBarConstraintLayout) != null) {
                this@BaseballHomeActivity.updateCartBar(this)
            }
        }

        presenter.getLastestVersion()
    }

    override fun onPause() {
        // Unregistered before super.onPause so no broadcast reaches the receiver while the
        // activity is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(redisUpdateBroadcastReceiver)
        super.onPause()
    }

    override fun onDestroy() {
        // Detached before super.onDestroy so the presenter stops calling into a view that is going
        // away.
        presenter.detach()
        super.onDestroy()
    }

    override fun showNotificationCount(count: Int) {
    }

    override fun showAddressConfirmationDialog() {
    }

    override fun switchBackToDeliveryMode() {
    }

    private fun setupViewPager() {
        this@BaseballHomeActivity.viewPagerAdapter = ViewPagerAdapter(supportFragmentManager)
        this@BaseballHomeActivity.viewPagerAdapter?.addFragment(BaseballProductsFragment(), "PRODUCTS")
        this@BaseballHomeActivity.viewPagerAdapter?.addFragment(BenefitFragment(), "BENEFITS")
        this@BaseballHomeActivity.viewPagerAdapter?.addFragment(OrdersNotificationsFragment.newInstance(this@BaseballHomeActivity), "ORDER_HISTORY")
        this@BaseballHomeActivity.viewPagerAdapter?.addFragment(ProfileFragment(), "PERFIL")

        // A limit of 4 covers the at most 3 pages on either side of any page, so all four
        // fragments stay created while switching tabs.
        this@BaseballHomeActivity.findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 4

        this@BaseballHomeActivity.findViewById<ViewPager>(R.id.viewPager).adapter = this@BaseballHomeActivity.viewPagerAdapter

        this@BaseballHomeActivity.findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // During a drag this is the leftmost visible page, e.g. 1 while swiping from page
                // 1 to 2, until onPageSelected sets the final page.
                this@BaseballHomeActivity.currentMenuPosition = position
            }

            override fun onPageSelected(pos: Int) {
                this@BaseballHomeActivity.currentMenuPosition = pos

                // On the first selection no item is remembered yet, so item 0 is unchecked in its
                // place.
                if (this@BaseballHomeActivity.prevMenuItem != null) {
                    this@BaseballHomeActivity.prevMenuItem?.isChecked = false
                } else {
                    findViewById<BottomNavigationView?>(R.id.navigation)?.menu?.getItem(0)?.isChecked = false
                }

                findViewById<BottomNavigationView?>(R.id.navigation)?.menu?.getItem(pos)?.isChecked = true
                this@BaseballHomeActivity.prevMenuItem = findViewById<BottomNavigationView?>(R.id.navigation)?.menu?.getItem(pos)

                if (this@BaseballHomeActivity.currentMenuPosition > 1) {
                    findViewById<ConstraintLayout?>(R.id.shoppingCartBarConstraintLayout)?.visibility = View.GONE
                } else {
                    this@BaseballHomeActivity.updateCartBar(this@BaseballHomeActivity)
                }
            }
        })
    }

    private fun setupNavigation() {
        // The layout is shared with EventHomeActivity, whose menu it holds; the stadium has its own items.
        findViewById<BottomNavigationView>(R.id.navigation).menu.clear()
        findViewById<BottomNavigationView>(R.id.navigation).inflateMenu(R.menu.navigation_baseball)
        findViewById<BottomNavigationView>(R.id.navigation).setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        // The navigation view's first child is cast to BottomNavigationMenuView; each of its
        // children holds an item icon with the id icon.
        val menuNavigation = (findViewById<BottomNavigationView>(R.id.navigation).getChildAt(0) as BottomNavigationMenuView)
        val menuCount = menuNavigation.childCount
        for (i in 0 until menuCount) {
            val iconView = menuNavigation.getChildAt(i).findViewById<View>(R.id.icon)
            val layoutParams = iconView.layoutParams
            val displayMetrics = this.resources.displayMetrics
            // 32 dp converted to pixels for this screen, e.g. 64 px at a density of 2.0; width and
            // height match, so the icons stay square.
            layoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.0f, displayMetrics).toInt()
            layoutParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.0f, displayMetrics).toInt()
            iconView.layoutParams = layoutParams
        }
    }

    /**
     * Maps the four menu ids to pages 0 to 3; when the page changes, onPageSelected updates the
     * checked item and the cart bar. Returning true marks the item selected; unknown ids return
     * false.
     */
    private val mOnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.navigation_home -> {
                    findViewById<ViewPager?>(R.id.viewPager)?.currentItem = 0
                    // Only the home tab also asks the presenter for the update time.
                    presenter.fetchRedisUpdateTime()
                    return true
                }
                R.id.navigation_orders -> {
                    findViewById<ViewPager?>(R.id.viewPager)?.currentItem = 1
                    return true
                }
                R.id.navigation_cart -> {
                    findViewById<ViewPager?>(R.id.viewPager)?.currentItem = 2
                    return true
                }
                R.id.navigation_profile -> {
                    findViewById<ViewPager?>(R.id.viewPager)?.currentItem = 3
                    return true
                }
            }
            return false
        }
    }

    override fun onBackPressed() {
        // On page 0, back leaves for PreHomeActivity after clearing the detailing order; on any
        // other page it returns to page 0. super is not called, so back never finishes this
        // activity by itself.
        if (findViewById<ViewPager?>(R.id.viewPager)?.currentItem == 0) {
            OrdersUtility.setDetailingOrder(null)
            val intent = Intent(this, PreHomeActivity::class.java)
            // CLEAR_TOP with SINGLE_TOP reuses a PreHomeActivity already in the task and removes
            // the activities above it, this one included.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            UIUtility.startActivity(this, intent)
        }  else {
            findViewById<ViewPager?>(R.id.viewPager)?.currentItem = 0
        }
    }

    override fun restartView() {
        // recreate runs onCreate again, which builds and attaches a new presenter after onDestroy
        // detaches the old one.
        recreate()
    }

    override fun showLoadingDialog() {
        dialog.show()
    }

    override fun hideLoadingDialog() {
        dialog.dismiss()
    }

    override fun setupEventSession(eventSession: EventSession?) {
        // Kept for the broadcast receiver, which picks the load variant from this session's event.
        this.eventSession = eventSession
    }

    override fun showUpdateLastestVersion(version: String) {
        // versionCode becomes a string and is parsed back to Int for the comparison; a version
        // argument that is not an integer makes toInt throw NumberFormatException.
        val currentVersionCode = packageManager.getPackageInfo(packageName, 0).versionCode.toString()
        val isShowedDialog = preferenceManager.getPreference("IS_APP_LATEST_VERSION", false.toString())?.toBoolean()
        // The prompt shows once: with installed code 41, server "42" and stored flag "false", the
        // snackbar shows and "true" is stored, so later calls skip it; a null preference also
        // skips it.
        if (currentVersionCode.toInt() < version.toInt() && isShowedDialog == false) {
            UIUtility.showSnackBar(findViewById<BottomNavigationView>(R.id.navigation), this)
            preferenceManager.setPreference("IS_APP_LATEST_VERSION", true.toString())
        }
    }

    override fun performUpdateNotification() {
    }
}
