/*
 * Covers points redemption and raffles for the Higüey customers, using the open, tapInProfile,
 * customer and screens helpers of AppTest. Points are redeemed from the profile's points button.
 * Products are added up to a daily limit of three, the cart is reached through its bar or its
 * swiped-up sheet, and the order is confirmed at the store chosen in a spinner. The tests then
 * check the orders and the balance on the test server. Raffles are reached from the stadium home's
 * benefits tab through the Rifas card, the raffle list and the raffle detail, where delivered
 * orders are chosen for the entry. The @Before empties the benefit cart and the repository's
 * stores and partaking orders, which would otherwise carry over from one test to the next.
 */
package net.norlario.colmapp

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import net.norlario.colmapp.clean.data.source.repositories.BenefitRepository
import net.norlario.colmapp.clean.features.baseball.BaseballHomeActivity
import net.norlario.colmapp.clean.features.benefit.BenefitProductsActivity
import net.norlario.colmapp.clean.features.benefitshoppingcart.BenefitShoppingCartActivity
import net.norlario.colmapp.model.entities.BenefitShoppingCart
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.view.benefits.BenefitFragment
import net.norlario.colmapp.view.benefits.RaffleDetailActivity
import net.norlario.colmapp.view.benefits.RaffleListActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Points and raffles, for customers in Higüey (stores 900-901, raffle 900). */
@RunWith(RobolectricTestRunner::class)
class BenefitsTest : AppTest() {

