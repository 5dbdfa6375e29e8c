/*
 * Checks the store choice shown before the cart. With a cart of two grape sodas and one beer, it
 * checks which stores are listed, what each row says about the products it has and its total, and
 * what happens when a store is chosen. preShoppingCart builds that state through TestHost and the
 * cart utility, opens the screen with the delivery session and waits for the list. The extension
 * helpers find a row by its store name and read its texts and visibility.
 */
package net.norlario.colmapp

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.norlario.colmapp.adapters.AbstractAdapter
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository
import net.norlario.colmapp.clean.features.preshoppingcart.PreShoppingCartActivity
import net.norlario.colmapp.clean.features.shoppingcart.ShoppingCartActivity
import net.norlario.colmapp.model.entities.PreShoppingCartStore
import net.norlario.colmapp.utils.ColmappCallBack
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility
import net.norlario.colmapp.utils.product.ProductHelper
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreShoppingCartTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun openApp() {
        TestHost.afterTheSplash()
        // The cart repository outlives a single test, so it is emptied before each one.
        ShoppingCartRepository.clearAll()
    }

    /**
     * Luisa chooses Delivery, puts two grape sodas and a beer in her cart, and taps the cart bar, which opens the store
     * choice with her delivery session; the screen lists the stores that reach her once colmado/list/by-products answers.
     */
    private fun preShoppingCart(): PreShoppingCartActivity {
        TestHost.chooseDelivery("carrito-luisa@correo.example", "Luisa5678")
        // 1642 is the grape soda and 1640 the beer, as their detail pages show; the soda id
        // appears twice, once per unit.
        for (id in listOf("1642", "1642", "1640")) {
            // The callback ignores the result of each add.
            ShoppingCartUIUtility.getInstance().add(ProductHelper.getProductById(id), app, ColmappCallBack<Any?> { })
        }
        // The session that chooseDelivery left in the repository goes in as the screen's extra, as
        // the cart bar passes it.
        val intent = Intent(app, PreShoppingCartActivity::class.java).putExtra("eventSession", EventSessionRepository.eventSession)
        val screen = Robolectric.buildActivity(PreShoppingCartActivity::class.java, intent).setup().get()
        // The adapter may be absent or empty until the server answers, so await waits for at least
        // one row.
        TestHost.await("the stores") { screen.stores().adapter?.takeIf { it.itemCount > 0 } }
        return screen
    }

    private fun PreShoppingCartActivity.stores() = findViewById<RecyclerView>(R.id.preShoppingCartStoresList)

    private fun PreShoppingCartActivity.store(name: String) = TestHost.row(stores(), R.id.storeName, name)

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun theStoresThatReachTheCustomerAreListedWithWhatEachHasAndTheChosenOneTakesTheCart() {
        val screen = preShoppingCart()
        @Suppress("UNCHECKED_CAST")
        val listed = (screen.stores().adapter as AbstractAdapter<PreShoppingCartStore>).elements.map { it.store?.name }
        assertEquals(listOf("Colmado Barahona Centro", "Colmado El Faro", "Colmado La Playa"), listed)

        val centre = screen.store("Colmado Barahona Centro")
        assertEquals("Total: RD$155.00", centre.text(R.id.orderTotalText))
        // The counts are of distinct products, not units: the cart has three units but two
        // products, and this store has both.
        assertEquals("2" to "2", centre.text(R.id.productoTiene) to centre.text(R.id.productoTotal))
        assertEquals(true to false, centre.shown(R.id.selectStoreButton) to centre.shown(R.id.closedText))

        val lacking = screen.store("Colmado El Faro") // it has no beer
        assertEquals("1" to "2", lacking.text(R.id.productoTiene) to lacking.text(R.id.productoTotal))
        // With one of the two products missing, the row shows the text for several products.
        assertEquals(app.getString(R.string.productoMultTet), lacking.text(R.id.productosText))
        // RD$90.00 is for the two sodas alone; at the cart's RD$40 each they would make RD$80.00.
        assertEquals("Total: RD$90.00", lacking.text(R.id.orderTotalText)) // its soda costs more than in the cart
        // The price-changed header is a screen-level view, checked right after the row whose price
        // differs from the cart.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.priceChangedHeaderLabelContainer).visibility)

        val closed = screen.store("Colmado La Playa")
        // A closed store shows its closed text in place of the select button.
        assertEquals(false to true, closed.shown(R.id.selectStoreButton) to closed.shown(R.id.closedText))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.suggestStoreText).visibility)

        centre.findViewById<View>(R.id.selectStoreButton).performClick()
        // Choosing a store starts the cart with a session that now names that store, and the
        // repository's store is set to it as well.
        val cart = TestHost.nextScreen(ShoppingCartActivity::class.java)
        assertEquals("Colmado Barahona Centro", cart.getParcelableExtra<EventSession>("eventSession")!!.store!!.name)
        assertEquals("Colmado Barahona Centro", ShoppingCartRepository.getStore()!!.name)
    }

    @Test
    fun aStoreWhoseShareOfTheCartIsUnderItsMinimumIsRefusedWithTheAppsMessage() {
        val screen = preShoppingCart()
        screen.store("Colmado El Faro").findViewById<View>(R.id.selectStoreButton).performClick()

        // El Faro's share is the RD$90.00 of sodas, under the RD$100.00 minimum named in the
        // message.
        assertEquals("El precio mínimo para comprar en el colmado Colmado El Faro es de RD$100.00.", TestHost.message())
    }
}
