/*
 * Hosts the pre-home screen: a bottom navigation bar over a ViewPager that holds the store page,
 * plus the order-history and profile pages for non-guest users. In onCreate the activity creates
 * and attaches its presenter, asks it for the notification count and, once per process, for the
 * initial load. The presenter answers through showNotificationCount and initLoadPerformed. Menu
 * taps move the pager, and page changes check the matching menu item, so page index and menu index
 * must stay aligned. Sign-in results arriving in onActivityResult go to a PreLoginPresenter for
 * Google or to the Facebook callback manager.
 */
package net.norlario.colmapp.clean.features.prehome

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.facebook.internal.CallbackManagerImpl
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView

import kotlinx.android.synthetic.main.activity_pre_home.*

import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.ViewPagerAdapter
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.features.prelogin.PreLoginPresenter
import net.norlario.colmapp.clean.features.register.RegisterDialogFragment
import net.norlario.colmapp.clean.usecases.uihelpers.ErrorMessagesUIHelper
import net.norlario.colmapp.core.ColmappApplication
import net.norlario.colmapp.utils.ColmappPreferences
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.login.FacebookLoginHelper
import net.norlario.colmapp.utils.user.UserUtility
import net.norlario.colmapp.view.notifications.OrdersNotificationsFragment
import net.norlario.colmapp.view.profile.ProfileFragment

import androidx.localbroadcastmanager.content.LocalBroadcastManager