    @Before
    fun emptyTheBenefits() {
        BenefitShoppingCart.clearAll()
        BenefitRepository.benefitStores = null
        BenefitRepository.partakingOrders = mutableListOf()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Only orders flagged as benefit orders count. With ?. an order that has no benefit field
     * gives null, and null == true is false, so such an order is left out.
     */
    private fun benefitOrders(customerId: String) =
        synchronized(TestHost.backend) { TestHost.backend.data["orders"].filter { it["benefit"]?.asBoolean() == true && it["customer_id"].asText() == customerId } }

    /** The customer takes Delivery and, in her profile tab, taps her points: the products she can redeem them for. */
    private fun pointsButton(email: String, password: String): BenefitProductsActivity {
        // tapInProfile signs the customer in and taps the points button in her profile tab. The
        // products screen is the next screen that opens.
        tapInProfile(email, password, R.id.btnPointQty)
        return open(BenefitProductsActivity::class.java)
    }

    private fun BenefitProductsActivity.product(name: String) = TestHost.row(findViewById(R.id.productRecycle), R.id.productName, name)

    /** A tap on the cart bar, which reads touches rather than clicks: it opens the cart. */
    private fun BenefitProductsActivity.openCart(): BenefitShoppingCartActivity {
        TestHost.tap(findViewById(R.id.benefitsCartBarConstraintLayout))
        val cart = open(BenefitShoppingCartActivity::class.java)
        // Confirming uses the store chosen in the spinner, so the cart is returned only after the
        // spinner's adapter holds at least one store.
        TestHost.await("the stores") { cart.findViewById<Spinner>(R.id.spinner).adapter?.takeIf { it.count > 0 } }
        shadowOf(Looper.getMainLooper()).idle()
        return cart
    }

    @Test
    fun aCustomerRedeemsHerPointsFromHerProfileUpToTheProductsDailyLimitAndHerProfileShowsThePointsLeft() {
        val products = pointsButton("canje-marisol@correo.example", "Marisol5678")
        val cap = products.product("Gorra Colmapp")
        assertEquals("300 Pts", cap.text(R.id.productPrice))
        // One tap more than the limit is made, to show that the fourth tap is refused. The
        // quantity stays at 3, and the bar shows 3 × 300 = 900 points.
        repeat(4) { cap.findViewById<View>(R.id.plusButton).performClick() } // three a day at most
        assertEquals("3", products.product("Gorra Colmapp").text(R.id.productQuantity))
        assertEquals("Pts: 900", products.findViewById<TextView>(R.id.benefitsCartTotalPrice).text.toString())

        val cart = products.openCart()
        // The balance of 1,000 less the 900 redeemed leaves the 100 that the server and the
        // profile show below.
        assertEquals("1,000", cart.findViewById<TextView>(R.id.userPoints).text.toString())
        assertEquals("Colmado La Otra Banda", (cart.findViewById<Spinner>(R.id.spinner).selectedItem as Colmado).name)
        cart.findViewById<View>(R.id.confirmOrderButton).performClick()

        val order = TestHost.await("the benefit order") { benefitOrders("900").singleOrNull() }
        assertEquals("¡Tu pedido de beneficios #${order["increment_id"].asText()} fue enviado a Colmado La Otra Banda!", TestHost.message())
        assertEquals(listOf("900", "PT-GOR", "3"), listOf(order["colmado_id"].asText(), order["products"][0]["sku_product"].asText(),
            order["products"][0]["qty_ordered"].asText()))
        assertEquals("100", customer("900")["customer_points"].asText())
        // screens.first() is the first screen opened, her home. Pausing and resuming it brings
        // back her profile with the new balance.
        val home = screens.first().pause().resume().get() // back on her profile
        assertEquals("100", home.findViewById<TextView>(R.id.txtPointQrty).text.toString())
    }

    @Test
    fun aPlusInTheCartSheetStopsAtTheProductsDailyLimit() {
        val products = pointsButton("canje-marisol@correo.example", "Marisol5678")
        products.product("Gorra Colmapp").findViewById<View>(R.id.plusButton).performClick()
        shadowOf(Looper.getMainLooper()).idle() // the cart's broadcast shows the bar
        // swipeUp drags the cart bar up and returns the sheet it opens, which has its own plus
        // buttons.
        val sheet = TestHost.swipeUp(products.findViewById(R.id.benefitsCartBarConstraintLayout))
        // One plus tap on the products screen and three in the sheet make four taps, but the cart
        // keeps 3.
        repeat(3) { // three a day at most
            TestHost.row(sheet.findViewById(R.id.productCartContainer), R.id.productName, "Gorra Colmapp").findViewById<View>(R.id.plusButton).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf("Gorra Colmapp" to 3), BenefitShoppingCart.getProducts().map { it.name to it.qty })
        assertEquals("3", sheet.findViewById<TextView>(R.id.productQuantity).text.toString())
    }

    @Test
    fun tooFewPointsEndInTheServersMessageAndTheBalanceStays() {
        val products = pointsButton("canje-julio@correo.example", "Julio5678")
        products.product("Gorra Colmapp").findViewById<View>(R.id.plusButton).performClick()
        products.openCart().findViewById<View>(R.id.confirmOrderButton).performClick()

        // Julio has 150 points against the 300 that a cap needs. The server's refusal shows as the
        // message, his balance is unchanged and no benefit order is saved.
        assertEquals("No tienes puntos suficientes: este pedido necesita 300 puntos y tienes 150.", TestHost.message())
        assertEquals("150", customer("901")["customer_points"].asText())
        assertEquals(0, benefitOrders("901").size)
    }

    /**
     * The stadium home's benefits tab, for a customer who took Delivery on her pre-home. Nothing in the program opens the
     * stadium home (its routers' callers never run), so it is opened with the intent that those routers build.
     */
    private fun benefitsTab(email: String, password: String): View {
        // chooseDelivery signs the customer in and takes Delivery on her pre-home before the
        // stadium home is opened by hand.
        TestHost.chooseDelivery(email, password)
        val home = open(BaseballHomeActivity::class.java, Intent(app, BaseballHomeActivity::class.java))
        // Selecting the navigation_orders item shows the BenefitFragment. idle lets that fragment
        // transaction run before the fragment is looked up.
        home.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_orders
        shadowOf(Looper.getMainLooper()).idle()
        // single() requires exactly one BenefitFragment to be attached, so a second one added to
        // the home fails the test here.
        return home.supportFragmentManager.fragments.filterIsInstance<BenefitFragment>().single().requireView()
    }

    /** From the benefits tab's Rifas card, the raffle named [name] in the list of raffles. */
    private fun View.raffle(name: String): RaffleDetailActivity {
        // The Rifas card is found by its title among the benefits and opens the list of raffles.
        // The raffle is then picked by its name.
        TestHost.row(findViewById(R.id.benefitsList), R.id.benefitTittle, "Rifas").findViewById<View>(R.id.benefitCard).performClick()
        val raffles = open(RaffleListActivity::class.java)
        TestHost.row(raffles.findViewById(R.id.raffleRecyclerView), R.id.benefitTittle, name).performClick()
        return open(RaffleDetailActivity::class.java)
    }

    @Test
    fun theBenefitsTabShowsThePointsAndItsRafflesTakeTheCustomersDeliveredOrders() {
        val tab = benefitsTab("rifa-carmen@correo.example", "Carmen5678")
        // Her profile shows 2,500 points with the plural suffix "puntos".
        assertEquals(listOf("Carmen Guerrero", "2,500", "puntos"), listOf(R.id.profileNameText, R.id.puntosText, R.id.pointsSuffix).map { tab.text(it) })
        val detail = tab.raffle("Rifa de Higüey")
        assertEquals(listOf("Participa con tus pedidos entregados", "2099-12-31", "Aún no estás participando en este sorteo"),
            listOf(R.id.raffleText, R.id.raffleEndDate, R.id.isParticipatingText).map { detail.window.decorView.text(it) })
        // Of her two delivered orders, the one below the raffle's minimum total is left out.
        val orders = TestHost.await("the orders") { detail.findViewById<RecyclerView>(R.id.orderRaffleList).adapter?.takeIf { it.itemCount > 0 } }
        // The raffle's minimum total leaves one of her two delivered orders out, so the list has
        // one row.
        assertEquals(1, orders.itemCount)
        // Checking the box for #100009000 chooses it. The entry saved on the server names raffle
        // 900 and order 9000.
        TestHost.row(detail.findViewById(R.id.orderRaffleList), R.id.orderId, "#100009000").findViewById<CheckBox>(R.id.selectOrderBox).isChecked = true
        detail.findViewById<View>(R.id.participateBtn).performClick()

        assertEquals("¡Listo! Ya estás participando en Rifa de Higüey con 1 orden.", TestHost.message())
        val entry = TestHost.backend.data["raffle_entries"].single { it["customer_id"].asText() == "902" }
        assertEquals(listOf("900", "9000"), listOf(entry["raffle_id"].asText(), entry["order_id"].asText()))
    }

    @Test
    fun anEndedRaffleTakesNoOrdersAndEnteringWithNoneChosenGetsTheServersMessage() {
        val tab = benefitsTab("rifa-pablo@correo.example", "Pablo5678")
        // A balance of 0 takes the singular suffix "punto".
        assertEquals(listOf("0", "punto"), listOf(R.id.puntosText, R.id.pointsSuffix).map { tab.text(it) })
        val ended = tab.raffle("Rifa de verano")
        assertEquals(listOf("La rifa de verano terminó", "Suerte la próxima", "Esta rifa ya ha terminado."),
            listOf(R.id.raffleText, R.id.raffleWinStatus, R.id.failText).map { ended.window.decorView.text(it) })
        // An ended raffle hides its participate button, so no entry can be started from it.
        assertEquals(View.GONE, ended.findViewById<View>(R.id.participateBtn).visibility)

        val open = tab.raffle("Rifa de Higüey")
        // The row lookup only waits for the orders to load. No box is checked, so the send has no
        // orders chosen.
        TestHost.row(open.findViewById(R.id.orderRaffleList), R.id.orderId, "#100009002")
        open.findViewById<View>(R.id.participateBtn).performClick()
        assertEquals("Selecciona al menos una orden para participar en la rifa", TestHost.message())
        // The server's message comes with no entry saved for customer 903.
        assertEquals(0, TestHost.backend.data.path("raffle_entries").count { it["customer_id"].asText() == "903" })
    }
}
