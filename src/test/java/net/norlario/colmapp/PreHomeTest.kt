/*
 * Checks the pre-home screen, the list of entries shown after an address is chosen: what each
 * entry starts and with which extras, the guest's register prompt, the server's message when no
 * store reaches the address, and the error when location is refused. Tests sign in through
 * TestHost and may set a GPS fix with locate; openPreHome then builds the screen and keeps its
 * controller in preHome. choose taps an entry, takes the activity it started, and pauses and
 * resumes the pre-home. As a result, every tap in eachEntryOpensItsScreen starts from a resumed
 * screen and sees only the intent it started itself.
 */
package net.norlario.colmapp

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuBehavior
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuEvent
import net.norlario.colmapp.clean.data.source.repositories.StoreRepository
import net.norlario.colmapp.clean.features.beerholiday.BeerHolidayActivity
import net.norlario.colmapp.clean.features.confirmationlocation.LocationConfirmationActivity
import net.norlario.colmapp.clean.features.event.EventHomeActivity
import net.norlario.colmapp.clean.features.main.MainActivity
import net.norlario.colmapp.clean.features.prehome.PreHomeActivity
import net.norlario.colmapp.clean.features.register.RegisterDialogFragment
import net.norlario.colmapp.clean.features.splashscreen.SplashScreenActivity
import net.norlario.colmapp.clean.features.storelist.StoreListActivity
import net.norlario.colmapp.clean.usecases.settings.PreHomeInteractor
import net.norlario.colmapp.clean.usecases.user.PreHomeSettingsInteractor
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.view.benefits.GeneralWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class PreHomeTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set only by openPreHome; choose and channel read it, so they work only after it.
     */
    private lateinit var preHome: ActivityController<PreHomeActivity>

    @Before
    fun openApp() {
        // Runs before every test, so each one starts from the same app state.
        TestHost.afterTheSplash()
        TestHost.allowTheStart()
    }

    /** The device's GPS reports that it is at the point. */
    private fun locate(latitude: Double, longitude: Double) {
        val fix = Location(LocationManager.GPS_PROVIDER)
        fix.latitude = latitude
        fix.longitude = longitude
        fix.accuracy = 10f
        // Both clocks take the current time, so the fix is as recent as the moment it is
        // simulated; the accuracy is 10 metres.
        fix.time = System.currentTimeMillis()
        fix.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        // The shadow location manager hands the fix to the app as the GPS's latest.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
    }

    /** Opens the pre-home as AddressListRouter does. */
    private fun openPreHome(): PreHomeActivity {
        // setup() takes the screen through create, start and resume; the controller is kept so
        // that choose can pause and resume it.
        preHome = Robolectric.buildActivity(PreHomeActivity::class.java, Intent(app, PreHomeActivity::class.java)).setup()
        return preHome.get()
    }

    /** Taps an entry and returns the screen it starts; the user then comes back to the pre-home. */
    private fun choose(entry: () -> Any): Intent {
        entry()
        // nextStartedActivity takes the intent off Robolectric's queue of started activities, so
        // the next choose cannot see this one; await keeps waiting while the queue is empty.
        val next = TestHost.await("the next screen") { shadowOf(app).nextStartedActivity }
        // Pausing and resuming stands for the user coming back, and lets the screen run its resume
        // work before the next tap.
        preHome.pause().resume()
        return next
    }

    /**
     * Returns the tap as a lambda rather than doing it, so it can be handed to choose or run
     * directly with (). The row is found by its name text in the entries list, and the click goes
     * to its layout.
     */
    private fun channel(name: String) = { TestHost.row(preHome.get().findViewById(R.id.preHomeRecyclerView), R.id.preHomeNameTextView, name)
        .findViewById<View>(R.id.preHomeConstraintLayout).performClick() }

    /**
     * The !! makes a missing session extra fail the test at this point.
     */
    private fun Intent.session() = getParcelableExtra<EventSession>("eventSession")!!
    /**
     * The stores are compared by name, in the order they were put into the intent.
     */
    private fun Intent.stores() = getParcelableArrayListExtra<Colmado>("stores")!!.map { it.name }

    @Test
    fun eachEntryOpensItsScreen() {
        TestHost.signIn("prehome-marta@correo.example", "Marta5678")
        // The fix is set before the screen opens, so the screen can read it when it starts.
        locate(18.4700, -69.9150)
        openPreHome()

        val delivery = choose(channel("Delivery"))
        assertEquals(MainActivity::class.java.name, delivery.component!!.className)
        assertTrue(delivery.getBooleanExtra("fromLogin", false))
        assertEquals(HomeMenuBehavior.Delivery, delivery.session().behavior)
        assertEquals("main_delivery", delivery.session().eventName)
        // The repository is checked as well as the intent: delivery leaves a store list that holds
        // this store.
        assertTrue(StoreRepository.storesList.any { it.name == "Colmado La Esquina" }) // from init/1

        val checkin = choose(channel("Check-in"))
        assertEquals(StoreListActivity::class.java.name, checkin.component!!.className)
        assertTrue(checkin.getBooleanExtra("isCheckin", false) && checkin.getBooleanExtra("isFromPreHome", false))
        // Order matters: the three check-in stores are compared as a list.
        assertEquals(listOf("Colmado Estadio Quisqueya", "Colmado La Esquina", "Colmado Don Pedro"), checkin.stores())
        assertEquals(HomeMenuBehavior.Checkin, checkin.session().behavior)

        val play = choose(channel("Play"))
        assertEquals(StoreListActivity::class.java.name, play.component!!.className)
        assertTrue(play.getBooleanExtra("isBaseball", false))
        // The Play entry is narrowed to a single store.
        assertEquals(listOf("Colmado Estadio Quisqueya"), play.stores())
        assertEquals(HomeMenuEvent.Play, play.session().event)

        val carnival = choose(channel("Carnaval"))
        assertEquals(StoreListActivity::class.java.name, carnival.component!!.className)
        assertEquals(listOf("Colmado Don Pedro"), carnival.stores())
        assertEquals(HomeMenuBehavior.Delivery, carnival.session().behavior)

        val festival = choose(channel("Festival de Verano"))
        assertEquals(EventHomeActivity::class.java.name, festival.component!!.className)
        assertEquals("festival_verano", festival.session().eventName)
        // The festival replaces the repository's stores with its own single store, unlike
        // delivery, whose list held Colmado La Esquina.
        assertEquals(listOf("Colmado del Festival"), StoreRepository.storesList.map { it.name })

        val news = choose { TestHost.row(preHome.get().findViewById(R.id.preHomeEventsRecycler), R.id.txtEventName, "Novedades")
            .findViewById<View>(R.id.preHomeConstraintLayout).performClick() }
        assertEquals(GeneralWebView::class.java.name, news.component!!.className)
        // The web view gets the server base followed by the page path.
        assertEquals(TestHost.server + "/web/novedades", news.getStringExtra("url"))

        // Both taps sit in one choose, so await returns the activity started by the second one,
        // the check-in button shown inside the row.
        val beerHoliday = choose {
            channel("Beer Holiday")() // opens its two choices
            TestHost.row(preHome.get().findViewById(R.id.preHomeRecyclerView), R.id.preHomeNameTextView, "Beer Holiday")
                .findViewById<View>(R.id.btnCheckin).performClick()
        }
        assertEquals(BeerHolidayActivity::class.java.name, beerHoliday.component!!.className)
        assertEquals("Beer Holiday", beerHoliday.getStringExtra("title"))
    }

    @Test
    fun aGuestIsAskedToRegisterBeforeCheckingIn() {
        // The splash screen signs a new user in as a guest; the address step then loads the entries for the place and
        // the pre-home settings.
        Robolectric.buildActivity(SplashScreenActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)!!).setup()
        // The result is unused: the call only checks that the splash moved on to location
        // confirmation.
        TestHost.nextScreen(LocationConfirmationActivity::class.java)
        // The guest's entries and the pre-home settings are loaded straight through the
        // interactors, for the same point that locate uses in the first test. blockingGet waits
        // for each load before the screen opens.
        PreHomeInteractor().fetchPreHomeOptionsGuessUsers("18.4700", "-69.9150").blockingGet()
        PreHomeSettingsInteractor().getPreHomeSettings().blockingGet()
        val screen = openPreHome()

        channel("Check-in")()
        // Idling the main looper lets the dialog's fragment transaction commit before the test
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.supportFragmentManager.fragments.any { it is RegisterDialogFragment })
        // The guest is stopped at the dialog: no activity is started.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun anAddressNoStoreReachesShowsTheServersMessageInsteadOfTheEntries() {
        TestHost.signIn("prehome-tomas@correo.example", "Tomas5678")
        // No fix is set here; the message follows from this customer's main address.
        val screen = openPreHome()

        assertEquals("Todavía no hay colmados que lleguen a tu dirección principal. Prueba con otra dirección.",
            TestHost.message())
        // With no entries, the list gets no adapter at all.
        assertNull(screen.findViewById<RecyclerView>(R.id.preHomeRecyclerView).adapter)
    }

    @Test
    fun withoutTheLocationPermissionCheckInEndsInTheAppsMessage() {
        TestHost.signIn("prehome-marta@correo.example", "Marta5678")
        // Denied before the screen opens, so the screen starts without the permission.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION) // refused at the start
        openPreHome()

        channel("Check-in")()
        // The expected text comes from the app's own string resource, so the check matches
        // whatever that resource holds.
        assertEquals(app.getString(R.string.alert_label_error_try_again), TestHost.message())
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
