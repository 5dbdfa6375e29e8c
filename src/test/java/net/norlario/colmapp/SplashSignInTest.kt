/*
 * Robolectric tests of what the splash screen does on a first start and on a later one. Each start
 * builds the splash from the package's launch intent. A later start follows a first start as
 * guest, after which a customer is signed in or stored, so the second start runs with that state.
 * Outcomes are checked through the intent TestHost.nextScreen gives for the expected screen, or
 * through the latest alert dialog.
 */
package net.norlario.colmapp

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.norlario.colmapp.clean.data.source.local.PreferencesManager
import net.norlario.colmapp.clean.features.addresslist.AddressListActivity
import net.norlario.colmapp.clean.features.confirmationlocation.LocationConfirmationActivity
import net.norlario.colmapp.clean.features.products.ProductsActivity
import net.norlario.colmapp.clean.features.splashscreen.SplashScreenActivity
import net.norlario.colmapp.clean.usecases.actiondispatcher.Action
import net.norlario.colmapp.clean.usecases.user.AuthenticationInteractor
import net.norlario.colmapp.model.entities.Category
import net.norlario.colmapp.model.entities.Customer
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
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SplashSignInTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun allowTheStart() {
        // Read only for its side effect, and before allowTheStart, since, as StartTest notes, the
        // app's services keep the address they are made with.
        TestHost.server
        TestHost.allowTheStart()
    }

    /** Launches the app as the home screen does. */
    private fun start() = Robolectric.buildActivity(SplashScreenActivity::class.java,
        app.packageManager.getLaunchIntentForPackage(app.packageName)!!).setup()

    /** Starts the app again after a first start as guest, in which [signIn] signed a customer in (or stored one). */
    private fun startAgainAfter(signIn: () -> Unit) {
        start()
        // The first start must reach location confirmation before signIn runs, so the state it
        // writes is in place for the second start.
        TestHost.nextScreen(LocationConfirmationActivity::class.java)
        signIn()
        start()
    }

    /**
     * Fails the test at once unless the blocking login call reports success, so later steps never
     * run signed out.
     */
    private fun signIn(email: String, password: String) =
        assertTrue(AuthenticationInteractor().getNormalLoginCall(email, password).blockingGet().isSuccess)

    @Test
    fun aNewUserSignsInAsGuestAndChoosesADeliveryLocation() {
        start()

        val next = TestHost.nextScreen(LocationConfirmationActivity::class.java)
        Robolectric.buildActivity(LocationConfirmationActivity::class.java, next).setup()
    }

    @Test
    fun aStoredCustomerIsSignedInAgainAndSeesTheirAddresses() {
        startAgainAfter { signIn("splash-rosa@correo.example", "Rosa5678") }

        val next = TestHost.nextScreen(AddressListActivity::class.java)
        val screen = Robolectric.buildActivity(AddressListActivity::class.java, next).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.addressList)
        val row = TestHost.await("the addresses") { list.getChildAt(0) }
        assertEquals("Apartamento de Rosa", row.findViewById<TextView>(R.id.recipientName).text.toString())
    }

    @Test
    fun aStoredCustomerWithASavedLinkGoesToItsCategory() {
        // Saved before the first start. The assertions below need it to still be pending when the
        // signed-in start runs, and to be removed once that start has used it.
        PreferencesManager(app).saveDeepLinkAction(Action("CATEGORY", mapOf("value" to "195", "channel_key" to "")))
        startAgainAfter { signIn("splash-rosa@correo.example", "Rosa5678") }

        val next = TestHost.nextScreen(ProductsActivity::class.java)
        assertEquals("195", next.getParcelableExtra<Category>("category")!!.id)
        assertNull(PreferencesManager(app).getDeepLinkAction())
    }

    @Test
    fun aStoredCustomerWhosePasswordTheServerNoLongerAcceptsIsShownTheNetworkAlert() {
        // Stored by an earlier session whose token has expired; the password was changed since.
        startAgainAfter {
            // Written straight to preferences instead of through signIn, so this record, with its
            // outdated password, is what the second start signs in with.
            PreferencesManager(app).saveCustomer(Customer().apply {
                entity_id = "511"; email = "splash-rosa@correo.example"; password = "Rosa0000"
            })
        }

        // The refresh fails, the settings call keeps being refused, and the app reports a network error.
        val alert = TestHost.await("the alert") { ShadowAlertDialog.getLatestAlertDialog() }
        assertEquals(app.getString(R.string.alert_label_network_error).format("102"), shadowOf(alert).message.toString())
        // No screen may follow the alert: the start stops there instead of moving on.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
