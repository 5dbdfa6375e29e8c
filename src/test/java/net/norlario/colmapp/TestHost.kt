package net.norlario.colmapp

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import backend.Backend
import com.fasterxml.jackson.databind.node.ObjectNode
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.segment.analytics.Analytics
import net.norlario.colmapp.clean.features.addresslist.AddressListActivity
import net.norlario.colmapp.clean.data.source.repositories.AddressRepository
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository
import net.norlario.colmapp.core.ColmappApplication
import net.norlario.colmapp.clean.features.main.MainActivity
import net.norlario.colmapp.clean.features.orders.HistoricalOrderFragment
import net.norlario.colmapp.clean.features.prehome.PreHomeActivity
import net.norlario.colmapp.clean.features.prelogin.PreLoginActivity
import net.norlario.colmapp.clean.usecases.user.PreHomeSettingsInteractor
import net.norlario.colmapp.utils.user.UserUtility
import java.time.Duration
import java.util.concurrent.Executor
import net.norlario.colmapp.clean.features.confirmationlocation.LocationConfirmationActivity
import net.norlario.colmapp.clean.features.confirmationlocation.PlaceSuggestionAdapter
import net.norlario.colmapp.view.notifications.OrdersNotificationsFragment
import net.norlario.colmapp.view.profile.ProfileFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** What the tests share: the servers' stand-in and a wait for results that the app or the SDK post to the main looper. */
object TestHost {

    /**
     * The stand-in's address, also set as colmapp.server. It is started once for the whole run and left running:
     * the tests share one Robolectric sandbox, whose services and repositories keep the address they were made with.
     */
    val server: String by lazy { backend.url().also { System.setProperty("colmapp.server", it); startSegment() } }

    /**
     * Segment's client is made once in a process, at the app's first event, and starts its integrations on the main
     * looper, whose queue the host drops after each test: made in a later test, the test could end before that start
     * and leave the client broken for the rest of the run. It is made here, in the run's first test, and started. The
     * device granted INTERNET, which the client requires, when it installed the app.
     */
    private fun startSegment() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET)
        var started = false
        Analytics.with(app).onIntegrationReady<Any>("Segment.io") { started = true }
        await("Segment's start") { started.takeIf { it } }
    }

    /** The stand-in itself, whose state (backend.data) the tests read: the SMS codes it sent, the accounts it holds. It
     *  serves each call holding its own lock, so a test that reads while a call may still be served holds that lock. */
    val backend: Backend by lazy { Backend.start(0) }

    /** Idles the main looper until [result] gives a value; fails after 10 s saying what did not come. */
    fun <T : Any> await(what: String, result: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            result()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("$what did not come")
    }

    /** The device's user has allowed what the splash screen asks for: the location and the phone's state. */
    fun allowTheStart() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE)

    /** The next screen that the app starts, which must be [expected]; the splash screen's delays pass meanwhile. */
    fun nextScreen(expected: Class<out Activity>): Intent {
        val next = await(expected.simpleName) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        }
        assertEquals(expected.name, next.component!!.className)
        return next
    }

    /** On the location screen: types [text] in the search bar, picks the place named [name] and confirms it with Continue. */
    fun pickAndContinue(screen: LocationConfirmationActivity, text: String, name: String) {
        val searchBar = screen.findViewById<AutoCompleteTextView>(R.id.addressSearchBar)
        searchBar.setText(text)
        val places = await("the places for $text") { (searchBar.adapter as PlaceSuggestionAdapter?)?.takeIf { it.count > 0 } }
        val rows = (0 until places.count).map { places.getView(it, null, FrameLayout(screen)) }
        rows.first { it.findViewById<TextView>(R.id.addressNameTitle).text == name }.performClick()
        shadowOf(Looper.getMainLooper()).idle() // the map moves to the place
        screen.findViewById<View>(R.id.continueButton).performClick()
    }

    /**
     * Signs a customer in on the log-in screen, which opens her addresses (the intent given back); confirming one there
     * checks the pre-home settings before the address list opens the pre-home.
     */
    fun signIn(email: String, password: String): Intent {
        val app = RuntimeEnvironment.getApplication()
        UserUtility.storeAppVersionCode() // the walkthrough was seen
        val screen = Robolectric.buildActivity(PreLoginActivity::class.java, Intent(app, PreLoginActivity::class.java)).setup().get()
        screen.findViewById<EditText>(R.id.editTextUserCredential).setText(email)
        screen.findViewById<EditText>(R.id.editTextUserPassword).setText(password)
        screen.findViewById<View>(R.id.signButton).performClick()
        val addresses = nextScreen(AddressListActivity::class.java)
        PreHomeSettingsInteractor().getPreHomeSettings().blockingGet()
        return addresses
    }

    /** The row of [list] whose [text] view shows [name], scrolled into view. */
    fun row(list: RecyclerView, text: Int, name: String): View = await("the row $name") {
        (0 until (list.adapter?.itemCount ?: 0)).firstNotNullOfOrNull { position ->
            list.scrollToPosition(position)
            shadowOf(Looper.getMainLooper()).idle()
            list.findViewHolderForAdapterPosition(position)?.itemView
                ?.takeIf { it.findViewById<TextView>(text).text.toString() == name }
        }
    }

    /** A tap on [view] at [x], [y] (in its own coordinates), as a finger makes it: for views that read touches rather than clicks. */
    fun tap(view: View, x: Float = 10f, y: Float = 10f) {
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** A swipe up on a cart bar, which reads touches rather than clicks: it opens the cart sheet, which is given back. */
    fun swipeUp(bar: View): Dialog {
        val down = SystemClock.uptimeMillis()
        for ((i, y) in listOf(40f, -60f, -160f, -260f).withIndex()) {
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 3 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 10L * i, action, 10f, y, 0))
        }
        return await("the cart sheet") { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
    }

    /** The message of the latest alert that the app shows, its loading dialogs aside. */
    fun message(): String = await("the message") {
        ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it !is ProgressDialog }?.let { shadowOf(it).message?.toString() }
    }

    /**
     * Signs a customer in and chooses Delivery on the pre-home, which loads the products of the stores that reach her
     * default address (init) and keeps the delivery session; the delivery home it opens is left unopened.
     */
    fun chooseDelivery(email: String, password: String): Intent {
        signIn(email, password)
        val app = RuntimeEnvironment.getApplication()
        val preHome = Robolectric.buildActivity(PreHomeActivity::class.java, Intent(app, PreHomeActivity::class.java)).setup().get()
        row(preHome.findViewById(R.id.preHomeRecyclerView), R.id.preHomeNameTextView, "Delivery")
            .findViewById<View>(R.id.preHomeConstraintLayout).performClick()
        return nextScreen(MainActivity::class.java)
    }

    /**
     * On a device the start-up provider that the manifest takes from WorkManager's AAR makes WorkManager; the host
     * installs no content providers, so WorkManager is made here for the test's application, running work at once, in
     * the app's own process as a device names it (Robolectric leaves the name out, and WorkManager then leaves the work
     * to the system's job scheduler).
     */
    fun startWorkManager() {
        val app = RuntimeEnvironment.getApplication()
        app.applicationInfo.processName = app.packageName
        val direct = Executor { it.run() }
        val configuration = Configuration.Builder().setExecutor(direct).setTaskExecutor(direct).build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, configuration, WorkManagerTaskExecutor(direct), true))
    }

    /** The app as the splash screen leaves it, on the stand-in, with no address list kept from another test. */
    fun afterTheSplash() {
        server
        ColmappApplication.open = true
        AddressRepository.addresses = mutableListOf()
    }

    /** The main screen that the delivery opens for a customer, on its orders tab, with the tab's list of her orders. */
    fun ordersTab(email: String, password: String): Pair<ActivityController<MainActivity>, RecyclerView> {
        val main = Robolectric.buildActivity(MainActivity::class.java, chooseDelivery(email, password)).setup()
        main.get().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_cart
        val tab = main.get().supportFragmentManager.fragments.filterIsInstance<OrdersNotificationsFragment>().single()
        val page = await("the orders page") {
            tab.childFragmentManager.fragments.filterIsInstance<HistoricalOrderFragment>().firstOrNull()?.view
        }
        return main to page.findViewById(R.id.historicalOrdersList)
    }

    /**
     * The app as a test of the main screen opens it: after the splash, the start allowed, the network granted as a device
     * does when it installs the app, WorkManager made and the cart empty.
     */
    fun openTheApp() {
        afterTheSplash()
        allowTheStart()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET)
        startWorkManager()
        ShoppingCartRepository.clearAll()
    }
}

