/*
 * Checks the product detail pager in five cases: adding from a page, keeping the page after a trip
 * to the cart, the age check on an adult product, a temperature choice surviving a catalogue
 * reload, and the refusal to mix products with different payment methods. detail sets up
 * ProductHelper as a product row would, builds the screen and keeps its controller in shown. page
 * finds a product's page by its tag each time, because the pages are redrawn. tap clicks a view on
 * that page and idles the main looper, so the results are drawn before any assert. The cart is
 * read from ShoppingCartRepository as pairs of name and quantity.
 */
package net.norlario.colmapp

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository
import net.norlario.colmapp.clean.features.dialog.ageconfirmation.AgeConfirmationActivity
import net.norlario.colmapp.clean.usecases.settings.InitLoadInteractor
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility
import net.norlario.colmapp.utils.product.ProductHelper
import net.norlario.colmapp.view.products.ProductsDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProductDetailTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun openApp() {
        TestHost.afterTheSplash()
        ShoppingCartRepository.clearAll()
        // Temperature products are cleared as well as the cart, so no choice from an earlier test
        // remains.
        ShoppingCartRepository.clearTemperatureProducts()
    }

    /** The last detail opened, to leave it for another screen and come back to it. */
    private lateinit var shown: ActivityController<ProductsDetailActivity>

    /** Opens the detail of [name] as a product row of [category] does: the row's product, its list and its position. */
    private fun detail(category: Int, name: String): ProductsDetailActivity {
        // Products are grouped by category number. A missing category fails on !!, and a name not
        // in the category gives -1, which fails on the lines below.
        val products = ProductHelper.getProductsByCategory()[category]!!
        val position = products.indexOfFirst { it.name == name }
        // The screen is given only a position, so the helper's selected product and list must
        // already be in place before it is built.
        ProductHelper.setSelectedProductDetail(products[position])
        ProductHelper.setProductsDetailList(products)
        val intent = Intent(app, ProductsDetailActivity::class.java).putExtra("position", position)
        shown = Robolectric.buildActivity(ProductsDetailActivity::class.java, intent).setup()
        return shown.get()
    }

    /** The page of the product [id]; the pages are drawn again whenever the cart changes. */
    private fun ProductsDetailActivity.page(id: String): View =
        findViewById<ViewPager>(R.id.productDetailViewPager).findViewWithTag("product$id")

    private fun ProductsDetailActivity.tap(id: String, view: Int) {
        page(id).findViewById<View>(view).performClick()
        // Posted work runs before the caller reads the page.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun cart() = ShoppingCartRepository.getAllProducts().map { it.name to it.qty }

    @Test
    fun aProductGoesIntoTheCartFromItsDetailAndTheBarShowsIt() {
        TestHost.chooseDelivery("carrito-luisa@correo.example", "Luisa5678")
        val screen = detail(12, "Refresco de uva")
        assertEquals("Refresco de uva", screen.page("1642").text(R.id.productName))
        assertEquals("RD$40", screen.page("1642").text(R.id.price))

        // Each tap on the plus button adds one unit, so two taps leave the soda at 2.
        repeat(2) { screen.tap("1642", R.id.plusButton) }
        assertEquals(listOf("Refresco de uva" to 2), cart())
        assertEquals("2", screen.page("1642").text(R.id.productQuantity))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.shoppingCartBarConstraintLayout).visibility)
        assertEquals("(2)", screen.findViewById<TextView>(R.id.shoppingCartQty).text.toString())
        // 80.0 is two sodas at RD$40; formatting it with the app's own helper keeps the check in
        // the app's format.
        assertEquals(ShoppingCartUIUtility.getPriceFormatted(app, 80.0), screen.findViewById<TextView>(R.id.shoppingCartTotalPrice).text.toString())
    }

    @Test
    fun backFromTheCartTheDetailStaysOnThePageSwipedToAndShowsTheQuantityChangedThere() {
        TestHost.chooseDelivery("carrito-luisa@correo.example", "Luisa5678")
        val screen = detail(12, "Refresco de uva")
        repeat(2) { screen.tap("1642", R.id.plusButton) }
        val pager = screen.findViewById<ViewPager>(R.id.productDetailViewPager)
        // Moves one page back, or forward when on the first page, so the target page exists
        // whenever the list holds more than one product.
        val swipedTo = if (pager.currentItem > 0) pager.currentItem - 1 else pager.currentItem + 1
        pager.currentItem = swipedTo

        shown.pause().stop() // the cart bar opens the cart, whose minus takes one away
        // single() requires exactly one cart line, the soda added above; decrease takes it from 2
        // to 1 while the detail is stopped.
        ShoppingCartUIUtility.getInstance().decrease(ShoppingCartRepository.getAllProducts().single(), app)
        // Restarting and then resuming runs the detail's return path, which must keep the current
        // page and redraw the quantity.
        shown.restart().resume()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(swipedTo, pager.currentItem)
        assertEquals("1", screen.page("1642").text(R.id.productQuantity))
    }

    @Test
    fun anAdultProductAsksTheAgeOfACustomerNotYetAdultAndHerConfirmationGoesToTheServer() {
        TestHost.chooseDelivery("detalle-eva@correo.example", "Eva5678")
        val screen = detail(11, "Cerveza del Sur")
        screen.tap("1640", R.id.plusButton)
        // The tap adds nothing yet: the beer waits for the age check.
        assertTrue(ShoppingCartRepository.isCartEmpty())

        // The age screen is built from the intent the detail started, so it carries the detail's
        // extras.
        val age = Robolectric.buildActivity(AgeConfirmationActivity::class.java,
            TestHost.nextScreen(AgeConfirmationActivity::class.java)).setup().get()
        age.findViewById<View>(R.id.button_main_1).performClick() // the terms are not accepted yet
        assertEquals("Se deben de aceptar los terminos y condiciones para poder proceder", ShadowToast.getTextOfLatestToast())
        age.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        age.findViewById<View>(R.id.button_main_1).performClick()

        // await waits until the age screen is finishing, which happens after the confirmation.
        TestHost.await("the age confirmed") { age.isFinishing.takeIf { it } }
        assertEquals(listOf("Cerveza del Sur" to 1), cart())
        // Eva's record, entity 640 in the fake backend, now has the adult flag set.
        val eva = TestHost.backend.data["customers"].first { it["entity_id"].asText() == "640" }
        assertTrue(eva["is_adult"].asBoolean())
    }

    @Test
    fun aHotCoffeeKeepsItsTemperatureOnItsCartLineThroughTheCataloguesReload() {
        TestHost.chooseDelivery("carrito-luisa@correo.example", "Luisa5678")
        val screen = detail(12, "Café del Sur")
        // Selecting the second temperature option renames the page with the chosen temperature, as
        // the next check shows.
        screen.page("1641").findViewById<Spinner>(R.id.temperatureSelection).setSelection(1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Café del Sur Caliente", screen.page("1641").text(R.id.productName))

        repeat(2) { screen.tap("1641", R.id.plusButton) }
        assertEquals("2", screen.page("1641").text(R.id.productQuantity))
        // Confirm commits the page's quantity with its temperature and closes the detail.
        screen.tap("1641", R.id.btnConfirm)

        val line = ShoppingCartRepository.getAllProducts().single()
        assertEquals(listOf("Café del Sur Caliente" to 2), cart())
        assertEquals("Caliente", line.temperature)
        assertTrue(screen.isFinishing)

        // The home's quarter-hourly work (RefreshProducts) reloads the catalogue, which rebuilds the cart from the one saved.
        InitLoadInteractor().fetchInitLoad(EventSessionRepository.eventSession?.eventName).blockingGet()
        shadowOf(Looper.getMainLooper()).idle()
        // The line keeps its temperature-suffixed name and its count after the rebuild.
        assertEquals(listOf("Café del Sur Caliente" to 2), cart())
    }

    @Test
    fun aCashOnlyProductDoesNotJoinACardOnlyOneAndTheAppSaysWhy() {
        TestHost.chooseDelivery("carrito-luisa@correo.example", "Luisa5678")
        // Each detail call builds a new screen and replaces shown; the cheese, from category 22,
        // is added first.
        detail(22, "Queso de hoja").tap("1643", R.id.plusButton)
        detail(12, "Refresco de uva").tap("1642", R.id.plusButton)

        assertEquals("Productos con diferentes metodos de pago", TestHost.message())
        // The soda is refused, and the cheese stays alone in the cart.
        assertEquals(listOf("Queso de hoja" to 1), cart())
    }
}
