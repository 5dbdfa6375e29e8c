/*
 * Drives the sign-in screens under Robolectric and checks where each sign-in leads. preLogin fills
 * and submits the pre-login screen. nextScreen reads the next activity started through the
 * application, and failed sign-ins are read from the latest alert dialog instead. The app answers
 * later than the click, so results go through TestHost.await, whose blocks yield null until the
 * awaited state is reached.
 */
package net.norlario.colmapp

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import net.norlario.colmapp.clean.data.source.repositories.AddressRepository
import net.norlario.colmapp.clean.features.addresslist.AddressListActivity
import net.norlario.colmapp.clean.features.login.LoginActivity
import net.norlario.colmapp.clean.features.prehome.PreHomeActivity
import net.norlario.colmapp.clean.features.prelogin.PreLoginActivity
import net.norlario.colmapp.utils.user.UserUtility
import org.junit.Assert.assertEquals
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
class LoginTest {

    /**
     * The application Robolectric runs for this test; its shadow records the activities started,
     * which nextScreen reads.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun openApp() {
        // Runs before each test, so every test starts from the state that TestHost.afterTheSplash
        // leaves.
        TestHost.afterTheSplash()
    }

    /** Opens the log-in screen as LocationConfirmationRouter.goToFirstScreen does and signs in with what is given. */
    private fun preLogin(user: String, password: String): Activity {
        UserUtility.storeAppVersionCode() // the walkthrough was seen
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are filled.
        val screen = Robolectric.buildActivity(PreLoginActivity::class.java, Intent(app, PreLoginActivity::class.java)).setup().get()
        screen.findViewById<EditText>(R.id.editTextUserCredential).setText(user)
        screen.findViewById<EditText>(R.id.editTextUserPassword).setText(password)
        // Only starts the sign-in; callers wait for its outcome themselves.
        screen.findViewById<View>(R.id.signButton).performClick()
        return screen
    }

    /**
     * nextStartedActivity is null while nothing new was started and removes the intent it returns,
     * so each call consumes one started screen.
     */
    private fun nextScreen() = TestHost.await("a screen") { shadowOf(app).nextStartedActivity }

    private fun assertAddressListOf(addressId: String) {
        val next = nextScreen()
        assertEquals(AddressListActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("isFromLogin", false))
        // The repository must hold exactly the one address with this id; an empty list or any
        // extra address fails.
        assertEquals(listOf(addressId), AddressRepository.addresses.map { it.entity_id })
    }

    @Test
    fun byEmailTheCustomerGoesToHerAddresses() {
        val screen = preLogin("login-lucia@correo.example", "Lucia5678")
        assertAddressListOf("721")
        // takeIf turns false into null, so the wait goes on until the screen is finishing.
        TestHost.await("the log-in screen closing") { screen.isFinishing.takeIf { it } } // it closes on the thread of its address load
    }

    /** LoginActivity: nothing in the app starts it, so it is started directly. */
    @Test
    fun theLoginScreenSignsInAndOpensThePreHome() {
        // LoginActivity has its own field and button ids, unlike the pre-login screen.
        val screen = Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java)).setup().get()
        screen.findViewById<EditText>(R.id.emailEditText).setText("login-lucia@correo.example")
        screen.findViewById<EditText>(R.id.passwordTextView).setText("Lucia5678")
        screen.findViewById<View>(R.id.startSessionButton).performClick()
        assertEquals(PreHomeActivity::class.java.name, nextScreen().component!!.className)
    }

    @Test
    fun aWrongPasswordAnEmptyFieldOrAnUnknownUserEndInAMessage() {
        // A wrong password, an empty password and an unknown user must all produce the same
        // message.
        for ((user, password) in listOf("login-lucia@correo.example" to "Otra1234", "login-lucia@correo.example" to "",
                "login-nadie@correo.example" to "Lucia5678")) {
            preLogin(user, password)
            val message = TestHost.await("the message for $user/$password") {
                // ProgressDialog is an AlertDialog, so the loading dialog shown during sign-in is
                // skipped until a message dialog is the latest one.
                ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it !is ProgressDialog }?.let { shadowOf(it).message?.toString() }
            }
            assertEquals("Usuario o contraseña incorrectos", message)
            // Clears the latest dialog so that the next case cannot read this case's message.
            ShadowAlertDialog.reset()
        }

        val login = Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java)).setup().get()
        login.findViewById<EditText>(R.id.emailEditText).setText("login-lucia@correo.example")
        login.findViewById<View>(R.id.startSessionButton).performClick()
        // Here an empty password becomes the field's error text rather than a dialog.
        assertEquals("Contraseña es requerida", login.findViewById<EditText>(R.id.passwordTextView).error.toString())
    }
}
