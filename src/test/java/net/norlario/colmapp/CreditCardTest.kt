/*
 * Runs the card flow under Robolectric, from the cart or the payment method list through the card
 * capture web view to the activation screen. `cart` signs in and fills the cart. `addACard` builds
 * on it by opening the web view and submitting its form with `send`. `cards` reads the server's
 * stored card records, so each test checks both what the screens show and what the backend saved.
 * Screens are built one at a time from the intents the app recorded, so each test must take
 * started activities in the order the app fires them.
 */
package net.norlario.colmapp

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.source.local.PreferencesManager
import net.norlario.colmapp.clean.data.source.repositories.ProductsRepository
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository
import net.norlario.colmapp.clean.features.creditcard.activation.CreditCardActivationActivity
import net.norlario.colmapp.clean.features.creditcard.webactivation.CreditCardWebViewActivity
import net.norlario.colmapp.clean.features.main.MainActivity
import net.norlario.colmapp.clean.features.paymentmethod.PaymentMethodListActivity
import net.norlario.colmapp.clean.features.prehome.PreHomeActivity
import net.norlario.colmapp.clean.features.shoppingcart.BestStoreAvailableInteractor
import net.norlario.colmapp.clean.features.shoppingcart.ShoppingCartActivity
import net.norlario.colmapp.clean.usecases.settings.SettingsInteractor
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * `app` is inherited from `AppTest`. `cards` filters by `customer_id`, so each test's assertions
 * see only the cards of the account it used.
 */
@RunWith(RobolectricTestRunner::class)
class CreditCardTest : AppTest() {

    /** Signs in, takes Delivery (init, which gives the card page's address) and opens the cart with a bag of rice, as the cart bar does. */
    private fun cart(email: String, password: String): ShoppingCartActivity {
        // `blockingGet` waits for the settings fetch to finish before anything below builds a
        // screen.
        SettingsInteractor().fetchSettings().blockingGet()
        TestHost.signIn(email, password)
        // `setup()` runs create, start and resume, so the pre-home list exists before its Delivery
        // row is looked up.
        val preHome = Robolectric.buildActivity(PreHomeActivity::class.java, Intent(app, PreHomeActivity::class.java)).setup()
        TestHost.row(preHome.get().findViewById(R.id.preHomeRecyclerView), R.id.preHomeNameTextView, "Delivery")
            .findViewById<View>(R.id.preHomeConstraintLayout).performClick()
        // Only the `EventSession` extra of the intent the click started is kept; `!!` fails the
        // test if that extra is missing.
        val session = TestHost.nextScreen(MainActivity::class.java).getParcelableExtra<EventSession>("eventSession")!!
        preHome.pause()
        // `first` throws if the catalogue has no product of that name, failing the test here. The
        // empty lambda ignores the add's callback.
        ShoppingCartUIUtility.getInstance().add(ProductsRepository.products.first { it.name == "Arroz selecto" }, app) {}
        // Must run after the add above, because the best store is chosen from the products
        // `ShoppingCartRepository` holds at that moment.
        session.store = BestStoreAvailableInteractor().getBestAvailableStore(allProducts = ShoppingCartRepository.getAllProducts())
            .blockingGet().store
        // The cart gets the session under the same "eventSession" key that `MainActivity`'s intent
        // used.
        return Robolectric.buildActivity(ShoppingCartActivity::class.java,
            Intent(app, ShoppingCartActivity::class.java).putExtra("eventSession", session)).setup().get()
    }

    /** The screen that the app starts next, opened with the intent that the app built. */
    private fun <T : Activity> next(type: Class<T>): T = Robolectric.buildActivity(type, TestHost.nextScreen(type)).setup().get()

