/*
 * Walks a new user's first start: the splash screen is launched with the launcher's intent, the
 * location screen is built from the screen it started, and a place is picked through the test
 * host. An uncovered place ends in the no-coverage message and a notification request that the
 * server stores. A covered place leads to the address form and then to the pre-home. Coordinates
 * are checked as text with three decimals, both in the stored request and in the preferences.
 */
package net.norlario.colmapp

import android.Manifest
import android.app.ProgressDialog
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import net.norlario.colmapp.clean.data.source.local.PreferencesManager
import net.norlario.colmapp.clean.data.source.repositories.AddressRepository
import net.norlario.colmapp.clean.features.addeditaddress.AddEditAddressActivity
import net.norlario.colmapp.clean.features.confirmationlocation.LocationConfirmationActivity
import net.norlario.colmapp.clean.features.prehome.PreHomeActivity
import net.norlario.colmapp.clean.features.splashscreen.SplashScreenActivity
import net.norlario.colmapp.utils.ColmappPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LocationConfirmationTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun allowTheStart() {
        TestHost.server
        TestHost.allowTheStart()
        // The static address list outlives a single test, and emptying it lets single() below see
        // only the address saved in that test.
        AddressRepository.addresses = mutableListOf() // kept from other tests
    }

    /** A new user starts the app: the splash screen signs them in as a guest and opens the location screen. */
    private fun locationScreen(): LocationConfirmationActivity {
        Robolectric.buildActivity(SplashScreenActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)!!).setup()
        val next = TestHost.nextScreen(LocationConfirmationActivity::class.java)
        return Robolectric.buildActivity(LocationConfirmationActivity::class.java, next).setup().get()
    }

    @Test
    fun aPlaceWithoutStoresShowsTheMessageAndTheGuestAsksToBeToldWhenThereAreSome() {
        val screen = locationScreen()
        TestHost.pickAndContinue(screen, "bavaro", "Playa Bávaro")

        val noCoverage = screen.findViewById<View>(R.id.noCoverageStore)
        // The message appears only after the search answers, so its visibility is polled.
        TestHost.await("the no-coverage message") { noCoverage.takeIf { it.visibility == View.VISIBLE } }
        assertEquals(app.getString(R.string.location_no_coverage), ((noCoverage as ViewGroup).getChildAt(0) as TextView).text.toString())
        assertFalse(screen.findViewById<View>(R.id.continueButton).isEnabled)
        // With the continue button disabled, no screen may have been started.
        assertNull(shadowOf(app).nextStartedActivity)

        screen.findViewById<View>(R.id.notificationButton).performClick()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        sheet.findViewById<EditText>(R.id.editEmailNotification)!!.setText("aviso-bavaro@correo.example")
        sheet.findViewById<View>(R.id.sentEmailButton)!!.performClick()
        val answer = TestHost.await("the answer") {
            ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it !is ProgressDialog }?.let { shadowOf(it).message?.toString() }
        }
        // Waits for the first non-progress alert that has a message, which is the server's answer
        // to the notification request.
        assertEquals("Te avisaremos cuando tengamos cobertura en tu zona", answer)
        val request = TestHost.backend.data["store_notification_requests"].single { it["email"].asText() == "aviso-bavaro@correo.example" }
        // The request keeps the coordinates as text with three decimals.
        assertEquals("18.683", request["latitude"].asText())
        assertEquals("-68.411", request["longitude"].asText())
    }

    @Test
    fun aGuestPicksACoveredPlaceSavesItAndEntersThePreHome() {
        val screen = locationScreen()
        TestHost.pickAndContinue(screen, "sarasota", "Calle Sarasota 20")

        // googleMapResult is nullable and !! fails while the map is not ready; the 1e-9 tolerance
        // asks for the exact place.
        val target = screen.googleMapResult!!.cameraPosition.target // the pin moved to the place
        assertEquals(18.4550, target.latitude, 1e-9)
        assertEquals(-69.9470, target.longitude, 1e-9)
        val next = TestHost.nextScreen(AddEditAddressActivity::class.java) // a store covers it
        val chosen = PreferenceManager.getDefaultSharedPreferences(app)
        // The preference holds "18.455", not the camera's 18.4550.
        assertEquals("18.455", chosen.getString(ColmappPreferences.LATITUDE.property, null))
        assertEquals("-69.947", chosen.getString(ColmappPreferences.LONGITUDE.property, null))

        val form = Robolectric.buildActivity(AddEditAddressActivity::class.java, next).setup().get()
        form.findViewById<EditText>(R.id.editAddressName).setText("Casa")
        form.findViewById<EditText>(R.id.editStreetName).setText("Calle Sarasota")
        form.findViewById<EditText>(R.id.editBuildingName).setText("20")
        form.findViewById<EditText>(R.id.deliveryHint).setText("Portón azul")
        form.findViewById<View>(R.id.saveButton).performClick()

        val home = TestHost.nextScreen(PreHomeActivity::class.java)
        // single() fails when more than one address is held, which is why setUp empties the list
        // first.
        val saved = AddressRepository.addresses.single()
        assertEquals("Casa", saved.address_label)
        assertEquals("18.455", saved.latitude)
        assertEquals("Casa", PreferencesManager(app).getPreference(ColmappPreferences.ADDRESS_LABEL.property, ""))
        Robolectric.buildActivity(PreHomeActivity::class.java, home).setup()
        shadowOf(Looper.getMainLooper()).idle() // it loads and lays out its tabs
    }

    @Test
    fun aGuestWhoTookBackTheLocationPermissionStillPicksAPlaceOnTheMap() {
        Robolectric.buildActivity(SplashScreenActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)!!).setup()
        val next = TestHost.nextScreen(LocationConfirmationActivity::class.java)
        // Permissions are revoked after the splash screen has run but before this screen is built,
        // so only the location screen sees them denied.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val screen = Robolectric.buildActivity(LocationConfirmationActivity::class.java, next).setup().get()
        TestHost.pickAndContinue(screen, "sarasota", "Calle Sarasota 20")
        // The my-location layer stays off without permission, yet picking a place still leads to
        // the address form.
        assertFalse(screen.googleMapResult!!.isMyLocationEnabled)
        TestHost.nextScreen(AddEditAddressActivity::class.java)
    }

    @Test
    fun aFormWithoutNameOrStreetIsNotSavedAndSaysWhatIsMissing() {
        // As LocationConfirmationRouter.goToAddAddress opens it.
        val form = Robolectric.buildActivity(AddEditAddressActivity::class.java, Intent(app, AddEditAddressActivity::class.java)).setup().get()
        form.findViewById<EditText>(R.id.editBuildingName).setText("20")
        form.findViewById<EditText>(R.id.deliveryHint).setText("Portón azul")
        form.findViewById<View>(R.id.saveButton).performClick()

        // Each required field shows its own error, the optional building field shows none, and no
        // screen is started.
        assertEquals("Insert el nombre de la dirección", form.findViewById<EditText>(R.id.editAddressName).error.toString())
        assertEquals("Inserte el nombre de la calle", form.findViewById<EditText>(R.id.editStreetName).error.toString())
        assertNull(form.findViewById<EditText>(R.id.editBuildingName).error)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
