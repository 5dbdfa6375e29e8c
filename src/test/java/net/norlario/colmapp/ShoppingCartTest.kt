/*
 * Walks a delivery customer from sign-in to a placed order. delivery() fetches settings, signs in
 * and taps Delivery on the pre-home. Products then go into the shared cart, either directly or
 * through a product list's plus button, and openCart() picks a store for them and opens the cart
 * screen. Tests confirm, or first change the payment method or coupon, and read the resulting
 * orders from the test host's backend by customer id. Child screens started for a result are built
 * from the recorded request and answered with giveBack, innermost first, so each parent sees what
 * its child returned.
 */
package net.norlario.colmapp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.source.repositories.CategoryRepository
import net.norlario.colmapp.clean.data.source.repositories.ProductsRepository
import net.norlario.colmapp.clean.data.source.repositories.SettingsRepository
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository
import net.norlario.colmapp.clean.features.coupon.CouponActivity
import net.norlario.colmapp.clean.features.creditcard.savedcreditcards.SavedCreditCardsActivity
import net.norlario.colmapp.clean.features.creditcard.savedcreditcards.SavedCreditCardsAdapter
import net.norlario.colmapp.clean.features.main.MainActivity
import net.norlario.colmapp.clean.features.paymentmethod.PaymentMethodListActivity
import net.norlario.colmapp.clean.features.prehome.PreHomeActivity
import net.norlario.colmapp.clean.features.products.ProductsActivity
import net.norlario.colmapp.clean.features.shoppingcart.BestStoreAvailableInteractor
import net.norlario.colmapp.clean.features.shoppingcart.ShoppingCartActivity
import net.norlario.colmapp.clean.usecases.settings.SettingsInteractor
import net.norlario.colmapp.model.entities.Coupon
import net.norlario.colmapp.model.entities.Settings
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility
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
import org.robolectric.shadows.ShadowActivity.IntentForResult
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ShoppingCartTest {

    /**
     * The Robolectric application, used to build intents and to read the record of started
     * activities.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun openApp() {
        TestHost.afterTheSplash()
        TestHost.allowTheStart()
        // Each test starts from an empty cart. Without this, products added by an earlier test
        // would end up in the next order.
        ShoppingCartRepository.clearAll()
    }

    /**
     * The customer signs in and takes Delivery on the pre-home, which loads her stores and products (init); she adds
     * [products] as a product list's plus does, and the cart bar picks the store that sells them and opens the cart.
     */
    private fun cart(email: String, password: String, vararg products: Pair<String, Int>): ShoppingCartActivity {
        val session = delivery(email, password)
        // Each unit is a separate add, so a quantity of 2 means two adds of the first catalogue
        // product with that name.
        for ((name, quantity) in products) repeat(quantity) {
            // The completion callback is empty; choosing the store is left to openCart.
            ShoppingCartUIUtility.getInstance().add(ProductsRepository.products.first { it.name == name }, app) {}
        }
        return openCart(session)
    }

    /** The customer signs in and takes Delivery on the pre-home, which loads her stores and products (init). */
    private fun delivery(email: String, password: String): EventSession {
        SettingsInteractor().fetchSettings().blockingGet() // as the splash screen does: the payment methods' ids among them
        TestHost.signIn(email, password)
        val preHome = Robolectric.buildActivity(PreHomeActivity::class.java, Intent(app, PreHomeActivity::class.java)).setup()
        TestHost.row(preHome.get().findViewById(R.id.preHomeRecyclerView), R.id.preHomeNameTextView, "Delivery")
            .findViewById<View>(R.id.preHomeConstraintLayout).performClick()
        // The tap on Delivery starts the main screen. Its eventSession extra carries what openCart
        // and plus need.
        val session = TestHost.nextScreen(MainActivity::class.java).getParcelableExtra<EventSession>("eventSession")!!
        preHome.pause()
        return session
    }

    /** The cart bar's choice for a delivery that picks its store (colmado/list/by-products), then its intent. */
    private fun openCart(session: EventSession): ShoppingCartActivity {
        // The store is chosen from everything now in the cart, so this must run after the products
        // are added.
        session.store = BestStoreAvailableInteractor().getBestAvailableStore(allProducts = ShoppingCartRepository.getAllProducts())
            .blockingGet().store
        return Robolectric.buildActivity(ShoppingCartActivity::class.java,
            Intent(app, ShoppingCartActivity::class.java).putExtra("eventSession", session)).setup().get()
    }

    /** Opens the products of [category], as its tile on the home does, and taps the plus of [name] [times] times. */
    private fun plus(session: EventSession, category: String, name: String, times: Int) {
        val list = Robolectric.buildActivity(ProductsActivity::class.java, Intent(app, ProductsActivity::class.java)
            .putExtra("category", CategoryRepository.getCategoryById(category)).putExtra("eventSession", session)).setup()
        repeat(times) {
            TestHost.row(list.get().findViewById(R.id.productList), R.id.productName, name).findViewById<View>(R.id.plusButton).performClick()
            // Idling the main looper after each tap lets the tap's posted work finish before the
            // next one, so every press counts once.
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The list is torn down after use, so the next call builds a fresh one.
        list.pause().stop().destroy()
    }

    /** Confirms the order; once placed, the app goes back to the delivery home. */
    private fun confirm(screen: ShoppingCartActivity) {
        screen.findViewById<View>(R.id.confirm_order_button).performClick()
        // Waiting for the main screen is the sign that the order was placed. Tests that expect a
        // refusal tap the button directly instead.
        TestHost.nextScreen(MainActivity::class.java)
    }

    /** Opens the screen that [screen] starts, for the user to act on. */
    private fun <T : Activity> opened(screen: Activity, type: Class<T>): Pair<T, IntentForResult> {
        val request = shadowOf(screen).nextStartedActivityForResult
        shadowOf(app).nextStartedActivity // taken here, so that the next screen awaited is a new one
        return Robolectric.buildActivity(type, request.intent).setup().get() to request
    }

    /** Hands what [child] gave back to [screen], as the system does when the child finishes, if [screen] asked for it. */
    private fun giveBack(screen: Activity, request: IntentForResult, child: Activity) {
        // A screen opened with plain startActivity has request code -1, so only a real for-result
        // request gets an answer.
        if (request.requestCode >= 0) shadowOf(screen).receiveResult(request.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    /**
     * Returns every order the backend holds for that customer, in stored order; tests read the
     * last one as the newest.
     */
    private fun orders(customerId: String) = TestHost.backend.data["orders"].filter { it["customer_id"].asText() == customerId }

    /**
     * Turns lines into name-to-quantity pairs sorted by name, so comparisons do not depend on the
     * order the server keeps.
     */
    private fun lines(order: JsonNode) = order["products"].map { it["name"].asText() to it["qty"].asInt() }.sortedBy { it.first }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun aCashOrderIsHeldByTheServerWithItsLinesAndTotal() {
        val screen = cart("carrito-lucia@correo.example", "Lucia5678", "Café molido" to 2, "Leche entera" to 1)
        // Cash is what the cart shows before any change. Two Café molido at RD$120 plus one Leche
        // entera at RD$70 make RD$310.00, the same total the server stores.
        assertEquals("Efectivo", screen.text(R.id.paymentMethodTextView))
        assertEquals("RD$310.00", screen.text(R.id.orderTotalValue))

        confirm(screen)
        val order = orders("660").last()
        assertEquals(listOf("Café molido" to 2, "Leche entera" to 1), lines(order))
        assertEquals("310.00", order["grand_total"].asText())
        // is_tarjeta stays "0" for cash. After the order is placed, the local cart is empty again.
        assertEquals("0", order["is_tarjeta"].asText())
        assertTrue(ShoppingCartRepository.getAllProducts().isEmpty())
    }

    @Test
    fun aCartOfProductsOutsideTheFirstCategoryOpensAndItsOrderIsPlaced() {
        // Her stores sell drinks too, so Bebidas is the catalogue's first top category, and these are Despensa's.
        val screen = cart("carrito-ines@correo.example", "Ines5678", "Arroz selecto" to 1, "Pan de agua" to 2)
        assertEquals(listOf("Bebidas", "Despensa"), CategoryRepository.categories.map { it.name })

        // Settings that came without the default payment methods leave the customer's default as it is.
        val defaults = SettingsRepository.appSettingsMap.remove(Settings.Code.DEFAULT_PAYMENT_METHOD_OPTIONS)!!
        // The removed entry is put back in finally, so later code still finds it even if
        // confirming throws. The !! above requires the settings to have held it.
        try { confirm(screen) } finally { SettingsRepository.appSettingsMap[Settings.Code.DEFAULT_PAYMENT_METHOD_OPTIONS] = defaults }
        assertEquals(listOf("Arroz selecto" to 1, "Pan de agua" to 2), lines(orders("663").last()))
    }

    @Test
    fun eachPlusAfterAnOrderAddsOne() {
        val session = delivery("carrito-jose@correo.example", "Jose5678")
        plus(session, "12", "Jugo de naranja", 2)
        // Each order takes only what the pluses added since the last one: after two presses and an
        // order, three more give a line of 3, not 5.
        confirm(openCart(session))
        assertEquals(listOf("Jugo de naranja" to 2), lines(orders("664").last()))

        plus(session, "12", "Jugo de naranja", 3)
        confirm(openCart(session))
        assertEquals(listOf("Jugo de naranja" to 3), lines(orders("664").last()))
    }

    @Test
    fun aPriceThatTheStoreChangedComesBackToTheCart() {
        val screen = cart("carrito-lucia@correo.example", "Lucia5678", "Pan sobao" to 4)
        // Counts the orders before confirming; an unchanged count afterwards shows nothing was
        // placed.
        val held = orders("660").size
        // The store raises the bread's price while the cart is open.
        (TestHost.backend.data["stores"].first { it["storelocator_id"].asText() == "660" }["prices"] as ObjectNode).put("1662", 30.0)

        screen.findViewById<View>(R.id.confirm_order_button).performClick()
        // The server refuses the order, and this message comes back instead.
        assertEquals("Los precios de algunos productos cambiaron. Revisa tu carrito.", TestHost.message())
        assertEquals(held, orders("660").size)
        val row = TestHost.row(screen.findViewById(R.id.shoppingCartProductsList), R.id.productName, "Pan sobao")
        // The cart reloads the new price: four loaves at RD$30.00 give RD$120.00, and the header
        // about changed prices appears.
        assertEquals("RD$30.00", row.findViewById<TextView>(R.id.productPrice).text.toString())
        assertEquals("RD$120.00", screen.text(R.id.orderTotalValue))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.priceChangedHeaderLabel).visibility)
    }

    @Test
    fun cashForLessThanTheTotalGetsTheAppsMessageAndEnoughCashWrittenWithACommaPlacesTheOrder() {
        val screen = cart("carrito-lucia@correo.example", "Lucia5678", "Café molido" to 9)
        val held = orders("660").size
        // Nine coffees at RD$120 come to RD$1,080, so 1,000 falls short.
        screen.findViewById<EditText>(R.id.changeForEditText).setText("1,000")

        screen.findViewById<View>(R.id.confirm_order_button).performClick()
        assertEquals("El monto con el que vas a pagar debe ser mayor o igual al total de la orden.", TestHost.message())
        assertEquals(held, orders("660").size)

        // 5,000 covers the total. The comma is read as a thousands separator, so the order stores
        // cambio_para as 5000.
        screen.findViewById<EditText>(R.id.changeForEditText).setText("5,000")
        confirm(screen)
        assertEquals(held + 1, orders("660").size)
        assertEquals("5000", orders("660").last()["cambio_para"].asText())
    }

    @Test
    fun theCardChosenPaysTheOrderAndBecomesTheDefault() {
        val screen = cart("carrito-elena@correo.example", "Elena5678", "Café molido" to 3)
        // The arrow opens the payment method list for a result.
        screen.findViewById<View>(R.id.shoppingCartPaymentArrowDown).performClick()
        val (methods, request) = opened(screen, PaymentMethodListActivity::class.java)
        // The saved card loads asynchronously, so the test waits for its last four digits before
        // choosing it.
        TestHost.await("the saved card") { methods.text(R.id.tvLastFour).takeIf { it == "4242" } }
        methods.findViewById<View>(R.id.cardPaymentMethodRadio).performClick()
        methods.findViewById<View>(R.id.confirmPaymentMethodButton).performClick()
        // Without handing the result back, the cart would still show cash.
        giveBack(screen, request, methods)
        assertEquals("Tarjeta de crédito", screen.text(R.id.paymentMethodTextView))

        confirm(screen)
        val order = orders("661").last()
        assertEquals(listOf("Café molido" to 3), lines(order))
        // Three coffees at RD$120 come to 360.00. Card 6600 pays, and the backend now holds 259 as
        // the customer's default_payment_method.
        assertEquals("360.00", order["grand_total"].asText())
        assertEquals("6600", order["card_id"].asText())
        assertEquals(259, TestHost.backend.data["customers"].first { it["entity_id"].asText() == "661" }["default_payment_method"].asInt())
    }

    @Test
    fun theCardChosenAmongTheSavedCardsPaysTheOrder() {
        val screen = cart("carrito-marina@correo.example", "Marina5678", "Café molido" to 2)
        // The cart opens on her default card, and the method list shows it as well.
        TestHost.await("her default card") { screen.text(R.id.tvLastFour).takeIf { it == "2216" } }
        screen.findViewById<View>(R.id.shoppingCartPaymentArrowDown).performClick()
        val (methods, request) = opened(screen, PaymentMethodListActivity::class.java)
        TestHost.await("her default card") { methods.text(R.id.tvLastFour).takeIf { it == "2216" } }
        methods.findViewById<View>(R.id.savedCreditCardView).performClick()
        // The saved cards load on create and again on resume, each load checking the default card again: the card is
        // chosen once both have come.
        val cardsRequest = shadowOf(methods).nextStartedActivityForResult
        shadowOf(app).nextStartedActivity // taken here, so that the next screen awaited is a new one
        // Only create runs at first, so the first load can be caught before resume starts the
        // second one.
        val opening = Robolectric.buildActivity(SavedCreditCardsActivity::class.java, cardsRequest.intent).create()
        val loaded = opening.get().findViewById<RecyclerView>(R.id.savedCrediCardsRecyclerView).adapter as SavedCreditCardsAdapter
        val first = TestHost.await("the first load") { loaded.elements.firstOrNull() }
        val cards = opening.start().postCreate(null).resume().visible().get()
        // The second load is told apart from the first by identity: a new element object in the
        // adapter, not just equal contents.
        TestHost.await("the second load") { loaded.elements.firstOrNull()?.takeIf { it !== first } }
        // Choosing only after both loads keeps the tap from being overridden by the default-card
        // check.
        TestHost.row(cards.findViewById(R.id.savedCrediCardsRecyclerView), R.id.tvLastFour, "6604")
            .findViewById<View>(R.id.selectCardRadioButton).performClick()
        cards.findViewById<View>(R.id.confirmPaymentMethodButton).performClick()
        TestHost.await("the chosen card") { cards.isFinishing.takeIf { it } }
        // Results go back innermost first: the card list to the method list, then the method list
        // to the cart.
        giveBack(methods, cardsRequest, cards)
        giveBack(screen, request, methods)
        assertEquals("6604", screen.text(R.id.tvLastFour))

        confirm(screen)
        // The row showed 6604 as the last four digits, while the order stores the card's id, 6650.
        assertEquals("6650", orders("665").last()["card_id"].asText())
    }

    @Test
    fun aCouponAddedByItsCodeLowersTheOrdersTotal() {
        val screen = cart("carrito-sofia@correo.example", "Sofia5678", "Café molido" to 2)
        screen.findViewById<View>(R.id.couponContainer).performClick()
        val (coupons, request) = opened(screen, CouponActivity::class.java)
        // The code is typed in lowercase. The history list shows it as ROMANA50, which is what the
        // row lookup needs.
        coupons.findViewById<EditText>(R.id.couponInputText).setText("romana50")
        coupons.findViewById<View>(R.id.addCoupon).performClick()
        TestHost.row(coupons.findViewById(R.id.CuponesHistoricosRecycleViewr), R.id.tvCouponCode, "ROMANA50").performClick()
        // The coupon screen sets its result intent once the row is chosen, and the wait ends when
        // that intent exists.
        TestHost.await("the chosen coupon") { shadowOf(coupons).resultIntent }
        giveBack(screen, request, coupons)
        assertEquals("-RD$50.00", screen.text(R.id.couponValue))
        // Two coffees make RD$240, and the coupon's RD$50 off leaves RD$190.00. The server stores
        // that total along with the discount and the code.
        assertEquals("RD$190.00", screen.text(R.id.orderTotalValue))

        confirm(screen)
        val order = orders("662").last()
        assertEquals("ROMANA50", order["coupon"].asText())
        assertEquals("50.00", order["discount_amount"].asText())
        assertEquals("190.00", order["grand_total"].asText())
    }

    @Test
    fun aCouponWithoutLimitsIsPassedOnWithoutThem() {
        // Only code, type and balance are given, so min and max are left unset.
        val coupon = ObjectMapper().readValue("""{"code": "SINLIMITE", "type": "money", "balance": 25.0}""", Coupon::class.java)
        val parcel = Parcel.obtain()
        coupon.writeToParcel(parcel, 0)
        // Rewinding to position 0 lets the parcel be read back exactly as it was written, as
        // happens when a coupon is passed as an intent extra.
        parcel.setDataPosition(0)
        val passed = Coupon.CREATOR.createFromParcel(parcel)
        assertEquals("SINLIMITE", passed.code)
        assertNull(passed.min)
        assertNull(passed.max)
    }

    @Test
    fun aMissingOrUnknownCouponCodeGetsAMessage() {
        TestHost.signIn("carrito-sofia@correo.example", "Sofia5678")
        val coupons = Robolectric.buildActivity(CouponActivity::class.java, Intent(app, CouponActivity::class.java)).setup().get()
        // With the code field empty, the screen answers with its own message.
        coupons.findViewById<View>(R.id.addCoupon).performClick()
        assertEquals("Debe de escribir el código promocional.", TestHost.message())

        // Clears the dialogs recorded so far, so the next check reads only the second attempt's
        // answer.
        ShadowAlertDialog.reset()
        coupons.findViewById<EditText>(R.id.couponInputText).setText("NOEXISTE")
        coupons.findViewById<View>(R.id.addCoupon).performClick()
        // An unknown code gets a different message from an empty one.
        assertEquals("Este cupón no existe.", TestHost.message())
    }
}
