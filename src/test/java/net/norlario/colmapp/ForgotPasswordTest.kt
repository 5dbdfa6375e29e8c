/*
 * Exercises the password reset request, from the log-in screen's link to the reset screen, against
 * the test backend. setUp reads the test server and sets the application's open flag. requestReset
 * then types the user, follows the link, checks that the started screen is the reset screen and
 * that it carries the typed text, and taps reset. The server's answer is awaited as the first
 * alert dialog that is not a progress spinner.
 */
package net.norlario.colmapp

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import net.norlario.colmapp.clean.features.prelogin.PreLoginActivity
import net.norlario.colmapp.core.ColmappApplication
import net.norlario.colmapp.view.forgot_password.ForgotPasswordActivity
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
class ForgotPasswordTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun openApp() {
        // Only reading the property matters here; its value is not used.
        TestHost.server
        ColmappApplication.open = true // as after the splash screen
    }

    /** Types [user] on the log-in screen, follows its "forgot" link and asks for the reset there. */
    private fun requestReset(user: String): Activity {
        UserUtility.storeAppVersionCode() // the walkthrough was seen
        val login = Robolectric.buildActivity(PreLoginActivity::class.java, Intent(app, PreLoginActivity::class.java)).setup().get()
        login.findViewById<EditText>(R.id.editTextUserCredential).setText(user)
        login.findViewById<View>(R.id.forgotPasswordLink).performClick()
        // nextStartedActivity consumes the intent the link started; building the reset screen from
        // that same intent lets the next assertion check that the user text was handed over.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(ForgotPasswordActivity::class.java.name, next.component!!.className)
        val screen = Robolectric.buildActivity(ForgotPasswordActivity::class.java, next).setup().get()
        assertEquals(user, screen.findViewById<EditText>(R.id.emailPhoneNumberEditText).text.toString())
        screen.findViewById<View>(R.id.resetPasswordButton).performClick()
        return screen
    }

    private fun message() = TestHost.await("a message") {
        // ProgressDialog is a subclass of AlertDialog, so it is skipped and the await goes on
        // until the answer dialog appears.
        ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it !is ProgressDialog }
    }

    @Test
    fun theCustomerIsToldTheLinkWasSentAndTheServerHoldsIt() {
        val screen = requestReset("login-lucia@correo.example")
        val dialog = message()
        assertEquals("Te enviamos un correo con el enlace para cambiar tu contraseña", shadowOf(dialog).message.toString())
        assertTrue(TestHost.backend.data["reset_tokens"].any { it["customer_id"].asText() == "521" })

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs the click's posted work, after which the reset screen must be finishing.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun anUnknownUserOrAnEmptyFieldEndInAMessage() {
        requestReset("login-nadie@correo.example")
        assertEquals("No existe una cuenta con ese correo electrónico", shadowOf(message()).message.toString())

        // With an empty field, the check stops at the field itself: an error is set on the
        // EditText and no dialog is awaited.
        val screen = requestReset("")
        assertEquals("Escribe tu número de teléfono.", screen.findViewById<EditText>(R.id.emailPhoneNumberEditText).error.toString())
    }
}
