/*
 * Covers the event home reached by choosing a festival channel on the pre-home: adding products
 * from its list, the bottom navigation and back handling, and the stock limit message. Before each
 * test, `TestHost` prepares the state after the splash and starts WorkManager. `festival()` keeps
 * the `ActivityController`, so that `@After` can pause the screen once the test ends.
 */
package net.norlario.colmapp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository
import net.norlario.colmapp.clean.features.event.EventHomeActivity
import net.norlario.colmapp.clean.features.prehome.PreHomeActivity
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class EventHomeTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Nullable so that `leave()` pauses it only in tests that opened the event home.
     */
    private var eventHome: ActivityController<EventHomeActivity>? = null

    @Before
    fun openApp() {
        TestHost.afterTheSplash()
        TestHost.startWorkManager()
    }

    /** Marta chooses the festival's channel on the pre-home, which opens its event home: its products have no categories. */
    private fun festival(): EventHomeActivity {
        TestHost.signIn("prehome-marta@correo.example", "Marta5678")
        val preHome = Robolectric.buildActivity(PreHomeActivity::class.java, Intent(app, PreHomeActivity::class.java)).setup().get()
        TestHost.row(preHome.findViewById(R.id.preHomeRecyclerView), R.id.preHomeNameTextView, "Festival de Verano")
            .findViewById<View>(R.id.preHomeConstraintLayout).performClick()
        // Built from the intent the pre-home's tile click started.
        eventHome = Robolectric.buildActivity(EventHomeActivity::class.java, TestHost.nextScreen(EventHomeActivity::class.java)).setup()
        return eventHome!!.get()
    }

    /** The user leaves the event home, whose banners would otherwise hear the next test's cart. */
    @After
    fun leave() {
        // In tests that never opened the event home, `?.` does nothing.
        eventHome?.pause()
    }

    private fun plus(screen: Activity, product: String) {
        TestHost.row(screen.findViewById(R.id.productList), R.id.productName, product).findViewById<View>(R.id.plusButton).performClick()
        // Idling lets the cart update the bar before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun aFestivalProductGoesIntoTheCartAndItsBar() {
        val screen = festival()
        assertEquals("Festival de Verano", screen.text(R.id.channel_name_text))
        // Only checks that the row is listed; `row` fails otherwise.
        TestHost.row(screen.findViewById(R.id.productList), R.id.productName, "Jugo de chinola")

        plus(screen, "Agua de coco")
        assertEquals(listOf("Agua de coco" to 1), ShoppingCartRepository.getAllProducts().map { it.name to it.qty })
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.shoppingCartBarConstraintLayout).visibility)
        assertEquals("(1)", screen.text(R.id.shoppingCartQty))
        // One coconut water makes the cart total 40.0.
        assertEquals(ShoppingCartUIUtility.getPriceFormatted(app, 40.0), screen.text(R.id.shoppingCartTotalPrice))
    }

    @Test
    fun eachTabOpensItsPageAndBackLeadsToThePreHome() {
        val screen = festival()
        val navigation = screen.findViewById<BottomNavigationView>(R.id.navigation)
        val pages = screen.findViewById<ViewPager>(R.id.viewPager)
        // Home comes last here too, and its page title is "PRODUCTS" rather than "HOME".
        for ((tab, page) in listOf(R.id.navigation_coupon to "COUPON", R.id.navigation_cart to "ORDER_HISTORY",
                R.id.navigation_profile to "PERFIL", R.id.navigation_home to "PRODUCTS")) {
            navigation.selectedItemId = tab
            assertEquals(page, pages.adapter!!.getPageTitle(pages.currentItem))
        }

        navigation.selectedItemId = R.id.navigation_coupon
        // Back from any other tab first returns to the products page instead of leaving.
        screen.onBackPressed()
        assertEquals("PRODUCTS", pages.adapter!!.getPageTitle(pages.currentItem))
        // A second back, from the products page, leaves the event home for the pre-home.
        screen.onBackPressed()
        TestHost.nextScreen(PreHomeActivity::class.java)
    }

    @Test
    fun moreThanTheStoreHasEndsInTheAppsMessage() {
        val screen = festival()
        // Four adds against a stock of three: the fourth is refused with the app's message, and
        // the cart keeps 3.
        repeat(4) { plus(screen, "Jugo de chinola") }

        assertEquals("Solo quedan 3 de este producto", TestHost.message())
        assertEquals(3, ShoppingCartRepository.getCartTotalQty())
    }
}
