/*
 * Exercises the catalog screens under Robolectric. Each test starts past the splash with the work
 * manager running, signs a delivery customer in through a helper, and then reaches screens the way
 * the app does, by tapping category cards, subcategory tiles, search results and buttons. Each
 * step that opens a new screen builds that activity from the intent TestHost.nextScreen gives for
 * its class, so the click has to come before the matching productsScreen or nextScreen call.
 * Product rows are read back as name and price pairs, and suggestions are checked against the fake
 * backend's stored data as well as the message on screen.
 */
package net.norlario.colmapp

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import net.norlario.colmapp.adapters.SubCategoryAdapter
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.features.main.MainActivity
import net.norlario.colmapp.clean.features.products.ProductsActivity
import net.norlario.colmapp.presenter.BenefitPresenter
import net.norlario.colmapp.utils.benefits.BenefitUtility
import net.norlario.colmapp.utils.category.CategoryUtility
import net.norlario.colmapp.view.benefits.GeneralWebView
import net.norlario.colmapp.view.benefits.SubCategoryActivity
import net.norlario.colmapp.view.search.SearchFragment
import net.norlario.colmapp.view.search.SuggestProductsActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Lucía, whose house in San Pedro de Macorís only Colmado Macorís reaches, browses and searches its products and suggests one. */
@RunWith(RobolectricTestRunner::class)
class CatalogTest {

    /**
     * The Robolectric application, used as the context of the intent the events test builds by
     * hand.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun openApp() {
        // JUnit runs this before every test in the class, so no test depends on another having
        // started the host first.
        TestHost.afterTheSplash()
        TestHost.startWorkManager()
    }

    /** Lucía signs in and takes the pre-home's Delivery entry, whose init load gives her store's products and categories. */
    private fun delivery(): Intent = TestHost.chooseDelivery("catalogo-lucia@correo.example", "Lucia5678")

    /** The search page, as the home's Search tab shows it. */
    private fun searchPage(): FragmentActivity {
        // The fragment is hosted in a bare FragmentActivity, not the home, so the test gets the
        // search page alone; commitNow runs the transaction at once, so the fragment's views can
        // be looked up as soon as this returns.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, SearchFragment()).commitNow()
        return host
    }

    /** A subcategory's tile of the home's category page, tapped. */
    private fun tapSubcategory(session: EventSession, category: String, subcategory: String) {
        // Reads the categories that the delivery load filled in; first throws if no category has
        // this name, which fails the test, so delivery() has to run before this.
        val parent = CategoryUtility.getCategories().first { it.name == category }
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The adapter is built and driven by hand: one view holder is created with a throwaway
        // FrameLayout as parent and view type 0, then bound to the position of the named
        // subcategory, which is enough to give its image a working click.
        val tiles = SubCategoryAdapter(parent, parent.subCategories, host, session)
        val tile = tiles.onCreateViewHolder(FrameLayout(host), 0)
        tiles.onBindViewHolder(tile, parent.subCategories.indexOfFirst { it.name == subcategory })
        tile.itemView.findViewById<View>(R.id.subCategoryImageView).performClick()
    }

    /**
     * setup takes the activity through create, start and resume, so its list has been laid out by
     * the time shown reads it.
     */
    private fun productsScreen() = Robolectric.buildActivity(ProductsActivity::class.java, TestHost.nextScreen(ProductsActivity::class.java)).setup().get()

    /** The name and price of each product that the products screen lists. */
    private fun shown(screen: ProductsActivity): List<Pair<String, String>> {
        // A RecyclerView only binds the rows it has laid out, so each position is scrolled into
        // view before its holder is fetched; with three products this returns three pairs, one for
        // each position.
        val list = screen.findViewById<RecyclerView>(R.id.productList)
        return (0 until list.adapter!!.itemCount).map {
            list.scrollToPosition(it)
            val row = TestHost.await("row $it") { list.findViewHolderForAdapterPosition(it) }.itemView
            row.findViewById<TextView>(R.id.productName).text.toString() to row.findViewById<TextView>(R.id.productPrice).text.toString()
        }
    }

    @Test
    fun aCategoryListsTheStoresProductsAtItsPricesAndASubcategoryNarrowsThem() {
        // The session comes from the extra that the delivery intent carries under "eventSession";
        // the double bang fails the test if that extra is missing, and the subcategory adapter
        // further down needs it.
        val session = delivery().getParcelableExtra<EventSession>("eventSession")!!
        // Finds the card whose category name reads Bebidas on the search page's category list and
        // clicks its layout, which opens the products screen that the next line builds.
        TestHost.row(searchPage().findViewById(R.id.categoriesCards), R.id.categoryNameTextView, "Bebidas")
            .findViewById<View>(R.id.categoryConstraintLayout).performClick()
        val drinks = productsScreen()
        assertEquals("Bebidas", drinks.findViewById<TextView>(R.id.toolbarTitle).text.toString())
        // Compared as sets, so the order of the rows does not matter: three drinks here, and the
        // subcategory below cuts them to two, with the beer dropped.
        assertEquals(setOf("Cerveza grande" to "RD$70", "Refresco de cola" to "RD$52", "Malta morena" to "RD$55"), shown(drinks).toSet())

        tapSubcategory(session, "Bebidas", "Refrescos")
        val sodas = productsScreen()
        assertEquals("Refrescos", sodas.findViewById<TextView>(R.id.toolbarTitle).text.toString())
        assertEquals(setOf("Refresco de cola" to "RD$52", "Malta morena" to "RD$55"), shown(sodas).toSet())
    }

