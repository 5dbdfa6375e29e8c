/*
 * Walks one customer through the app under Robolectric: a guest start at the splash screen, a
 * sign-in on the pre-login screen, a new phone number, and the six-digit SMS code, ending back at
 * the entry point, which moves on to the address list. Each screen is opened by open, which pauses
 * the screen in front first and by default takes the intent the previous screen started, as
 * TestHost.nextScreen reports it. The fake backend's data is read twice: to find the SMS code that
 * was sent, and to check that the customer's phone is now stored and verified.
 */
package net.norlario.colmapp

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import net.norlario.colmapp.clean.features.addresslist.AddressListActivity
import net.norlario.colmapp.clean.features.confirmationlocation.LocationConfirmationActivity
import net.norlario.colmapp.clean.features.phoneconfirmation.PhoneConfirmationActivity
import net.norlario.colmapp.clean.features.prelogin.PreLoginActivity
import net.norlario.colmapp.clean.features.smscodeconfirmation.SMSCodeConfirmationActivity
import net.norlario.colmapp.clean.features.splashscreen.SplashScreenActivity
import net.norlario.colmapp.utils.user.UserUtility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class PhoneConfirmationTest {

    private val app = RuntimeEnvironment.getApplication()

    /** The screen in front; it is paused when the next one opens, as on the device. */
    private var front: ActivityController<out Activity>? = null

    /**
     * The default intent ties each step to the one before, so the screen gets the extras the app
     * actually passed rather than a fresh intent. setup() runs the lifecycle through resume, and
     * the controller becomes the new front.
     */
    private fun <T : Activity> open(screen: Class<T>, intent: Intent = TestHost.nextScreen(screen)): T {
        front?.pause()
        return Robolectric.buildActivity(screen, intent).setup().also { front = it }.get()
    }

    @Test
    fun aCustomerWithAnUnconfirmedPhoneConfirmsANewOneAndIsSignedIn() {
        TestHost.server
        // The app's first start, as a guest; its log-in screen comes later.
        TestHost.allowTheStart()
        // The launcher intent starts the splash screen as the app's icon would.
        open(SplashScreenActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // The result is unused: the call only checks that the splash moved on to location
        // confirmation, which this test never opens.
        TestHost.nextScreen(LocationConfirmationActivity::class.java)

        UserUtility.storeAppVersionCode() // the walkthrough was seen
        // Opened with a plain intent, since no earlier screen in this test starts it.
        val preLogin = open(PreLoginActivity::class.java, Intent(app, PreLoginActivity::class.java))
        preLogin.findViewById<EditText>(R.id.editTextUserCredential).setText("registro-julia@correo.example")
        preLogin.findViewById<EditText>(R.id.editTextUserPassword).setText("Julia5678")
        preLogin.findViewById<View>(R.id.signButton).performClick()

        val phoneScreen = open(PhoneConfirmationActivity::class.java)
        phoneScreen.findViewById<EditText>(R.id.userPhoneNumber).setText("8495550415")
        phoneScreen.findViewById<View>(R.id.phoneConfirmationButton).performClick()

        val smsScreen = open(SMSCodeConfirmationActivity::class.java)
        // The resend countdown has started: its first second has passed.
        val countdown = smsScreen.findViewById<TextView>(R.id.resendCounterText)
        // The block yields null while the text is empty, so await waits until the first tick has
        // been drawn.
        TestHost.await("the countdown") { countdown.text.toString().takeIf { it.isNotEmpty() } }
        // The text itself is the failure message, so a wrong countdown shows what was actually
        // written.
        assertTrue(countdown.text.toString(), countdown.text.startsWith("Puedes reenviar el código en 29"))
        assertEquals(View.GONE, smsScreen.findViewById<View>(R.id.resendCodeButton).visibility)
        // The code is taken from the fake backend's sms_codes entry for this phone, the one the
        // phone step caused to be sent.
        val code = TestHost.backend.data.path("sms_codes").first { it.path("phone").asText() == "8495550415" }.path("code").asText()
        val digits = listOf(R.id.codeDigit0, R.id.codeDigit1, R.id.codeDigit2, R.id.codeDigit3, R.id.codeDigit4, R.id.codeDigit5)
        // Each character goes into its own box in order; no button is pressed afterwards, so the
        // filled boxes alone must lead to the sign-in checked below.
        code.forEachIndexed { i, c -> smsScreen.findViewById<EditText>(digits[i]).setText(c.toString()) }

        // Signed in: the app starts again from its entry point, which loads the customer's addresses.
        open(SplashScreenActivity::class.java)
        TestHost.nextScreen(AddressListActivity::class.java)
        // The check is on the server's record, found by the e-mail used to sign in.
        val saved = TestHost.backend.data.path("customers").first { it.path("email").asText() == "registro-julia@correo.example" }
        assertEquals("8495550415", saved.path("phonenumber").asText())
        assertTrue(saved.path("has_verified_phone").asBoolean())
    }
}
