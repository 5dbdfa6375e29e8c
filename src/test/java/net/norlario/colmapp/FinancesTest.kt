/*
 * Drives the payment-methods screen under Robolectric against the test backend. Each test signs a
 * customer in, reaches the screen from the profile tab, clicks rows or the delete modal, then
 * polls until the backend's data and the reloaded lists agree. Rows are found by their text: a
 * payment method by its name, and a card by its last four digits inside the nested card list of
 * the "Token" method. The backend's records are Jackson nodes, which the tests read and, in two
 * cases, change directly so that the server no longer matches what the screen shows.
 */
package net.norlario.colmapp

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.databind.node.ArrayNode
import net.norlario.colmapp.clean.features.creditcard.webactivation.CreditCardWebViewActivity
import net.norlario.colmapp.clean.features.finances.paymentmethod.FinancesPaymentMethodActivity
import net.norlario.colmapp.clean.usecases.settings.SettingsInteractor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class FinancesTest : AppTest() {

    /**
     * Set by paymentMethods and read again by the add-card test to drive the lifecycle; it stays
     * null until paymentMethods has run, so every !! depends on that call order.
     */
    private var finances: ActivityController<FinancesPaymentMethodActivity>? = null

    /** The customer takes Delivery on her pre-home and, in the home's profile tab, taps its payment methods entry. */
    private fun paymentMethods(email: String, password: String): FinancesPaymentMethodActivity {
        // blockingGet makes the settings fetch finish before the screen is built, so the list is
        // created with the settings already loaded.
        SettingsInteractor().fetchSettings().blockingGet() // as the splash screen does: the payment methods among them
        tapInProfile(email, password, R.id.financeButton)
        // The screen is built from the intent that the profile entry actually started, so any
        // extras the app put on it reach the activity.
        finances = kept(Robolectric.buildActivity(FinancesPaymentMethodActivity::class.java,
            TestHost.nextScreen(FinancesPaymentMethodActivity::class.java)).setup())
        return finances!!.get()
    }

    /**
     * Looks up the row whose paymentMethodName text equals name; the tests use "Token" for the
     * card method and "Efectivo" for the other one.
     */
    private fun FinancesPaymentMethodActivity.method(name: String) =
        TestHost.row(findViewById(R.id.paymentMethodList), R.id.paymentMethodName, name)

    /** The saved card ending in [lastFour], in the list under the card payment method. */
    private fun FinancesPaymentMethodActivity.card(lastFour: String) =
        TestHost.row(method("Token").findViewById<RecyclerView>(R.id.creditCardList), R.id.tvLastFour, lastFour)

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Compares resource ids, not pixels: Robolectric's drawable shadow records the resource a
     * drawable was created from, so the assertion can name R.drawable.visa_card.
     */
    private fun View.logo() = shadowOf(findViewById<ImageView>(R.id.ivBrandLogo).drawable).createdFromResId

    /**
     * Reads the backend's card records at call time, comparing customer_id as text. This is why it
     * is called again inside each await rather than once.
     */
    private fun cards(customerId: String) = TestHost.backend.data["cards"].filter { it["customer_id"].asText() == customerId }

    /** Answers the delete question of the modal that the card's remove button opens. */
    private fun FinancesPaymentMethodActivity.removeCard(lastFour: String, answer: Int) {
        card(lastFour).findViewById<View>(R.id.removeCardButton).performClick()
        // Running the looper lets the posted click work attach the modal before it is looked up by
        // tag.
        shadowOf(Looper.getMainLooper()).idle()
        // The cast fails the test when no fragment carries that tag.
        val modal = supportFragmentManager.findFragmentByTag("generic_modal_fragment") as DialogFragment
        assertEquals(getString(R.string.finances_delete_dialog_content), modal.requireView().text(R.id.modalDescription))
        // answer is a button id: btnPositive confirms the delete and btnNegative keeps the card.
        modal.requireView().findViewById<View>(answer).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theSavedCardsShowTheirLogoEndingExpiryAndStatusAndAreMadeDefaultOrRemoved() {
        val screen = paymentMethods("finanzas-ana@correo.example", "Ana5678")
        val visa = screen.card("1111")
        assertEquals(listOf("Crédito", "12/29", "Activa", "Ana Rosario"),
            listOf(R.id.tvCardType, R.id.tvCardExpiration, R.id.tvCardStatus, R.id.tvCardOwner).map { visa.text(it) })
        assertEquals(R.drawable.visa_card, visa.logo())
        val master = screen.card("5454")
        assertEquals(listOf("Débito", "06/27", "Pendiente de activación"),
            listOf(R.id.tvCardType, R.id.tvCardExpiration, R.id.tvCardStatus).map { master.text(it) })
        assertEquals(R.drawable.master_card, master.logo())

        // Making card 7001 the default: the first await polls the server until it is the only
        // default card of customer 700, and the second polls until the reloaded list unchecks the
        // other card.
        master.findViewById<View>(R.id.selectCardRadioButton).performClick()
        TestHost.await("the new default card") { cards("700").single { it["default_card"].asBoolean() }["id"].asText().takeIf { it == "7001" } }
        TestHost.await("the reloaded list") { screen.card("1111").findViewById<RadioButton>(R.id.selectCardRadioButton).takeIf { !it.isChecked } }

        screen.removeCard("1111", R.id.btnPositive)
        // After the confirmed delete, customer 700 keeps only card 7001, so the card list adapter
        // must shrink to one item.
        TestHost.await("the card removed on the server") { cards("700").map { it["id"].asText() }.takeIf { it == listOf("7001") } }
        val list = screen.method("Token").findViewById<RecyclerView>(R.id.creditCardList)
        TestHost.await("the list without the removed card") { list.adapter!!.itemCount.takeIf { it == 1 } }
    }

    @Test
    fun theDefaultPaymentMethodChosenIsTheCustomersOnTheServer() {
        val screen = paymentMethods("finanzas-jose@correo.example", "Jose5678")
        assertEquals(View.VISIBLE, screen.method("Efectivo").findViewById<View>(R.id.defaultPaymentLabel).visibility)

        screen.method("Token").findViewById<View>(R.id.paymentMethodRadio).performClick()
        val customer = customer("701")
        // The customer's record is polled until default_payment_method reads 259, the value
        // expected once the Token row is chosen.
        TestHost.await("the card as payment method") { customer["default_payment_method"].asInt().takeIf { it == 259 } }
        TestHost.await("the label on the card") { screen.method("Token").findViewById<View>(R.id.defaultPaymentLabel).takeIf { it.visibility == View.VISIBLE } }
        assertEquals(View.GONE, screen.method("Efectivo").findViewById<View>(R.id.defaultPaymentLabel).visibility)
    }

    @Test
    fun addingACardOpensTheCapturePageAndTheListIsReloadedOnReturn() {
        val screen = paymentMethods("finanzas-marta@correo.example", "Marta5678")
        screen.method("Token").findViewById<View>(R.id.addCreditCard).performClick()
        // getBooleanExtra returns false when the extra is missing, so the assertion fails unless
        // the capture page was opened with the finances flag.
        assertTrue(TestHost.nextScreen(CreditCardWebViewActivity::class.java).getBooleanExtra("fromFinances", false))
        // Pausing and then stopping lets the later restart run restart, start and resume in the
        // same order as a return from another screen.
        finances!!.pause().stop() // under the capture page

        // The card that the capture page saved meanwhile.
        (TestHost.backend.data["cards"] as ArrayNode).addObject().put("id", 7003).put("customer_id", "702").put("brand", "Visa")
            .put("type", "CreditCard").put("expiration", "203001").put("last_four", 2222).put("enabled", false).put("default_card", true)
        // The card was added to the backend while the screen was stopped, so the lookup of row
        // 2222 below passes only if the list is loaded again on return.
        finances!!.restart().start().resume()
        screen.card("2222")
    }

    @Test
    fun theDeleteIsAskedFirstAndACardTheServerNoLongerHoldsGetsTheAppsMessage() {
        val screen = paymentMethods("finanzas-pedro@correo.example", "Pedro5678")
        screen.removeCard("8888", R.id.btnNegative)
        // Answering no must leave the server's single card for customer 703 untouched.
        assertEquals(1, cards("703").size)

        // The card is removed on another device meanwhile.
        val held = TestHost.backend.data["cards"] as ArrayNode
        // Card 7002 is dropped from the backend under the open screen, so the confirmed delete
        // reaches a server that no longer has it.
        held.remove(held.indexOfFirst { it["id"].asInt() == 7002 })
        screen.removeCard("8888", R.id.btnPositive)
        assertEquals("Error trying to remove credit card.", TestHost.message())
    }
}
