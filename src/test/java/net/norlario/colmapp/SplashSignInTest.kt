package net.norlario.colmapp

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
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
        TestHost.server
        // The device's user has allowed what the splash screen asks for.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE)
    }

    /** Launches the app as the home screen does. */
    private fun start() = Robolectric.buildActivity(SplashScreenActivity::class.java,
        app.packageManager.getLaunchIntentForPackage(app.packageName)!!).setup()

    /** The next screen started, letting the splash screen's delays pass. */
    private fun nextScreen(what: String): Intent = TestHost.await(what) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        shadowOf(app).nextStartedActivity
    }

    /** Starts the app again after a first start as guest, in which [signIn] signed a customer in (or stored one). */
    private fun startAgainAfter(signIn: () -> Unit) {
        start()
        nextScreen("the guest's first screen")
        signIn()
        start()
    }

    private fun signIn(email: String, password: String) =
        assertTrue(AuthenticationInteractor().getNormalLoginCall(email, password).blockingGet().isSuccess)

    @Test
    fun aNewUserSignsInAsGuestAndChoosesADeliveryLocation() {
        start()

        val next = nextScreen("the guest's first screen")
        assertEquals(LocationConfirmationActivity::class.java.name, next.component!!.className)
        Robolectric.buildActivity(LocationConfirmationActivity::class.java, next).setup()
    }

    @Test
    fun aStoredCustomerIsSignedInAgainAndSeesTheirAddresses() {
        startAgainAfter { signIn("splash-rosa@correo.example", "Rosa5678") }

        val next = nextScreen("the address list")
        assertEquals(AddressListActivity::class.java.name, next.component!!.className)
        val screen = Robolectric.buildActivity(AddressListActivity::class.java, next).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.addressList)
        val row = TestHost.await("the addresses") { list.getChildAt(0) }
        assertEquals("Apartamento de Rosa", row.findViewById<TextView>(R.id.recipientName).text.toString())
    }

    @Test
    fun aStoredCustomerWithASavedLinkGoesToItsCategory() {
        PreferencesManager(app).saveDeepLinkAction(Action("CATEGORY", mapOf("value" to "195", "channel_key" to "")))
        startAgainAfter { signIn("splash-rosa@correo.example", "Rosa5678") }

        val next = nextScreen("the linked category")
        assertEquals(ProductsActivity::class.java.name, next.component!!.className)
        assertEquals("195", next.getParcelableExtra<Category>("category")!!.id)
        assertNull(PreferencesManager(app).getDeepLinkAction())
    }

    @Test
    fun aStoredCustomerWhosePasswordTheServerNoLongerAcceptsIsShownTheNetworkAlert() {
        // Stored by an earlier session whose token has expired; the password was changed since.
        startAgainAfter {
            PreferencesManager(app).saveCustomer(Customer().apply {
                entity_id = "511"; email = "splash-rosa@correo.example"; password = "Rosa0000"
            })
        }

        // The refresh fails, the settings call keeps being refused, and the app reports a network error.
        val alert = TestHost.await("the alert") { ShadowAlertDialog.getLatestAlertDialog() }
        assertEquals(app.getString(R.string.alert_label_network_error).format("102"), shadowOf(alert).message.toString())
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
