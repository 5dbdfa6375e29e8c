/*
 * Checks the orders tab's "Volver a pedir" action. It either refills ShoppingCartRepository with a
 * past order's products at that order's store and opens the cart, or it shows a message when the
 * store is not near. orderAgain opens a customer's orders tab, finds the order's row by its number
 * and asserts that the entry is visible. The cart's start is read from the home's queue of
 * activities started for a result. Contents are checked in the repository, and once on a cart
 * screen built from the captured intent.
 */
package net.norlario.colmapp

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository
import net.norlario.colmapp.clean.features.main.MainActivity
import net.norlario.colmapp.clean.features.shoppingcart.ShoppingCartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrderAgainTest : AppTest() {

    /** The customer's home and the "Volver a pedir" entry on the row of her order [number] in its orders tab. */
    private fun orderAgain(number: String, email: String = "repetir-ana@correo.example", password: String = "Ana5678"): Pair<MainActivity, View> {
        val (home, orders) = ordersTab(email, password)
        val again = TestHost.row(orders, R.id.orderId, "Orden #$number").findViewById<View>(R.id.repurchaseActionContainer)
        // A hidden entry would make the later click meaningless, so its visibility is asserted
        // first.
        assertEquals(View.VISIBLE, again.visibility)
        return home to again
    }

    @Test
    fun aReceivedOrderGoesBackIntoTheCartAtItsStore() {
        val (home, again) = orderAgain("100008400")
        again.performClick()
        // Screens started earlier in the run (the pre-home's) are passed over: the cart is the one asked for here.
        val request = TestHost.await("the cart") {
            // Each read removes a queued intent; intents for other screens yield null and are
            // dropped until the cart's arrives.
            shadowOf(home).nextStartedActivityForResult?.takeIf { it.intent.component!!.className == ShoppingCartActivity::class.java.name }
        }
        // The cart's store is the order's store, 840. Products are sorted by name, so the order in
        // which the cart lists them does not matter, and each quantity must match the ordered one.
        assertEquals("840", ShoppingCartRepository.getStore()!!.id)
        assertEquals(listOf("Aceite de soya" to 1, "Habichuelas rojas" to 2),
            ShoppingCartRepository.getProducts().map { it.name to it.qty }.sortedBy { it.first })

        // The cart screen is built with the exact intent the app sent, so it reads the repository
        // that the action filled.
        val cart = Robolectric.buildActivity(ShoppingCartActivity::class.java, request.intent).setup().get()
        TestHost.row(cart.findViewById(R.id.shoppingCartProductsList), R.id.productName, "Habichuelas rojas")
        assertEquals("RD$290.00", cart.findViewById<TextView>(R.id.orderTotalValue).text.toString())
    }

    @Test
    fun anOrderWhoseStoreIsOneOfSeveralNearGoesBackIntoTheCartAtItsStore() {
        // Marta's address in La Vega is reached by three stores, all of which sell what she ordered.
        val (home, again) = orderAgain("100009806", "pedidos-marta@correo.example", "Marta5678")
        again.performClick()
        TestHost.await("the cart") {
            shadowOf(home).nextStartedActivityForResult?.takeIf { it.intent.component!!.className == ShoppingCartActivity::class.java.name }
        }
        // Of the stores that reach her address, the cart takes the order's own store, 980.
        assertEquals("980", ShoppingCartRepository.getStore()!!.id)
        assertEquals(listOf("Café molido" to 1, "Salami criollo" to 1),
            ShoppingCartRepository.getProducts().map { it.name to it.qty }.sortedBy { it.first })
    }

    @Test
    fun aCheckInOrderWhoseStoreIsNotNearGetsTheAppsMessage() {
        val (_, again) = orderAgain("100008401")
        // Ana is at home, away from the store where she checked in.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 18.4535; longitude = -70.7345; accuracy = 10f
                // The fix is stamped with the current wall-clock and elapsed-realtime values, so
                // it reads as a present location.
                time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
        again.performClick()
        assertEquals("La tienda de esta orden no está disponible para volver a comprar.", TestHost.message())
        // A refused order adds nothing: the cart stays empty.
        assertTrue(ShoppingCartRepository.getProducts().isEmpty())
    }
}