class PreHomeActivity : BaseActivity(),
    PrehomeActivityContract.View, GoogleApiClient.OnConnectionFailedListener {

    private val TAG = PreHomeActivity::class.java.simpleName
    private lateinit var presenter: PrehomeActivityContract.Presenter<PrehomeActivityContract.View>
    /**
     * Request code that onActivityResult compares against to recognise a Google sign-in result.
     */
    private val RC_SIGN_IN = 9001
    private var mViewPagerAdapter: ViewPagerAdapter? = null
    /**
     * Index of the page the pager last reported; both the scroll callback and the select callback
     * write it.
     */
    private var currentMenuPosition: Int = 0
    /**
     * Text view inside the badge layout that addNotificationBadge injects into the second
     * navigation tab; it stays null until onCreate looks it up.
     */
    private var notificationBadge: TextView? = null
    private var prevMenuItem: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pre_home)
        presenter = PrehomeActivityPresenter()
        // Attaching comes before the two presenter calls, so their results have a view to report
        // back to.
        presenter.attach(this)
        presenter.fetchNotificationCount()
        //Skips the init load when it was already performed
        if (!ColmappApplication.initLoadPerformed) presenter.silentlyPerformInitLoad()
        setupViewPager()
        addNotificationBadge()
        // The lookup only works after addNotificationBadge, because the notifications_badge view
        // exists only once that layout is inflated into the tab.
        notificationBadge = findViewById<View>(R.id.notifications_badge) as TextView
        val bottomNavigationView: BottomNavigationView = findViewById(R.id.navigation)
        // The listener is set after setupViewPager, so setting selectedItemId there does not run
        // navigationListener.
        bottomNavigationView.setOnNavigationItemSelectedListener(navigationListener)
        UIUtility.hideKeyboard(this)
    }

    /**
     * Page order is store, then order history, then profile, giving indices 0, 1 and 2, which
     * navigationListener and onPageSelected rely on; guests get only page 0.
     */
    fun setupViewPager() {
        mViewPagerAdapter = ViewPagerAdapter(supportFragmentManager)
        mViewPagerAdapter?.addFragment(PreHomeFragment(), "PRE_HOME")
        if (!UserUtility.isGuestUser()) {
            mViewPagerAdapter?.addFragment(OrdersNotificationsFragment.newInstance(this), "ORDER_HISTORY")
            mViewPagerAdapter?.addFragment(ProfileFragment(), "PERFIL")
        }
        viewPager?.addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                currentMenuPosition = position
            }

            // Unchecks prevMenuItem when it is set and otherwise the first item, then checks the
            // menu item whose index equals the page index, e.g. swiping to page 2 checks the
            // profile item.
            override fun onPageSelected(position: Int) {
                currentMenuPosition = position
                if (prevMenuItem != null){
                    prevMenuItem?.isChecked = false
                } else{
                    navigation?.menu?.getItem(0)?.isChecked = false
                }
                navigation?.menu?.getItem(position)?.isChecked = true
            }
        })
        navigation.selectedItemId = R.id.navigation_store
        // With at most three pages, a limit of 4 keeps every page alive instead of recreating it
        // when swiping.
        viewPager?.offscreenPageLimit = 4
        viewPager?.adapter = mViewPagerAdapter
        viewPager?.currentItem = 0
    }


    private fun addNotificationBadge(){
        // The bar's first child is taken to be its menu view, and that view's child at index 1 to
        // be the order-history tab; the casts throw if either is something else.
        val bottomNavigationMenuView = navigation?.getChildAt(0) as BottomNavigationMenuView
        val view = bottomNavigationMenuView.getChildAt(1)
        val itemView = view as BottomNavigationItemView
        val badge = LayoutInflater.from(this)
                .inflate(R.layout.notification_badge_view, bottomNavigationMenuView,false)
        itemView.addView(badge)
    }

    private fun showRegisterDialog() {
        val fragment = RegisterDialogFragment()
        fragment.show(supportFragmentManager, fragment.tag)
    }

    /**
     * Returning false leaves the tapped item unselected; guests tapping history or profile get the
     * register dialog, and the pager stays where it is.
     */
    var navigationListener: BottomNavigationView.OnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(menu: MenuItem): Boolean {
            when (menu.itemId) {
                R.id.navigation_store -> {
                    viewPager?.currentItem = 0
                    return true
                }
                R.id.navigation_historial -> {
                    if (UserUtility.isGuestUser()) {
                        showRegisterDialog()
                        return false
                    } else {
                        viewPager?.currentItem = 1
                        return true
                    }
                }
                R.id.navigation_profile -> {
                    if (UserUtility.isGuestUser()) {
                        showRegisterDialog()
                        return false
                    } else {
                        viewPager?.currentItem = 2
                        return true
                    }
                }
            }
            // Any menu id other than the three handled above is rejected.
            return false
        }
    }

    /**
     * A positive count shows the badge with the number, e.g. 3 shows "3"; zero or a negative count
     * hides it, and GONE frees its space.
     */
    override fun showNotificationCount(count: Int) {
        if (count > 0){
            notificationBadge?.visibility = View.VISIBLE
            notificationBadge?.text = count.toString()
        } else notificationBadge?.visibility = View.GONE
    }

    /**
     * Broadcasts locally to receivers registered for the init-load action, then sets the flag that
     * makes later onCreate calls skip silentlyPerformInitLoad.
     */
    override fun initLoadPerformed() {
        val intent = Intent(ColmappPreferences.INIT_LOAD_BROADCAST.getProperty())
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        ColmappApplication.initLoadPerformed = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A new PreLoginPresenter is created for each result; it handles the Google login, cancel
        // and offline paths below.
        val presenter = PreLoginPresenter()

        if (requestCode == RC_SIGN_IN) {
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            // A null result counts as a failure and takes the cancel branch; a successful result
            // is only sent on when a connection is available, otherwise the no-internet message is
            // shown.
            if (result != null && result.isSuccess) {
                if (ErrorMessagesUIHelper.isInternetAvailable(this)) {
                    presenter.loginWithGoogle(result)
                } else {
                    ErrorMessagesUIHelper.showNoInternetMessage(this)
                }
            } else {
                // Google sign-in failed
                presenter.cancelLogin()
                LogEventUtility.logEvent("User Registration Incomplete",HashMap())
                Log.d(TAG, """Google onActivityResult, not success login...,
                    |result code: $resultCode, result.getStatus():: ${result?.status}""".trimMargin())
            }
        } else if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            Log.d(TAG, "Facebook onActivityResult...")
            // Facebook's login request code comes from its SDK offset, and the result is forwarded
            // to the shared callback manager from FacebookLoginHelper.
            FacebookLoginHelper.getInstance().callbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onConnectionFailed(result: ConnectionResult) {
    }

    companion object {
        /**
         * JvmField exposes this as a plain static field to Java callers; PreHomeEventViewHolder
         * reads it and ignores tile clicks while it is true.
         */
        @JvmField
        var isOptionClicked: Boolean = false
    }


}