    @Test
    fun aSearchTypedInTheHomesBarFindsTheProduct() {
        // The controller is kept, not only the activity, so the home can be taken through pause,
        // stop and destroy at the end of the test.
        val home = Robolectric.buildActivity(MainActivity::class.java, delivery()).setup()
        // The bar is only used once it has an adapter, so the text set below is typed into a bar
        // whose names have already come.
        val bar = TestHost.await("the home's search") { home.get().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView)?.takeIf { it.adapter != null } }
        bar.setText("malta")
        // Sends the keyboard's search action to the bar directly, as pressing search on the
        // keyboard would.
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH)

        assertEquals(listOf("Malta morena" to "RD$55"), shown(productsScreen()))
        home.pause().stop().destroy()
    }

    /** The search page finds nothing for "mabí": the products screen says so and its button opens the suggestion screen. */
    private fun suggestionScreen(): SuggestProductsActivity {
        // Called only for its effect of signing in and loading the store's data; the intent it
        // returns is not used.
        delivery()
        val bar = searchPage().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView)
        bar.setText("mabí")
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val screen = productsScreen()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.productNotFoundSearch).visibility)
        screen.findViewById<View>(R.id.btnSuggestProduct).performClick()
        // Built from the intent that the suggest button started, so it opens the same extras that
        // the app passes.
        return Robolectric.buildActivity(SuggestProductsActivity::class.java, TestHost.nextScreen(SuggestProductsActivity::class.java)).setup().get()
    }

    @Test
    fun aSuggestedProductIsKeptByTheServer() {
        val screen = suggestionScreen()
        screen.findViewById<EditText>(R.id.autoCompleteTextView).setText("Mabí de bejuco")
        screen.findViewById<EditText>(R.id.productDescription).setText("En botella de litro")
        screen.findViewById<View>(R.id.confirmProduct).performClick()

        assertEquals("¡Gracias por su sugerencia! Estaremos evaluando para incluir más adelante.", TestHost.message())
        // The newest entry of the backend's suggestions array is the one this screen just sent.
        val kept = TestHost.backend.data.path("suggestions").last()
        // The four fields are read in this order, so the list lines up with the expected one:
        // type, name, description, and the signed-in customer's id.
        assertEquals(listOf("producto", "Mabí de bejuco", "En botella de litro", "620"),
            listOf("type", "product_name", "product_description", "customer_id").map { kept.path(it).asText() })
    }

    @Test
    fun aSuggestionWithoutANameIsNotSent() {
        val screen = suggestionScreen()
        // Counted before the tap, so equal counts afterwards show that no suggestion reached the
        // backend; path gives size 0 when the array is absent.
        val before = TestHost.backend.data.path("suggestions").size()
        screen.findViewById<EditText>(R.id.productDescription).setText("Sin nombre")
        screen.findViewById<View>(R.id.confirmProduct).performClick()

        assertEquals("Por favor introduzca un nombre", TestHost.message())
        assertEquals(before, TestHost.backend.data.path("suggestions").size())
    }

    @Test
    fun aNameTheStoreHasPickedWhileSuggestingOpensItsProduct() {
        val screen = suggestionScreen()
        val bar = screen.findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView)
        val names = bar.adapter
        // Picking from the dropdown is simulated by calling the bar's item listener directly, with
        // a ListView that wraps the bar's own adapter as parent, no row view, the position whose
        // item is the malt's name, and id 0; first throws if that name is not offered.
        bar.onItemClickListener.onItemClick(ListView(screen).apply { adapter = names }, null,
            (0 until names.count).first { names.getItem(it) == "Malta morena" }, 0)

        assertEquals(listOf("Malta morena" to "RD$55"), shown(productsScreen()))
    }

    @Test
    fun theEventsBenefitListsItsSubcategories() {
        delivery()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        BenefitPresenter.loadBenefits(host) // as LoginHelper does on the way home
        // The benefit categories are loaded off the main thread of the test, so the screen is only
        // built once they are non-empty.
        TestHost.await("the benefits") { BenefitUtility.getBenefitCategories()?.takeIf { it.isNotEmpty() } }
        val intent = Intent(app, SubCategoryActivity::class.java).putExtra("SubCategories", "events") // as the Events tile opens it
        val screen = Robolectric.buildActivity(SubCategoryActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.subCategoryList)
        // The events benefit has exactly one subcategory in the backend's data.
        assertEquals(1, list.adapter!!.itemCount)

        // Tapping the one row's image opens the web screen, whose url extra is checked to be the
        // server's address followed by the novedades path.
        TestHost.await("the carnival") { list.findViewHolderForAdapterPosition(0) }.itemView.findViewById<View>(R.id.benefitImage).performClick()
        assertEquals(TestHost.server + "/web/novedades", TestHost.nextScreen(GeneralWebView::class.java).getStringExtra("url"))
    }
}
