/*
 * Drives the saved-card screens under Robolectric against the test host's backend data. Each test
 * opens a screen, taps rows found by a card's last four digits, and then checks what the screen
 * shows and what the backend now holds. A screen started for a result is built by hand from its
 * recorded intent, and its result is handed back with receiveResult so the caller's reaction can
 * be checked. Waits go through TestHost.await with takeIf, which keeps the awaited value null
 * until its condition holds.
 */
package net.norlario.colmapp

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.databind.node.ObjectNode
import net.norlario.colmapp.clean.features.creditcard.savedcreditcards.SavedCreditCardsActivity
import net.norlario.colmapp.clean.features.paymentmethod.changecurrentorderpayment.ChangeCurrentOrderPaymentActivity
import net.norlario.colmapp.clean.usecases.order.OrdersInteractor
import net.norlario.colmapp.model.dto.CreditCard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SavedCardsTest : AppTest() {

    /**
     * Reads the text of a TextView below this view as a plain string, so assertions compare
     * strings rather than CharSequences.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Finds a card in the backend's data by entity id; it is null once the card has been removed,
     * which the removal test waits for.
     */
    private fun card(id: String) = TestHost.backend.data["cards"].firstOrNull { it["entity_id"].asText() == id }

    /** The row of the saved card ending in [lastFour]. */
    private fun cardRow(screen: Activity, list: Int, lastFour: String) = TestHost.row(screen.findViewById(list), R.id.tvLastFour, lastFour)

    @Test
    fun aFailedCardOrderIsPaidAgainWithAnotherCardFromItsRowInTheOrdersTab() {
        val (screen, orders) = ordersTab("pagos-marta@correo.example", "Marta5678")
        // The order's row is found by its displayed number. The failure message inside it is both
        // what is checked and what is tapped.
        val failed = TestHost.row(orders, R.id.orderId, "Orden #100007400").findViewById<TextView>(R.id.tcPaymentFailMessage)
        assertEquals("No pudimos cobrar tu pedido a tu tarjeta terminada en 1881. Toca aquí para pagarlo con otra tarjeta.",
            failed.text.toString())
        failed.performClick()
        // The tap starts the saved cards for a result. The recorded intent builds that screen, and
        // later it hands the screen's result back.
        val request = shadowOf(screen).nextStartedActivityForResult
        val cards = Robolectric.buildActivity(SavedCreditCardsActivity::class.java, request.intent).setup().get()
        // When opened from a failed order, the screen's title and button are about paying again,
        // unlike the plain card list in the next test.
        assertEquals("Pagar de nuevo", cards.window.decorView.text(R.id.toolbarTitle))
        assertEquals("Pagar", cards.window.decorView.text(R.id.confirmPaymentMethodButton))

        // A card still waiting for its activation code cannot pay: the server's message is shown.
        cardRow(cards, R.id.savedCrediCardsRecyclerView, "7777").findViewById<View>(R.id.selectCardRadioButton).performClick()
        cards.findViewById<View>(R.id.confirmPaymentMethodButton).performClick()
        assertEquals("Activa tu tarjeta con su código antes de usarla.", TestHost.message())
        // The refused card leaves the order's card_id at its old value.
        assertEquals("7400", order("7400")["card_id"].asText())

        cardRow(cards, R.id.savedCrediCardsRecyclerView, "5454").findViewById<View>(R.id.selectCardRadioButton).performClick()
        cards.findViewById<View>(R.id.confirmPaymentMethodButton).performClick()
        // Paying is asynchronous, so the screen finishing marks the server's answer. Only then are
        // the result code and the order's new card, 7401, checked.
        TestHost.await("the paid order") { cards.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(cards).resultCode)
        assertEquals("7401", order("7400")["card_id"].asText())

        // The main screen hears the result and the orders tab reloads its orders.
        shadowOf(screen).receiveResult(request.intent, shadowOf(cards).resultCode, shadowOf(cards).resultIntent)
        // The charged message appears only after the reload, so the row is looked up afresh on
        // each try instead of being kept from before.
        val charged = TestHost.await("the charged message") {
            TestHost.row(orders, R.id.orderId, "Orden #100007400").findViewById<TextView>(R.id.textOrderSuccessfullyChargedMessage)
                .takeIf { it.visibility == View.VISIBLE }
        }
        assertEquals("Tu pedido fue cobrado a tu tarjeta terminada en 5454.", charged.text.toString())
    }

    @Test
    fun theSavedCardsShowEachCardAndOneIsRemovedAndAnotherChosen() {
        TestHost.signIn("tarjetas-ana@correo.example", "Ana5678")
        // As the cart and the payment method list open it.
        val cards = Robolectric.buildActivity(SavedCreditCardsActivity::class.java, Intent(app, SavedCreditCardsActivity::class.java))
            .setup().get()
        assertEquals("Mis tarjetas", cards.window.decorView.text(R.id.toolbarTitle))
        // Three cards are listed, since removing this pending one leaves two. The expiry, status
        // text and brand logo of each row come from that card's data.
        val pending = cardRow(cards, R.id.savedCrediCardsRecyclerView, "3333")
        assertEquals("10/28", pending.text(R.id.tvCardExpiration))
        assertEquals("Pendiente de activación", pending.text(R.id.tvCardStatus))
        assertEquals(R.drawable.visa_card, shadowOf(pending.findViewById<ImageView>(R.id.ivBrandLogo).drawable).createdFromResId)
        val other = cardRow(cards, R.id.savedCrediCardsRecyclerView, "5454")
        assertEquals("Activa", other.text(R.id.tvCardStatus))
        assertEquals(R.drawable.master_card, shadowOf(other.findViewById<ImageView>(R.id.ivBrandLogo).drawable).createdFromResId)

        // Removal is checked twice: the adapter drops to two items, and the backend no longer
        // holds card 7422, the id behind the 3333 row.
        pending.findViewById<View>(R.id.removeCardButton).performClick()
        val list = cards.findViewById<RecyclerView>(R.id.savedCrediCardsRecyclerView)
        TestHost.await("the list without the removed card") { list.adapter!!.itemCount.takeIf { it == 2 } }
        TestHost.await("the removal on the server") { (card("7422") == null).takeIf { it } }

        // The row is looked up again after the list changed, instead of reusing the earlier view.
        cardRow(cards, R.id.savedCrediCardsRecyclerView, "5454").findViewById<View>(R.id.selectCardRadioButton).performClick()
        cards.findViewById<View>(R.id.confirmPaymentMethodButton).performClick()
        TestHost.await("the chosen card") { cards.isFinishing.takeIf { it } }
        // Choosing from the plain list finishes with code 101 and the chosen card as a parcelable
        // extra. It also moves the backend's default flag onto card 7421 and off card 7420.
        assertEquals(101, shadowOf(cards).resultCode)
        assertEquals(7421, shadowOf(cards).resultIntent.getParcelableExtra<CreditCard>("card")!!.id)
        assertTrue(card("7421")!!["default_card"].asBoolean())
        assertEquals(false, card("7420")!!["default_card"].asBoolean())
    }

    @Test
    fun withNoSavedCardsTheScreenSaysSoAndItsBackButtonLeavesWithNoCard() {
        TestHost.signIn("tarjetas-rosa@correo.example", "Rosa5678")
        val cards = Robolectric.buildActivity(SavedCreditCardsActivity::class.java, Intent(app, SavedCreditCardsActivity::class.java))
            .setup().get()
        // The empty state shows once the load answers with no cards. With nothing to choose, the
        // confirm button is gone.
        TestHost.await("the empty state") { cards.findViewById<View>(R.id.no_credit_card_container).takeIf { it.isShown } }
        assertEquals(View.GONE, cards.findViewById<View>(R.id.confirmPaymentMethodButton).visibility)

        // Leaving by back sets no result, so the caller sees RESULT_CANCELED.
        cards.findViewById<View>(R.id.backButton).performClick()
        assertTrue(cards.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cards).resultCode)
    }

    @Test
    fun aDispatchedCashOrdersRowOffersToPayItByCard() {
        // The store dispatched the order just now.
        (order("7411")["status_history"][0] as ObjectNode).put("created_at_unix", System.currentTimeMillis() / 1000)
        val (_, orders) = ordersTab("pagos-pedro@correo.example", "Pedro5678")
        val pay = TestHost.row(orders, R.id.orderId, "Orden #100007411").findViewById<TextView>(R.id.changePaymentMethod)
        assertEquals(View.VISIBLE, pay.visibility)
        assertEquals("Pagar con tarjeta", pay.text.toString())
        pay.performClick()
        // This screen is started without a result, so its intent is taken from the application's
        // record of started activities. Any other screen started meanwhile is skipped until the
        // saved cards come.
        val request = TestHost.await("the saved cards") {
            shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == SavedCreditCardsActivity::class.java.name }
        }
        val cards = Robolectric.buildActivity(SavedCreditCardsActivity::class.java, request).setup().get()
        cardRow(cards, R.id.savedCrediCardsRecyclerView, "4242") // the customer's default card, chosen already
        cards.findViewById<View>(R.id.confirmPaymentMethodButton).performClick()
        TestHost.await("the paid order") { cards.isFinishing.takeIf { it } }
        // Paying moves the cash order onto card 7410 and sets is_tarjeta to "1".
        assertEquals("7410", order("7411")["card_id"].asText())
        assertEquals("1", order("7411")["is_tarjeta"].asText())
    }

    @Test
    fun theCurrentOrderPaymentScreenPaysACashOrderWithTheChosenCard() {
        TestHost.signIn("pagos-pedro@correo.example", "Pedro5678")
        // Nothing in the app starts this screen: it is opened with the ORDER extra that its own code reads.
        val current = OrdersInteractor().getOrders(5, 1, true).blockingFirst().orders.single { it.entity_id == "7410" }
        val screen = Robolectric.buildActivity(ChangeCurrentOrderPaymentActivity::class.java,
            Intent(app, ChangeCurrentOrderPaymentActivity::class.java).putExtra("ORDER", current)).setup().get()
        cardRow(screen, R.id.rvSavedCreditCards, "4242") // the customer's default card, chosen already

        // Here the confirmation is read from TestHost.message right after the tap, with no wait
        // for the screen to finish.
        screen.findViewById<View>(R.id.confirmPaymentMethod).performClick()
        assertEquals("Tu pedido fue cobrado a tu tarjeta terminada en 4242.", TestHost.message())
        assertEquals("7410", order("7410")["card_id"].asText())
        assertEquals("1", order("7410")["is_tarjeta"].asText())
    }
}
