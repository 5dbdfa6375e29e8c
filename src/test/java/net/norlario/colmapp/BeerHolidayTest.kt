/*
 * Drives the beer-holiday map from start to end against the test server. Marta is signed in at the
 * splash, given a simulated GPS fix in Puerto Plata, and taken from the pre-home's Beer Holiday
 * tile to the map. A tap on a store's marker opens one of two panels: a survey for a store outside
 * Colmapp, or a check-in for a Colmapp store, which leads to its beer-holiday products. The tests
 * then read what the server recorded, such as the survey answers or the order with its store and
 * lines. checkInWithTwoLines, openCart and confirmTheTwoLines chain into the cart tests. Those
 * tests differ only in which screen's cart bar opens the cart, and they destroy the controllers
 * they built in reverse order.
 */
package net.norlario.colmapp

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Point
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository
import net.norlario.colmapp.clean.features.addresslist.AddressListActivity
import net.norlario.colmapp.clean.features.beerholiday.BeerHolidayActivity
import net.norlario.colmapp.clean.features.confirmationlocation.LocationConfirmationActivity
import net.norlario.colmapp.clean.features.prehome.PreHomeActivity
import net.norlario.colmapp.clean.features.products.ProductsActivity
import net.norlario.colmapp.clean.features.shoppingcart.ShoppingCartActivity
import net.norlario.colmapp.clean.features.splashscreen.SplashScreenActivity
import net.norlario.colmapp.clean.usecases.user.AuthenticationInteractor
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.view.products.ProductsDetailActivity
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BeerHolidayTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun startTheServer() {
        TestHost.server
    }

    /**
     * Marta, in Puerto Plata, is signed in at the start as SplashSignInTest does; on the pre-home that her address list
     * opens, she taps the beer-holiday tile (as the server's pre-home gives it) and its check-in choice.
     */
    private fun openBeerHoliday(): BeerHolidayActivity {
        TestHost.allowTheStart()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The splash runs twice with the launcher intent. Before the sign-in it leads to location
        // confirmation, and after it to the address list. Each nextScreen call takes the screen
        // that was started, which must be of the given class.
        Robolectric.buildActivity(SplashScreenActivity::class.java, launch).setup()
        TestHost.nextScreen(LocationConfirmationActivity::class.java)
        // The sign-in sits between the two splash runs, and it is what changes the second run's
        // route.
        assertTrue(AuthenticationInteractor().getNormalLoginCall("beer-marta@correo.example", "Marta5678").blockingGet().isSuccess)
        Robolectric.buildActivity(SplashScreenActivity::class.java, launch).setup()
        TestHost.nextScreen(AddressListActivity::class.java)

        // The fix is simulated before the pre-home is built. time and elapsedRealtimeNanos are set
        // to now because Android's location APIs treat a Location without them as incomplete.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 19.7930; longitude = -70.6940; accuracy = 5f
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        // The pre-home is built from a plain intent, not from an intent taken from the address
        // list.
        val preHome = Robolectric.buildActivity(PreHomeActivity::class.java, Intent(app, PreHomeActivity::class.java)).setup().get()
        // The row is found again for each click. The layout click opens the tile's two choices,
        // and the check-in button is then clicked in that same row.
        for (choice in listOf(R.id.preHomeConstraintLayout, R.id.btnCheckin)) { // the tile opens its two choices
            TestHost.row(preHome.findViewById(R.id.preHomeRecyclerView), R.id.preHomeNameTextView, "Beer Holiday").findViewById<View>(choice).performClick()
        }
        val next = TestHost.nextScreen(BeerHolidayActivity::class.java)
        return Robolectric.buildActivity(BeerHolidayActivity::class.java, next).setup().get()
    }

    /** Taps the map where a store's marker stands (its image stands on the point), until [shown] shows something. */
    private fun tapStore(screen: BeerHolidayActivity, latitude: Double, longitude: Double, shown: Int): String {
        // The marker's screen point comes from the map's projection, which is reached only through
        // getMapAsync. The callback may run later, so the inner await waits until point has been
        // set.
        val map = screen.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        val layer = screen.findViewById<View>(R.id.mapInfoWindowLayer)
        // The whole tap is retried until the [shown] view has text. ifEmpty turns an empty text
        // into null, so an empty view counts as nothing shown yet.
        return TestHost.await("the store at $latitude, $longitude") {
            var point: Point? = null
            map.getMapAsync { point = it.projection.toScreenLocation(LatLng(latitude, longitude)) }
            val at = TestHost.await("the map") { point }
            val time = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                // The touches go to the info-window layer over the map, 8 pixels above the point,
                // because the marker's image stands on the point. For example, a projected point
                // of (540, 960) is touched at (540, 952). DOWN and UP share one time stamp, so the
                // pair is a tap with no movement.
                layer.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at.x.toFloat(), at.y - 8f, 0))
            }
            screen.findViewById<TextView>(shown).text.toString().ifEmpty { null }
        }
    }

    private fun surveyRows(screen: BeerHolidayActivity): List<View> {
        val list = screen.findViewById<RecyclerView>(R.id.beerHolidaySurveyQuestions)
        // The block gives null while the list has no child views, so the rows are returned only
        // once the survey has laid out.
        return TestHost.await("the survey") { (0 until list.childCount).map { list.getChildAt(it) }.ifEmpty { null } }
    }

    private fun message() = TestHost.await("a message") {
        // A ProgressDialog shown during a request is skipped, so only the dialog that carries the
        // answer's message is read.
        ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it !is ProgressDialog }?.let { shadowOf(it).message?.toString() }
    }

    @Test
    fun aCustomerAnswersTheSurveyOfABeerHolidayBarOnTheMap() {
        val screen = openBeerHoliday()
        assertEquals("Beer Holiday", screen.findViewById<TextView>(R.id.toolbarTitle).text.toString())

        // This store lies outside Colmapp, so its name fills storeNameNoColmapp in the survey
        // panel and not storeName.
        assertEquals("Bar La Puntilla", tapStore(screen, 19.7910, -70.6960, R.id.storeNameNoColmapp))
        val rows = surveyRows(screen)
        assertEquals(listOf("¿Te gustó el evento?", "¿Volverías el próximo año?"),
            rows.map { it.findViewById<TextView>(R.id.questionTitle).text.toString() })
        // Only the first question is answered, with its first radio choice. The server records
        // that choice as "Sí" and stores an empty answer for the second question.
        rows[0].findViewById<RadioGroup>(R.id.beerHolidayQuestionsRadioGroup).getChildAt(0).performClick()
        screen.findViewById<EditText>(R.id.comment).setText("Buena música")
        screen.findViewById<View>(R.id.send).performClick()

        val survey = TestHost.await("the survey on the server") {
            // The survey is matched by the store's code CND92, and the backend's data is read
            // under its lock.
            synchronized(TestHost.backend) { TestHost.backend.data.path("beer_holiday_surveys").firstOrNull { it.path("cnd_code").asText() == "CND92" } }
        }
        assertEquals("591", survey.path("customer_id").asText())
        assertEquals(listOf("¿Te gustó el evento?" to "Sí", "¿Volverías el próximo año?" to ""),
            survey.path("respuestas").map { it.path("question").asText() to it.path("answer").asText() })
        assertEquals("Buena música", survey.path("comment").asText())
    }

    @Test
    fun aColmappStoreOnTheMapLeadsToItsBeerHolidayProducts() {
        val screen = openBeerHoliday()

        // A Colmapp store fills storeName, and its label says that it is available for check-in.
        assertEquals("Colmado El Malecón", tapStore(screen, 19.7950, -70.6920, R.id.storeName))
        assertEquals(app.getString(R.string.map_screen_info_window_availability_label),
            screen.findViewById<TextView>(R.id.notAvailableStoreTextView).text.toString())
        screen.findViewById<View>(R.id.mapCheckin).performClick()

        val next = TestHost.nextScreen(ProductsActivity::class.java)
        assertEquals("Colmado El Malecón", next.getStringExtra("categoryName"))
        // The check-in carries the store and its products in the intent: store 91, then products
        // 101, 105 and 107 in that order.
        assertEquals("91", next.getParcelableExtra<EventSession>("eventSession")!!.store!!.id)
        assertEquals(listOf("101", "105", "107"), next.getParcelableArrayListExtra<Product>("products")!!.map { it.entityId })
        val products = Robolectric.buildActivity(ProductsActivity::class.java, next).setup()
        // TestHost.row finds each product's row by its name, and that lookup is the check here.
        for (name in listOf("Cerveza grande", "Ron añejo")) TestHost.row(products.get().findViewById(R.id.productList), R.id.productName, name)
        products.pause().stop().destroy()
    }

    /** Checks in at El Malecón (store 91) and adds two Ron añejo and one Maní tostado on its products screen. */
    private fun checkInWithTwoLines(): ActivityController<ProductsActivity> {
        // The cart repository is emptied first so that lines from an earlier test cannot change
        // the quantities and totals checked later.
        ShoppingCartRepository.clearAll()
        val screen = openBeerHoliday()
        tapStore(screen, 19.7950, -70.6920, R.id.storeName)
        screen.findViewById<View>(R.id.mapCheckin).performClick()
        val products = Robolectric.buildActivity(ProductsActivity::class.java, TestHost.nextScreen(ProductsActivity::class.java)).setup()
        // Each name stands for one plus tap, so two taps on Ron añejo give a quantity of 2. idle
        // lets each tap's work on the main looper finish before the next row is looked up.
        for (name in listOf("Ron añejo", "Ron añejo", "Maní tostado")) {
            TestHost.row(products.get().findViewById(R.id.productList), R.id.productName, name).findViewById<View>(R.id.plusButton).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        return products
    }

    /** A tap on the cart bar of [screen], which reads touches rather than clicks: it opens the cart. */
    private fun openCart(screen: Activity): ActivityController<ShoppingCartActivity> {
        // The bar reads touches rather than clicks, so TestHost.tap is used instead of
        // performClick.
        TestHost.tap(screen.findViewById(R.id.shoppingCartBarConstraintLayout))
        return Robolectric.buildActivity(ShoppingCartActivity::class.java, TestHost.nextScreen(ShoppingCartActivity::class.java)).setup()
    }

    /** The cart lists both lines with their quantities; Confirmar places the order at store 91 with them. */
    private fun confirmTheTwoLines(cart: ShoppingCartActivity) {
        val lines = listOf("Ron añejo" to "2", "Maní tostado" to "1")
        // The cart shows quantities as text, so the expected pairs hold "2" and "1" as they appear
        // on screen.
        assertEquals(lines, lines.map { (name, _) ->
            name to TestHost.row(cart.findViewById(R.id.shoppingCartProductsList), R.id.productName, name).findViewById<TextView>(R.id.productQuantity).text.toString()
        })
        cart.findViewById<View>(R.id.confirm_order_button).performClick()

        val order = TestHost.await("the order on the server") {
            // The newest order of customer 591 is taken from the backend, read under its lock.
            synchronized(TestHost.backend) { TestHost.backend.data.path("orders").lastOrNull { it.path("customer_id").asText() == "591" } }
        }
        assertEquals("91", order.path("colmado_id").asText())
        // The server holds quantities as integers, so the expected pairs convert the text first:
        // ("Ron añejo", 2) and ("Maní tostado", 1).
        assertEquals(lines.map { (name, qty) -> name to qty.toInt() }, order.path("products").map { it.path("name").asText() to it.path("qty").asInt() })
    }

    @Test
    fun theCheckInsCartListsItsLinesAndItsOrderIsPlacedFromTheProductsScreensCartBarAtItsStore() {
        val products = checkInWithTwoLines()
        val cart = openCart(products.get())
        confirmTheTwoLines(cart.get())
        cart.pause().stop().destroy()
        products.pause().stop().destroy()
    }

    @Test
    fun minusAndRemoveInTheCheckInsCartSetTheConfirmBarToTheCartsTotal() {
        val products = checkInWithTwoLines()
        val cart = openCart(products.get())
        val list = cart.get().findViewById<RecyclerView>(R.id.shoppingCartProductsList)
        val bar = cart.get().findViewById<TextView>(R.id.order_total_button)
        // The totals pin down the prices. 2 Ron añejo plus 1 Maní tostado give 430. One minus
        // leaves 1 + 1 at 275, so Ron añejo costs 155 and Maní tostado 120. Removing the Maní line
        // leaves 155.
        assertEquals("RD$430.00", bar.text.toString())
        for ((name, button, total) in listOf(Triple("Ron añejo", R.id.minusButton, "RD$275.00"), Triple("Maní tostado", R.id.removeProductButton, "RD$155.00"))) {
            TestHost.row(list, R.id.productName, name).findViewById<View>(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(total, bar.text.toString())
        }
        cart.pause().stop().destroy()
        products.pause().stop().destroy()
    }

    @Test
    fun theCheckInsOrderIsPlacedFromTheProductDetailsCartBarAtItsStore() {
        val products = checkInWithTwoLines()
        // A tap on the product image opens its detail screen, and the detail screen's own cart bar
        // opens the same cart.
        TestHost.row(products.get().findViewById(R.id.productList), R.id.productName, "Ron añejo").findViewById<View>(R.id.productImage).performClick()
        val detail = Robolectric.buildActivity(ProductsDetailActivity::class.java, TestHost.nextScreen(ProductsDetailActivity::class.java)).setup()
        val cart = openCart(detail.get())
        confirmTheTwoLines(cart.get())
        cart.pause().stop().destroy()
        detail.pause().stop().destroy()
        products.pause().stop().destroy()
    }

    @Test
    fun aClosedStoreCannotBeCheckedInAndAnUnansweredSurveyIsNotSent() {
        val screen = openBeerHoliday()

        // The store at 19.7930, -70.6900 is a closed Colmapp store. Its check-in button carries
        // the no-availability label, and a click on it shows a toast instead of starting a screen.
        tapStore(screen, 19.7930, -70.6900, R.id.storeName)
        assertEquals(app.getString(R.string.map_screen_info_window_no_availability_label),
            screen.findViewById<TextView>(R.id.mapCheckin).text.toString())
        screen.findViewById<View>(R.id.mapCheckin).performClick()
        assertEquals("Este colmado no está disponible", ShadowToast.getTextOfLatestToast())

        // The survey store is tapped again to reach its questions, and no answer is chosen before
        // sending.
        tapStore(screen, 19.7910, -70.6960, R.id.storeNameNoColmapp)
        surveyRows(screen)
        // The number of surveys is counted before sending, so the check below proves that nothing
        // was added rather than only that nothing matched.
        val surveys = TestHost.backend.data.path("beer_holiday_surveys").size()
        screen.findViewById<EditText>(R.id.comment).setText("Sin respuestas")
        screen.findViewById<View>(R.id.send).performClick()
        assertEquals(app.getString(R.string.map_bottom_sheet_not_answers_msg), message())
        assertEquals(surveys, TestHost.backend.data.path("beer_holiday_surveys").size())
        // No screen was started either, so the unanswered send stays on the map.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
