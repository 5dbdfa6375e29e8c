/*
 * Checks where the beacon campaign screen leads once it is closed. Each test builds the beacon
 * notification, opens the campaign screen from the intent that the notification's tap would fire,
 * taps close, and reads the next activity that the app started. A signed-in customer lands on the
 * products of category 195. A signed-out user is sent to the splash screen, and the category is
 * kept as a pending deep-link action in the preferences. Each test sets the sign-in state before
 * calling openCampaignAndClose, because the route depends on that state and the helper sets none
 * of it.
 */
package net.norlario.colmapp

import android.view.View
import android.widget.TextView
import net.norlario.colmapp.clean.data.source.local.PreferencesManager
import net.norlario.colmapp.clean.data.source.repositories.UserRepository
import net.norlario.colmapp.clean.features.beacon.BeaconNotificationActivity
import net.norlario.colmapp.clean.features.products.ProductsActivity
import net.norlario.colmapp.clean.features.splashscreen.SplashScreenActivity
import net.norlario.colmapp.clean.services.ColmappFcmListenerService
import net.norlario.colmapp.clean.usecases.actiondispatcher.Action
import net.norlario.colmapp.clean.usecases.user.AuthenticationInteractor
import net.norlario.colmapp.core.ColmappApplication
import net.norlario.colmapp.model.entities.Category
import net.norlario.colmapp.model.entities.Customer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BeaconNotificationTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun openApp() {
        // The value is unused. Reading TestHost.server gets the test server in place before any
        // request, as startTheServer does in BeerHolidayTest.
        TestHost.server
        ColmappApplication.open = true // as after the splash screen
    }

    /** Opens the campaign screen as a tap on the beacon notification does, then taps its close button. */
    private fun openCampaignAndClose() {
        val notification = ColmappFcmListenerService.buildBeaconNotification(app, "Ofertas del colmado", "Hay ofertas a pasos de ti", "")
        // contentIntent is the PendingIntent that a tap fires, so the screen is built with the
        // same intent and extras that a real tap would give it.
        val intent = shadowOf(notification.contentIntent).savedIntent
        val screen = Robolectric.buildActivity(BeaconNotificationActivity::class.java, intent).setup().get()
        assertEquals("Ofertas del colmado", screen.findViewById<TextView>(R.id.toolbarTitle).text.toString())
        screen.findViewById<View>(R.id.closeButton).performClick()
    }

    /**
     * nextStartedActivity stays null until the close button's handler starts a screen, so await is
     * given the first screen that the app starts.
     */
    private fun nextScreen() = TestHost.await("a screen") { shadowOf(app).nextStartedActivity }

    @Test
    fun aSignedInCustomerGoesFromTheCampaignToItsCategory() {
        // This is a real sign-in through the interactor against the test server, and it leaves the
        // customer signed in when the campaign screen is closed.
        assertTrue(AuthenticationInteractor().getNormalLoginCall("ana@correo.example", "Clave1234").blockingGet().isSuccess)
        openCampaignAndClose()

        val products = nextScreen()
        assertEquals(ProductsActivity::class.java.name, products.component!!.className)
        assertEquals("195", products.getParcelableExtra<Category>("category")!!.id)
    }

    @Test
    fun aSignedOutUserIsSentToTheSplashScreenAndTheCategoryIsKept() {
        // An empty Customer makes the user signed out, which sends the close down the splash
        // route.
        UserRepository.customer = Customer()
        openCampaignAndClose()

        assertEquals(SplashScreenActivity::class.java.name, nextScreen().component!!.className)
        // The category is stored as a CATEGORY action, with 195 under value and an empty
        // channel_key.
        assertEquals(Action("CATEGORY", mapOf("value" to "195", "channel_key" to "")), PreferencesManager(app).getDeepLinkAction())
    }
}
