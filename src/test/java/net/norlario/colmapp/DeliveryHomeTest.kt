/*
 * Covers the delivery home in `MainActivity`: its category tabs, promotions slider, cart bar and
 * cart sheet, bottom navigation, the promotion ban dialog, and product reloads. Each test signs in
 * through the pre-home's Delivery entry and then reads the `HomeFragment`'s view. Server-side
 * changes are made in `TestHost.backend`'s JSON data, such as store prices and `last_update`. The
 * tests then check that `ProductsRepository` picks up those changes only along the paths that
 * reload it. Idling the main looper after a click lets posted UI updates run before the
 * assertions.
 */
package net.norlario.colmapp

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.fasterxml.jackson.databind.node.ObjectNode
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import net.norlario.colmapp.clean.data.models.banner.Banner
import net.norlario.colmapp.clean.data.source.repositories.ProductsRepository
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository
import net.norlario.colmapp.clean.features.dialog.GenericMultipleOptionModalFragment
import net.norlario.colmapp.clean.features.home.HomeFragment
import net.norlario.colmapp.clean.features.home.PromotionsPagerAdapter
import net.norlario.colmapp.clean.features.main.MainActivity
import net.norlario.colmapp.clean.features.prehome.PreHomeActivity
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeliveryHomeTest : AppTest() {

    /** The customer signs in, chooses the Delivery entry of her pre-home and lands on the home it opens. */
    private fun home(email: String, password: String) = open(MainActivity::class.java, TestHost.chooseDelivery(email, password))

    /**
     * `single()` fails unless exactly one `HomeFragment` is attached, and `requireView` throws if
     * its view does not exist yet.
     */
    private fun MainActivity.homePage() = supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().requireView()

    /** The slide of the promotions slider that shows [name]. */
    private fun MainActivity.promotion(name: String): View {
        // Only the slides the `ViewPager` has created are its children, so the slide searched for
        // must be one of them.
        val slider = homePage().findViewById<ViewPager>(R.id.pager)
        // `?.` skips slides without a product name view; `first` throws if no slide shows the
        // name.
        return (0 until slider.childCount).map { slider.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.productName)?.text == name }
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The price at which the server's store sells a product. */
    private fun sell(store: String, product: String, price: Double) {
        (TestHost.backend.data["stores"].first { it["storelocator_id"].asText() == store }["prices"] as ObjectNode).put(product, price)
    }

    /**
     * Product 1600's price as the repository now holds it. It may be null, so callers use `!!` or
     * `?.`.
     */
    private fun price() = ProductsRepository.products.single { it.entityId == "1600" }.price

    @Test
    fun theHomeShowsTheStoresCategoriesAndPromotionsAndTheCartBar() {
        val screen = home("inicio-sofia@correo.example", "Sofia5678")
        val page = screen.homePage()

        val tabs = page.findViewById<TabLayout>(R.id.categoriesTabs)
        assertEquals(listOf("Bebidas", "Despensa"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Selecting the second tab makes the category pager show the Despensa page.
        tabs.getTabAt(1)!!.select()
        val categories = page.findViewById<ViewPager>(R.id.categoriesViewPager)
        // The pager's adapter marks only the page it shows as menu-visible, so this picks the
        // Despensa fragment after the tab is selected.
        val despensa = screen.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().childFragmentManager
            .fragments.single { it.isMenuVisible }.requireView() // the page shown
        TestHost.row(despensa.findViewById<RecyclerView>(R.id.subCategoryList), R.id.subCategoryName, "Granos")
        assertEquals("Los pedidos de hoy se entregan hasta las 10 de la noche.", screen.text(R.id.persistenMessageLabel))

        val slides = (page.findViewById<ViewPager>(R.id.pager).adapter as PromotionsPagerAdapter).promotions
        // The slider mixes banners with product slides; only the banners' titles are compared
        // here.
        assertEquals(listOf("Oferta de refrescos", "Cardnet Steps"), slides.filterIsInstance<Banner>().map { it.title })
        val promotion = screen.promotion("Jugo de naranja")
        // The cart bar stays hidden while the cart is empty and appears after the first add.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.shoppingCartBarConstraintLayout).visibility)
        promotion.findViewById<View>(R.id.plusButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1", promotion.findViewById<TextView>(R.id.productQuantity).text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.shoppingCartBarConstraintLayout).visibility)
        assertEquals("(1)", screen.text(R.id.shoppingCartQty))
        // One juice makes the cart total 50.0, formatted the way the bar formats it.
        assertEquals(ShoppingCartUIUtility.getPriceFormatted(app, 50.0), screen.text(R.id.shoppingCartTotalPrice))
    }

    @Test
    fun aPlusInTheCartSheetAddsOneToTheCart() {
        val screen = home("inicio-sofia@correo.example", "Sofia5678")
        screen.promotion("Jugo de naranja").findViewById<View>(R.id.plusButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The swipe opens the cart sheet, which has its own window; the tap below is sent to that
        // window.
        val sheet = TestHost.swipeUp(screen.findViewById(R.id.shoppingCartBarConstraintLayout))

        // A tap where the row's plus shows on the sheet.
        val plus = TestHost.row(sheet.findViewById(R.id.productCartContainer), R.id.productName, "Jugo de naranja").findViewById<View>(R.id.plusButton)
        // The plus's centre in window coordinates. For example, a plus at (600, 900) that is 96x96
        // gives a tap at (648, 948).
        val at = IntArray(2).also { plus.getLocationInWindow(it) }
        val (x, y) = at[0] + plus.width / 2f to at[1] + plus.height / 2f
        TestHost.tap(sheet.window!!.decorView, x, y)
        shadowOf(Looper.getMainLooper()).idle()
        // The repository count is checked as well as the two labels that show it.
        assertEquals(2, ShoppingCartRepository.getCartTotalQty())
        assertEquals("2", sheet.findViewById<TextView>(R.id.productQuantity).text.toString())
        assertEquals("(2)", screen.text(R.id.shoppingCartQty))
    }

    /** Taps each tab of the home's bottom navigation but the stores one, which must open its page. */
    private fun tapEachTab(screen: MainActivity) {
        val navigation = screen.findViewById<BottomNavigationView>(R.id.navigation)
        val pages = screen.findViewById<ViewPager>(R.id.viewPager)
        // Home comes last, so the screen ends on its home page for the test's next step.
        for ((tab, page) in listOf(R.id.navigation_search to "SEARCH", R.id.navigation_cart to "ORDER_HISTORY",
                R.id.navigation_profile to "PERFIL", R.id.navigation_home to "HOME")) {
            navigation.selectedItemId = tab
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(page, pages.adapter!!.getPageTitle(pages.currentItem))
        }
    }

    @Test
    fun eachTabOfTheBottomNavigationOpensItsPage() {
        val screen = home("inicio-sofia@correo.example", "Sofia5678")
        tapEachTab(screen)

        // The stores tab does not switch pages; it starts the pre-home instead.
        screen.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_stores
        TestHost.nextScreen(PreHomeActivity::class.java)
    }

    @Test
    fun withThePreHomeOffEachTabOfTheBottomNavigationOpensItsPage() {
        // Her address has a single pre-home tile, so the stand-in turns the pre-home off: no stores tab, no stores page.
        val screen = home("carrito-luisa@correo.example", "Luisa5678")
        // `findItem` returns null because the menu has no stores item.
        assertNull(screen.findViewById<BottomNavigationView>(R.id.navigation).menu.findItem(R.id.navigation_stores))
        tapEachTab(screen)
    }

    @Test
    fun aCustomerBarredFromPromotionsIsToldSoInsteadOfAddingOne() {
        val screen = home("inicio-luis@correo.example", "Luis5678")
        screen.promotion("Jugo de naranja").findViewById<View>(R.id.plusButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The cast fails the test if no fragment, or a different kind of fragment, holds this tag.
        val dialog = screen.supportFragmentManager.findFragmentByTag("promotion_ban_dialog") as GenericMultipleOptionModalFragment
        assertEquals(app.getString(R.string.banned_dialog_title), dialog.requireView().findViewById<TextView>(R.id.modalTitle).text.toString())
        assertTrue(ShoppingCartRepository.isCartEmpty())
    }

    @Test
    fun onlyANewerCatalogueTimeOnTheServerReloadsTheProducts() {
        val screen = home("inicio-ramon@correo.example", "Ramon5678")
        val navigation = screen.findViewById<BottomNavigationView>(R.id.navigation)
        val before = price()!!

        // Raises product 1600's price at store 601 on the server only; the app has not reloaded
        // yet.
        sell("601", "1600", before + 5)
        navigation.selectedItemId = R.id.navigation_home // the home asks the server when its catalogue last changed
        shadowOf(Looper.getMainLooper()).idle()
        // `last_update` is unchanged, so nothing is reloaded and the old price stays.
        assertEquals(before, price())

        val lastUpdate = TestHost.backend.data["last_update"].asLong()
        // Moving `last_update` forward by 60_000 makes the server's catalogue time newer than the
        // one the app last saw.
        TestHost.backend.data.put("last_update", lastUpdate + 60_000)
        navigation.selectedItemId = R.id.navigation_home
        // The reload runs asynchronously, so the new price is awaited rather than asserted at
        // once.
        TestHost.await("the reloaded products") { price()?.takeIf { it == before + 5 } }
    }

    @Test
    fun theHomesQuarterHourlyWorkReloadsTheProducts() {
        home("inicio-ramon@correo.example", "Ramon5678")
        // `single()` asserts the home enqueued exactly one piece of work under the unique name
        // "RefreshProducts".
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("RefreshProducts").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)

        val before = price()!!
        sell("601", "1600", before + 10)
        // Runs the work now instead of waiting for its period; afterward the reloaded price must
        // appear.
        WorkManagerImpl.getInstance(app)!!.startWork(work.id.toString()) // as the system's job scheduler does when it is due
        TestHost.await("the reloaded products") { price()?.takeIf { it == before + 10 } }
    }
}
