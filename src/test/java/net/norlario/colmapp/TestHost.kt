package net.norlario.colmapp

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.TextView
import backend.Backend
import java.time.Duration
import net.norlario.colmapp.clean.features.confirmationlocation.LocationConfirmationActivity
import net.norlario.colmapp.clean.features.confirmationlocation.PlaceSuggestionAdapter
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the tests share: the servers' stand-in and a wait for results that the app or the SDK post to the main looper. */
object TestHost {

    /**
     * The stand-in's address, also set as colmapp.server. It is started once for the whole run and left running:
     * the tests share one Robolectric sandbox, whose services and repositories keep the address they were made with.
     */
    val server: String by lazy { backend.url().also { System.setProperty("colmapp.server", it) } }

    /** The stand-in itself, whose state (backend.data) the tests read: the SMS codes it sent, the accounts it holds. */
    val backend: Backend by lazy { Backend.start(0) }

    /** Idles the main looper until [result] gives a value; fails after 10 s saying what did not come. */
    fun <T : Any> await(what: String, result: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            result()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("$what did not come")
    }

    /** The device's user has allowed what the splash screen asks for: the location and the phone's state. */
    fun allowTheStart() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE)

    /** The next screen that the app starts, which must be [expected]; the splash screen's delays pass meanwhile. */
    fun nextScreen(expected: Class<out Activity>): Intent {
        val next = await(expected.simpleName) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        }
        assertEquals(expected.name, next.component!!.className)
        return next
    }

    /** On the location screen: types [text] in the search bar, picks the place named [name] and confirms it with Continue. */
    fun pickAndContinue(screen: LocationConfirmationActivity, text: String, name: String) {
        val searchBar = screen.findViewById<AutoCompleteTextView>(R.id.addressSearchBar)
        searchBar.setText(text)
        val places = await("the places for $text") { (searchBar.adapter as PlaceSuggestionAdapter?)?.takeIf { it.count > 0 } }
        val rows = (0 until places.count).map { places.getView(it, null, FrameLayout(screen)) }
        rows.first { it.findViewById<TextView>(R.id.addressNameTitle).text == name }.performClick()
        shadowOf(Looper.getMainLooper()).idle() // the map moves to the place
        screen.findViewById<View>(R.id.continueButton).performClick()
    }
}