/**
 * A test that begins with the app as [TestHost.openTheApp] leaves it, and leaves the screens it opened, the last first,
 * after each test.
 */
abstract class AppTest {

    protected val app: Application = RuntimeEnvironment.getApplication()
    protected val screens = mutableListOf<ActivityController<out Activity>>()

    @Before
    fun openTheApp() {
        TestHost.openTheApp()
    }

    @After
    fun leaveTheScreens() {
        screens.reversed().forEach { it.pause().stop().destroy() }
    }

    /** Opens [screen] with [intent], by default the one that the app started for it. */
    protected fun <T : Activity> open(screen: Class<T>, intent: Intent = TestHost.nextScreen(screen)): T =
        kept(Robolectric.buildActivity(screen, intent).setup()).get()

    /** Keeps [controller]'s screen, to be left after the test. */
    protected fun <C : ActivityController<out Activity>> kept(controller: C): C {
        screens.add(controller)
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    /** The customer signs in, takes Delivery on her pre-home and taps [entry] in the home's Perfil tab. */
    protected fun tapInProfile(email: String, password: String, entry: Int): MainActivity {
        val home = open(MainActivity::class.java, TestHost.chooseDelivery(email, password))
        home.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_profile
        shadowOf(Looper.getMainLooper()).idle()
        home.supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().single().requireView()
            .findViewById<View>(entry).performClick()
        return home
    }

    /** The customer's orders tab, as the home's bottom navigation opens it. */
    protected fun ordersTab(email: String, password: String): Pair<MainActivity, RecyclerView> {
        val (main, orders) = TestHost.ordersTab(email, password)
        return kept(main).get() to orders
    }

    protected fun order(id: String) = TestHost.backend.data["orders"].first { it["entity_id"].asText() == id } as ObjectNode

    protected fun customer(id: String) = TestHost.backend.data["customers"].first { it["entity_id"].asText() == id } as ObjectNode
}
