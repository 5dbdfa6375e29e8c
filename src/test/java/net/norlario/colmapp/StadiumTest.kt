/*
 * Robolectric tests of the stadium flow: following a saved store link after sign-in with a
 * simulated GPS fix, picking a section, row and seat on the seats screen, and choosing the stadium
 * from the baseball store list. followTheLinkTo drives two starts and polls for the resulting
 * screen or alert. seatsScreen opens the seats activity and waits for its sections, and pick and
 * choice act on its three spinners. The shared statics UserRepository.baseballSetting and
 * EventSessionRepository.eventSession are cleared before each test and read back as results.
 */
package net.norlario.colmapp

import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuBehavior
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuEvent
import net.norlario.colmapp.clean.data.source.local.PreferencesManager
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.data.source.repositories.StoreRepository
import net.norlario.colmapp.clean.data.source.repositories.UserRepository
import net.norlario.colmapp.clean.features.baseball.seats.BaseballSeatsActivity
import net.norlario.colmapp.clean.features.confirmationlocation.LocationConfirmationActivity
import net.norlario.colmapp.clean.features.event.EventHomeActivity
import net.norlario.colmapp.clean.features.splashscreen.SplashScreenActivity
import net.norlario.colmapp.clean.features.storelist.StoreListActivity
import net.norlario.colmapp.clean.usecases.actiondispatcher.Action
import net.norlario.colmapp.clean.usecases.user.AuthenticationInteractor
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.utils.product.ProductHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The stadium's store (Colmado Estadio Quisqueya, store 13) and its seats, for a fan at the stadium. */
@RunWith(RobolectricTestRunner::class)
class StadiumTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun allowTheStart() {
        TestHost.server
        TestHost.allowTheStart()
        // These statics outlive a single test in the same run. Without clearing them, a value left
        // by an earlier test could satisfy the checks on the seat and the session.
        UserRepository.baseballSetting = null
        EventSessionRepository.eventSession = null
    }

    private fun signIn() =
        assertTrue(AuthenticationInteractor().getNormalLoginCall("estadio-tomas@correo.example", "Tomas5678").blockingGet().isSuccess)

    private fun start() = Robolectric.buildActivity(SplashScreenActivity::class.java,
        app.packageManager.getLaunchIntentForPackage(app.packageName)!!).setup()

    /**
     * The fan opened the store link `?event_id=main_baseball&store_id=[storeId]` before signing in, so the app kept
     * it; he signs in, and the next start follows it where his phone's GPS puts him, at the stadium's gate.
     * Gives the screen the link leads to, or null when the app answers with a message instead.
     */
    private fun followTheLinkTo(storeId: String): Intent? {
        start()
        TestHost.nextScreen(LocationConfirmationActivity::class.java)
        // The link is stored between the guest start and the sign-in, so it is pending when the
        // signed-in second start runs.
        PreferencesManager(app).saveDeepLinkAction(Action("STORE", mapOf("store_id" to storeId, "event_id" to "main_baseball")))
        signIn()
        start()
        // The loop ends after ten seconds of wall time. Since each round sleeps at least 20 ms,
        // that is at most 500 rounds.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            // A fresh fix is built each round with the current time and elapsed realtime, so each
            // fix the app receives is current.
            val fix = Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 18.4785; longitude = -69.9175; accuracy = 10f
                time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            }
            shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
            // Advances the main looper's clock by 100 ms, so location callbacks and any timers
            // they start can run before the checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // A started screen is checked before a dialog, so a round that has both returns the
            // screen. An alert means the link ended in a message, which returns null.
            shadowOf(app).nextStartedActivity?.let { return it }
            if (ShadowAlertDialog.getLatestAlertDialog() != null) return null
            Thread.sleep(20)
        }
        return null
    }

    private fun stadium() = Colmado().apply { id = "13"; name = "Colmado Estadio Quisqueya" }

    /** The seats screen as StoreListRouter.goToBaseballSeats opens it, once the stadium's sections have come. */
    private fun seatsScreen(intent: Intent = Intent(app, BaseballSeatsActivity::class.java).putExtra("store", stadium())): BaseballSeatsActivity {
        val screen = Robolectric.buildActivity(BaseballSeatsActivity::class.java, intent).setup().get()
        // A count of one is not taken as loaded: the wait ends only when the adapter holds more
        // than one entry.
        TestHost.await("the sections") { screen.findViewById<Spinner>(R.id.sectionSpinner).adapter?.takeIf { it.count > 1 } }
        return screen
    }

    private fun BaseballSeatsActivity.pick(spinner: Int, position: Int) {
        findViewById<Spinner>(spinner).setSelection(position)
        // Spinner reports a new selection through a message posted to the main looper. Idling it
        // lets the screen react before the next pick or check.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Reads each spinner's shown text. The tests expect positions to match labels, e.g. rowSpinner
     * position 2 shows "2" and seatSpinner position 7 shows "7".
     */
    private fun BaseballSeatsActivity.choice() = listOf(R.id.sectionSpinner, R.id.rowSpinner, R.id.seatSpinner)
        .map { (findViewById<Spinner>(it).selectedView as TextView).text.toString() }

    @Test
    fun aFanFollowsTheStadiumLinkPicksHisSeatAndGoesToShopForIt() {
        // Store 13 is the link's store id. A null return would mean a message came instead of a
        // screen.
        val next = followTheLinkTo("13")!!
        assertEquals(BaseballSeatsActivity::class.java.name, next.component!!.className)

        val seats = seatsScreen(next)
        assertEquals("Colmado Estadio Quisqueya", seats.findViewById<TextView>(R.id.toolbarTitle).text.toString())
        seats.pick(R.id.sectionSpinner, 1)
        seats.pick(R.id.rowSpinner, 2)
        seats.pick(R.id.seatSpinner, 7)
        assertEquals(listOf("Palco A", "2", "7"), seats.choice())
        seats.findViewById<View>(R.id.acceptButton).performClick()

        // The seat the order goes to, and the stadium store's products at its prices, for the home it opens.
        assertEquals(listOf("Palco A", "2", "7"), UserRepository.baseballSetting!!.let { listOf(it.section, it.rows, it.seats) })
        TestHost.nextScreen(EventHomeActivity::class.java)
        assertEquals("main_baseball", EventSessionRepository.eventSession!!.eventName)
        assertEquals(listOf("Cerveza grande" to 80.0, "Refresco de cola" to 60.0, "Agua" to 50.0),
            ProductHelper.getProductsCheckin().map { it.name to it.price })
    }

    @Test
    fun theSeatIsAcceptedOnlyWhenWholeAndIsOfferedAgainNextTime() {
        signIn()
        val seats = seatsScreen()
        val accept = seats.findViewById<View>(R.id.acceptButton)
        // Accept starts disabled and stays so until all three spinners have a choice.
        assertFalse(accept.isEnabled)
        seats.pick(R.id.sectionSpinner, 2)
        seats.pick(R.id.rowSpinner, 1)
        assertFalse(accept.isEnabled)
        seats.pick(R.id.seatSpinner, 12)
        assertTrue(accept.isEnabled)
        // Another section: its row and seat are to be chosen again.
        seats.pick(R.id.sectionSpinner, 1)
        assertEquals(listOf("Palco A", "Fila", "Asiento"), seats.choice())
        assertFalse(accept.isEnabled)
        seats.pick(R.id.rowSpinner, 1)
        seats.pick(R.id.seatSpinner, 3)
        accept.performClick()

        // A new activity instance still shows section, row 1 and seat 3, so the accepted choice is
        // kept outside the activity and read back when the screen opens.
        val again = seatsScreen()
        assertEquals(listOf("Palco A", "1", "3"), again.choice())
        assertTrue(again.findViewById<View>(R.id.acceptButton).isEnabled)
    }

    @Test
    fun aLinkToAStoreThatIsNotTheStadiumsEndsInTheAppsMessage() {
        // Colmado La Esquina (store 11) is near, but sells nothing at the stadium.
        assertNull(followTheLinkTo("11"))
        val alert = TestHost.await("the message") { ShadowAlertDialog.getLatestAlertDialog() }
        assertEquals(app.getString(R.string.checkin_modal_not_available), shadowOf(alert).message.toString())
    }

    /** The pre-home's Play tile: colmado/baseball where the fan is, then the list with PreHomeRouter.goToBaseball's extras. */
    @Test
    fun thePlayTileListsTheStadiumWithoutRatingOrDistanceAndPickingItOpensItsHome() {
        signIn()
        // Fetches the baseball stores for the same coordinates the GPS fix uses. The assertions
        // below expect this to yield a single row.
        val stores = StoreRepository.getBaseballStoresByLocation("18.4785", "-69.9175").blockingGet().body()!!.data!!.stores
        // The session is built with HomeMenuEvent.Play, but the check below expects the home to
        // receive HomeMenuEvent.Channel and store 13. The list replaces both on the way.
        val session = EventSession("main_baseball", HomeMenuEvent.Play, HomeMenuBehavior.Checkin)
        val intent = Intent(app, StoreListActivity::class.java)
            .putParcelableArrayListExtra("stores", ArrayList(stores))
            .putExtra("isBaseball", true)
            .putExtra("isCarnival", false)
            .putExtra("eventSession", session)
        val list = Robolectric.buildActivity(StoreListActivity::class.java, intent).setup().get().findViewById<RecyclerView>(R.id.storeList)
        val row = TestHost.await("the stadium") { list.getChildAt(0) }
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("Colmado Estadio Quisqueya", row.findViewById<TextView>(R.id.storeName).text.toString())
        // The baseball list hides rating and distance, unlike the check-in list in StoreListTest,
        // where distance is shown.
        assertEquals(View.GONE, row.findViewById<View>(R.id.storeRating).visibility)
        assertEquals(View.GONE, row.findViewById<View>(R.id.storeDistance).visibility)

        row.findViewById<Button>(R.id.confirmStoreButton).performClick()
        val home = TestHost.nextScreen(EventHomeActivity::class.java).getParcelableExtra<EventSession>("eventSession")!!
        assertEquals("13", home.store!!.id)
        assertEquals(HomeMenuEvent.Channel, home.event)
    }
}
