/*
 * Opens by class the screens that the app itself never starts. For each, the test checks that the
 * manifest resolves it, runs it through setup, and follows its buttons to the screens they start.
 * The map test signs a customer in, loads the stores near her address and simulates a GPS fix
 * there. It then taps screen points that it computes from the map's projection. Those taps go to
 * an overlay layer, so the tests need no marker objects, only pixel positions.
 */
package net.norlario.colmapp

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import net.norlario.colmapp.clean.features.finances.FinancesActivity
import net.norlario.colmapp.clean.features.finances.paymentmethod.FinancesPaymentMethodActivity
import net.norlario.colmapp.clean.features.foo.FooActivity
import net.norlario.colmapp.clean.usecases.settings.InitLoadInteractor
import net.norlario.colmapp.view.benefits.BenefitActivity
import net.norlario.colmapp.view.map.MapActivity
import net.norlario.colmapp.view.profile.paymentmethods.ProfilePaymentMethodsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The screens that nothing in the app starts: each stands in the manifest and opens; none reads an intent extra. */
@RunWith(RobolectricTestRunner::class)
class LeftOverScreensTest {

    private val app = RuntimeEnvironment.getApplication()

    /** Opens [screen] as the manifest declares it. */
    private fun <T : Activity> open(screen: Class<T>): T {
        val intent = Intent(app, screen)
        // resolveActivity returns null when no manifest entry matches, and the message names the
        // screen that is missing.
        assertNotNull("${screen.simpleName} in the manifest", app.packageManager.resolveActivity(intent, 0))
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    private fun Activity.title() = findViewById<TextView>(R.id.toolbarTitle).text.toString()

    @Test
    fun theTemplateScreenOpens() {
        // isFinishing being false shows the screen did not close itself while setup ran.
        assertFalse(open(FooActivity::class.java).isFinishing)
    }

    @Test
    fun theFinancesMenuOpensThePaymentMethods() {
        val screen = open(FinancesActivity::class.java)
        assertEquals("Finanzas", screen.title())
        screen.findViewById<View>(R.id.paymentMethodButton).performClick()
        TestHost.nextScreen(FinancesPaymentMethodActivity::class.java)
    }

    @Test
    fun theProfilePaymentMenuOpensThePaymentMethodsAndTheBenefits() {
        val screen = open(ProfilePaymentMethodsActivity::class.java)
        assertEquals("Métodos de pago", screen.title())
        screen.findViewById<View>(R.id.onlinePayments).performClick()
        TestHost.nextScreen(FinancesPaymentMethodActivity::class.java)
        screen.findViewById<View>(R.id.benefits).performClick()
        val benefits = Robolectric.buildActivity(BenefitActivity::class.java, TestHost.nextScreen(BenefitActivity::class.java)).setup().get()
        assertEquals("Beneficios", benefits.title())
        benefits.findViewById<View>(R.id.backButton).performClick()
        // The back button finishes the benefits screen instead of starting another.
        assertTrue(benefits.isFinishing)
    }

    /** Taps the map's layer just above [point] (where a marker's image, or its open info window, stands). */
    private fun MapActivity.tap(point: Point) {
        // Touches go to the overlay layer above the map, where the marker image and the open info
        // window are hit-tested.
        val layer = findViewById<View>(R.id.mapInfoWindowLayer)
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Down and up share one timestamp and one point, so they form a single tap placed 4
            // pixels above the given point.
            layer.dispatchTouchEvent(MotionEvent.obtain(time, time, action, point.x.toFloat(), point.y - 4f, 0))
        }
        // Advancing the looper by 200 ms lets delayed work from the tap run before the next step
        // looks at the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    @Test
    fun theMapShowsTheStoresOfTheCustomersAddressAndTheirInfoWindow() {
        TestHost.afterTheSplash()
        TestHost.allowTheStart()
        TestHost.signIn("bani-rosa@correo.example", "Rosa5678")
        InitLoadInteractor().fetchInitLoad().blockingGet() // the stores that reach her address
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 18.2796; longitude = -70.3318; accuracy = 5f // at her address in Baní
            // Stamping the fix with the current wall and elapsed-realtime clocks makes it read as
            // a fresh location.
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        val screen = open(MapActivity::class.java)
        val map = screen.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        map.requireView().findViewById<View>(2).performClick() // the map's my-location button
        // getMapAsync answers once the map is ready, and the await polls until the callback has
        // set the point.
        fun store(): Point {
            var store: Point? = null
            map.getMapAsync { store = it.projection.toScreenLocation(LatLng(18.2800, -70.3314)) }
            return TestHost.await("the map") { store }
        }

        screen.tap(store()) // the store's marker opens its info window, and the map centres on it
        // The window stands on the marker's image: a tap near its top.
        val icon = ContextCompat.getDrawable(app, R.drawable.ic_store)!!.intrinsicHeight
        val window = MapActivity::class.java.getDeclaredField("infoWindow").apply { isAccessible = true }.get(screen) as View
        // The position is taken again because the first tap centres the map on the marker, which
        // moves it on screen.
        val at = store()
        // The window's top lies icon plus window height above the anchor, and +8 lands just inside
        // it. For example, an anchor at y 500, a 48-pixel icon and a 100-pixel window give 360,
        // and the tap then uses 356.
        screen.tap(Point(at.x, at.y - icon - window.height + 8))
        assertEquals("I like store Colmado Baní!!", ShadowToast.getTextOfLatestToast())
    }
}
