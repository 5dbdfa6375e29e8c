package net.norlario.colmapp

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.fasterxml.jackson.databind.node.ObjectNode
import com.google.firebase.database.FirebaseDatabase
import net.norlario.colmapp.clean.data.source.local.PreferencesManager
import net.norlario.colmapp.clean.features.main.MainActivity
import net.norlario.colmapp.clean.features.prehome.PreHomeActivity
import net.norlario.colmapp.clean.features.updateapp.UpdateAppActivity
import net.norlario.colmapp.clean.usecases.settings.SettingsInteractor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.google.android.material.R as Material

@RunWith(RobolectricTestRunner::class)
class UpdateAppTest : AppTest() {

    /** The newest version code in the Realtime Database; the app's own is 78. */
    private val latestVersion = FirebaseDatabase.getInstance().getReference("app-version")

    @After
    fun putTheVersionsBack() {
        // The field's comment gives 78 as the app's own code, so after this the home finds nothing
        // newer.
        latestVersion.setValue(78)
        serverVersion("7.8")
    }

    /** The Android version in the server's settings, which the app reads again as the splash screen does. */
    private fun serverVersion(android: String) {
        val colmapp = TestHost.backend.data["settings"].first { it["code"].asText() == "colmapp_settings" }
        (colmapp["content"]["current_colmapp_versions"] as ObjectNode).put("android", android)
        // blockingGet waits for the fetch, so the app holds the new version before the next screen
        // is built.
        SettingsInteractor().fetchSettings().blockingGet()
    }

    /** Lets the home's version check, asked from a background thread and answered on the main one, come back. */
    private fun settle() = repeat(50) {
        // Fifty rounds of idling and 20 ms sleeps give about one second with no condition to wait
        // for, because the first check expects that no snackbar appears.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }

    /**
     * Each nextStartedActivity call removes an intent from the queue, so a started intent that is
     * not ACTION_VIEW is dropped while waiting.
     */
    private fun storePage() = TestHost.await("the store's page") { shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW } }

    @Test
    fun theHomeAnnouncesANewerVersionInTheDatabaseOnceUntilTheAppIsUpdated() {
        // kept registers the controller, so AppTest's After pauses, stops and destroys the home.
        val main = kept(Robolectric.buildActivity(MainActivity::class.java, TestHost.chooseDelivery("bani-rosa@correo.example", "Rosa5678")).setup())
        val home = main.get()
        settle()
        assertNull(home.findViewById<View>(Material.id.snackbar_text)) // the same version as the app's

        latestVersion.setValue(79)
        // Pausing and resuming the home makes it check the version again, now against 79.
        main.pause().resume() // the customer comes back to the home
        val text = TestHost.await("the announcement") { home.findViewById<TextView>(Material.id.snackbar_text) }
        assertEquals("Hay una nueva versión de Colmapp disponible", text.text.toString())
        home.findViewById<View>(Material.id.snackbar_action).performClick()
        assertEquals("market://details?id=net.norlario.colmapp", storePage().dataString)
        val preferences = PreferencesManager(app)
        // The default is "false", so only a stored "true" passes.
        assertEquals("true", preferences.getPreference("IS_APP_LATEST_VERSION", "false")) // not announced again

        app.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.packageName)) // the app was updated
        shadowOf(Looper.getMainLooper()).idle()
        // The default is now "true", so only a "false" written by the broadcast's receiver passes.
        assertEquals("false", preferences.getPreference("IS_APP_LATEST_VERSION", "true"))
    }

    @Test
    fun aNewerVersionOnTheServerOpensTheUpdateScreenFromThePreHomeAndTheSameOneDoesNot() {
        TestHost.signIn("bani-rosa@correo.example", "Rosa5678")
        // The version is raised after the sign-in, so only the pre-home built next sees 7.9.
        serverVersion("7.9")
        Robolectric.buildActivity(PreHomeActivity::class.java, Intent(app, PreHomeActivity::class.java)).setup()
        val screen = Robolectric.buildActivity(UpdateAppActivity::class.java, TestHost.nextScreen(UpdateAppActivity::class.java)).setup().get()
        screen.findViewById<View>(R.id.updateAppButton).performClick()
        assertEquals("market://details?id=net.norlario.colmapp", storePage().dataString)
        screen.findViewById<View>(R.id.updateLater).performClick()
        // Update later finishes the update screen instead of opening anything.
        assertTrue(screen.isFinishing)

        serverVersion("7.8")
        Robolectric.buildActivity(PreHomeActivity::class.java, Intent(app, PreHomeActivity::class.java)).setup()
        // storePage already took the store's intent from the queue, so null here means the second
        // pre-home started no screen at all.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