    /**
     * Robolectric's WebView loads no page: the page that [screen] loaded is fetched and its form sent with [fields], as
     * the page does; when the answer closes the window (window.close()), the web view's chrome client hears it.
     */
    private fun send(screen: CreditCardWebViewActivity, vararg fields: Pair<String, String>) {
        // Whichever activity `CreditCardWebViewActivity` was built for, its page was only recorded
        // by the web view, not loaded.
        val web = screen.findViewById<WebView>(R.id.creditCardWebView)
        // `lastLoadedUrl` is the URL the activity asked the web view to load; `readText` then
        // fetches it for real over HTTP.
        val page = URL(shadowOf(web).lastLoadedUrl)
        val form = page.readText()
        // Every sent field must appear as a named input on the page, so a renamed field fails here
        // instead of being dropped by the server.
        fields.forEach { assertTrue(form.contains("name=\"${it.first}\"")) }
        // Takes the action of the first post form. HTML writes & as `&amp;` inside attributes, so
        // it is turned back into & to get the real query string. `!!` fails if no such form
        // exists.
        val action = Regex("<form method=\"post\" action=\"([^\"]+)\"").find(form)!!.groupValues[1].replace("&amp;", "&")
        // Resolves a relative action against the page URL. For example, an action "save?t=1" on a
        // page under /web/card/ becomes /web/card/save?t=1.
        val post = URL(page, action).openConnection() as HttpURLConnection
        post.doOutput = true
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        // Builds a urlencoded body of name=value pairs joined by &. For example, the number "4111
        // 1111 1111 1111" is sent as `number=4111+1111+1111+1111`.
        post.outputStream.use { out -> out.write(fields.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }.toByteArray()) }
        // Reading the response is what sends the request. Only an answer that contains
        // `window.close()` calls `onCloseWindow`, after which the tests expect the screen to be
        // finishing.
        if (post.inputStream.reader().readText().contains("window.close()")) shadowOf(web).webChromeClient.onCloseWindow(web)
    }

    /** Adds a Visa ending in 1111 from the cart's own "add a card" (the card steps seen before), up to its activation screen. */
    private fun addACard(email: String, password: String): CreditCardActivationActivity {
        // Set before `cart()` builds any screen, so the screens opened below read the preference
        // with this value.
        PreferencesManager(app).setShouldShowCreditCardTutorial(false)
        val screen = cart(email, password)
        // `takeIf` gives null until the button is visible, so the click waits until the cart shows
        // it.
        TestHost.await("the cart's add a card") { screen.findViewById<View>(R.id.addNewCreditCard).takeIf { it.visibility == View.VISIBLE } }
            .performClick()
        // The cart starts the web view for a result; that recorded intent is used to build the web
        // screen.
        val request = shadowOf(screen).nextStartedActivityForResult.intent
        // The same start is also queued on the application and is taken off here, so it is not
        // later seen as the next screen.
        shadowOf(app).nextStartedActivity
        val web = Robolectric.buildActivity(CreditCardWebViewActivity::class.java, request).setup().get()
        send(web, "owner" to "Rosa Almonte", "number" to "4111 1111 1111 1111", "expiration" to "12/30", "cvv" to "123")
        // Closing the web page makes the app start the activation screen, which is built from that
        // intent.
        val activation = next(CreditCardActivationActivity::class.java)
        TestHost.await("the new card") { activation.text(R.id.tvLastFour).takeIf { it == "1111" } }
        return activation
    }

    /**
     * Card records live in the backend's JSON data; `customer_id` is compared as text, and the
     * result may be empty.
     */
    private fun cards(customerId: String) = TestHost.backend.data["cards"].filter { it["customer_id"].asText() == customerId }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun aCardFilledInOnTheCapturePageIsSavedAndIsThePaymentMethodsCard() {
        val screen = cart("tarjeta-ana@correo.example", "Ana5678")
        // The arrow starts the payment method list for a result. Its intent builds that screen,
        // and the application-level copy is taken off as in `addACard`.
        screen.findViewById<View>(R.id.shoppingCartPaymentArrowDown).performClick()
        val methods = Robolectric.buildActivity(PaymentMethodListActivity::class.java,
            shadowOf(screen).nextStartedActivityForResult.intent).setup().get()
        shadowOf(app).nextStartedActivity
        // This view is shown only when there is no saved card, so it also checks that the account
        // starts with none.
        val noCard = TestHost.await("no saved card") { methods.findViewById<View>(R.id.noSavedCreditCardText).takeIf { it.visibility == View.VISIBLE } }

        // The first time, the page shows the steps to add a card; back closes it, and the next time the form is shown.
        noCard.performClick()
        val steps = next(CreditCardWebViewActivity::class.java)
        assertEquals(TestHost.server + "/web/card/steps", shadowOf(steps.findViewById<WebView>(R.id.creditCardWebView)).lastLoadedUrl)
        steps.onBackPressed()
        assertTrue(steps.isFinishing)
        noCard.performClick()
        val page = next(CreditCardWebViewActivity::class.java)
        send(page, "owner" to "Ana Rosario", "number" to "4111 1111 1111 1111", "expiration" to "12/30", "cvv" to "123")
        // The posted form's answer closed the window, so the web screen finishes.
        assertTrue(page.isFinishing)

        // `single()` also asserts that exactly one card was stored for this customer.
        val card = cards("720").single()
        assertEquals(1111, card["last_four"].asInt())
        assertEquals("Ana Rosario", card["card_owner"].asText())
        // A newly captured card is stored disabled until it is activated.
        assertFalse(card["enabled"].asBoolean())
        // The activation screen that follows shows the new card; activating it later leads back to the payment methods.
        val activation = next(CreditCardActivationActivity::class.java)
        TestHost.await("the new card") { activation.text(R.id.tvCardOwner).takeIf { it == "Ana Rosario" } }
        activation.findViewById<View>(R.id.btnActivateLater).performClick()
        val again = next(PaymentMethodListActivity::class.java)
        TestHost.await("the new card") { again.text(R.id.tvLastFour).takeIf { it == "1111" } }
        assertEquals("Pendiente de activación", again.text(R.id.tvCardStatus))
        assertEquals("12/30", again.text(R.id.tvCardExpiration))
    }

    @Test
    fun theCodeThatTheServerSentActivatesTheNewCard() {
        val activation = addACard("tarjeta-rosa@correo.example", "Rosa5678")
        val card = cards("721").single()
        // The code is read from the server's own record, so the test does not depend on how the
        // code is generated.
        activation.findViewById<EditText>(R.id.etActivationCode).setText(card["activation_code"].asText())
        activation.findViewById<View>(R.id.btnConfirm).performClick()

        val methods = next(PaymentMethodListActivity::class.java)
        TestHost.await("the active card") { methods.text(R.id.tvCardStatus).takeIf { it == "Activa" } }
        assertEquals("1111", methods.text(R.id.tvLastFour))
        // Activation also sets the server record's `enabled` flag, not only the status shown on
        // screen.
        assertTrue(cards("721").single()["enabled"].asBoolean())
    }

    @Test
    fun aMissingOrWrongCodeLeavesTheCardPendingAndCancellingRemovesIt() {
        val activation = addACard("tarjeta-pedro@correo.example", "Pedro5678")
        // Confirming with an empty code field gives the required-code message checked below.
        activation.findViewById<View>(R.id.btnConfirm).performClick()
        assertEquals("Debe Digitar un codigo de Activación para poder continuar.", TestHost.message())

        // Clears Robolectric's recorded alert dialogs, so the next message read is the new one.
        ShadowAlertDialog.reset()
        activation.findViewById<EditText>(R.id.etActivationCode).setText("12345")
        activation.findViewById<View>(R.id.btnConfirm).performClick()
        assertEquals("El código de activación no es correcto.", TestHost.message())
        // A wrong code leaves the server record disabled.
        assertFalse(cards("722").single()["enabled"].asBoolean())

        ShadowAlertDialog.reset()
        activation.findViewById<View>(R.id.btnCancel).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestHost.nextScreen(ShoppingCartActivity::class.java)
        // Checks for an empty list rather than `single()`, because the record must be gone.
        assertTrue(cards("722").isEmpty())
    }
}
