/*
 * Tests signing in with Facebook and Google from the log-in screen. A test taps a network's
 * button, then answer() plays that network's sign-in screen: it takes the request the log-in
 * screen started for a result and feeds back a result code and data. What follows is checked
 * through the next started screen, the latest dialog that is not a progress dialog, and the test
 * host's backend records. The sign-up path goes on through the social register screen and the SMS
 * code screen, where the test types the code the backend holds for the phone. signInAndStartAgain
 * starts the app twice from its launcher intent.
 */
package net.norlario.colmapp

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import java.time.Duration
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.Status
import net.norlario.colmapp.clean.data.source.repositories.AddressRepository
import net.norlario.colmapp.clean.features.addresslist.AddressListActivity
import net.norlario.colmapp.clean.features.confirmationlocation.LocationConfirmationActivity
import net.norlario.colmapp.clean.features.prelogin.PreLoginActivity
import net.norlario.colmapp.clean.features.register.SocialNetworkRegisterActivity
import net.norlario.colmapp.clean.features.smscodeconfirmation.SMSCodeConfirmationActivity
import net.norlario.colmapp.clean.features.splashscreen.SplashScreenActivity
import net.norlario.colmapp.core.ColmappApplication
import net.norlario.colmapp.host.GoogleSignInService
import net.norlario.colmapp.utils.user.UserUtility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SocialLoginTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        // Reading TestHost.server is the only setup this test does with it; the value itself is
        // not used.
        TestHost.server
        ColmappApplication.open = true // as after the splash screen
        // Without this, dialogs recorded by earlier tests would count as this test's latest.
        ShadowAlertDialog.reset()
    }

    /** Opens the log-in screen as LocationConfirmationRouter.goToFirstScreen does and taps a sign-in button. */
    private fun tapOnPreLogin(button: Int): Activity {
        UserUtility.storeAppVersionCode() // the walkthrough was seen
        val screen = Robolectric.buildActivity(PreLoginActivity::class.java, Intent(app, PreLoginActivity::class.java)).setup().get()
        screen.findViewById<View>(button).performClick()
        return screen
    }

    /** Answers the network's sign-in screen that [screen] started for result, as the network's service does. */
    private fun answer(screen: Activity, signInScreen: String, resultCode: Int, data: (request: Intent) -> Intent?) {
        // The sign-in screen is started for a result. Its request is kept both to answer it and to
        // build the network's data.
        val request = shadowOf(screen).nextStartedActivityForResult
        // The same start is also recorded on the application and is taken from there now, so later
        // waits for a screen see only new ones.
        assertEquals(signInScreen, shadowOf(app).nextStartedActivity.component!!.className)
        shadowOf(screen).receiveResult(request.intent, resultCode, data(request.intent))
    }

    private fun answerFacebook(screen: Activity, resultCode: Int, data: Intent?) =
        answer(screen, "com.facebook.FacebookActivity", resultCode) { data }

    private fun answerGoogle(screen: Activity, resultCode: Int, data: (request: Intent) -> Intent?) =
        answer(screen, "com.google.android.gms.auth.api.signin.internal.SignInHubActivity", resultCode, data)

    /**
     * Builds Facebook's answer as extras. An empty email makes the sign-up screen ask for one, as
     * a later test checks.
     */
    private fun facebookAccount(id: String, firstName: String, lastName: String, email: String) =
        Intent().putExtra("id", id).putExtra("first_name", firstName).putExtra("last_name", lastName).putExtra("email", email)

    /** The user picks this Google account at Play services' sign-in screen, which answers the request with it. */
    private fun googleAccount(id: String, givenName: String, familyName: String, email: String) =
        { request: Intent -> GoogleSignInService.signIn(app, request, id, givenName, familyName, email) }

    /**
     * Waits for any newly started screen and returns its intent.
     */
    private fun nextScreen() = TestHost.await("a screen") { shadowOf(app).nextStartedActivity }

    private fun latestDialog(what: String) = TestHost.await(what) {
        // Progress dialogs are skipped because ProgressDialog is also an AlertDialog, and only a
        // dialog that is showing counts.
        ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it !is ProgressDialog && it.isShowing }
    }

    private fun assertAddressListOf(addressId: String) {
        val next = nextScreen()
        assertEquals(AddressListActivity::class.java.name, next.component!!.className)
        // Exactly one address is loaded, and it has that id.
        assertEquals(listOf(addressId), AddressRepository.addresses.map { it.entity_id })
    }

    /**
     * Returns null when no customer has that email, which the wrong-code test relies on.
     */
    private fun customer(email: String) = TestHost.backend.data["customers"].firstOrNull { it["email"].asText() == email }


    /** An unknown Facebook account: the app offers to register it, asks for a phone, checks it by SMS and registers. */
    @Test
    fun anUnknownFacebookAccountSignsUpWithAPhoneCheckedBySms() {
        val screen = tapOnPreLogin(R.id.facebookButton)
        answerFacebook(screen, Activity.RESULT_OK, facebookAccount("100532", "Julio", "Rosario", "social-julio@correo.example"))
        val offer = latestDialog("the offer to register")
        assertEquals("No encontramos una cuenta asociada a tu cuenta de Facebook. ¿Deseas registrarte?", shadowOf(offer).message.toString())
        // Accepting the offer opens the register screen, whose intent the next wait returns.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        val register = Robolectric.buildActivity(SocialNetworkRegisterActivity::class.java, nextScreen()).setup().get()
        register.findViewById<EditText>(R.id.phoneEditText).setText("8295550152")
        register.findViewById<View>(R.id.continueButton).performClick()

        val smsScreen = nextScreen()
        assertEquals(SMSCodeConfirmationActivity::class.java.name, smsScreen.component!!.className)
        val sms = Robolectric.buildActivity(SMSCodeConfirmationActivity::class.java, smsScreen).setup().get()
        // The code comes from the backend's record for this phone. Filling the boxes is the last
        // step before the splash screen opens; no button is tapped.
        typeCode(sms, smsCode("8295550152"))

        assertEquals(SplashScreenActivity::class.java.name, nextScreen().component!!.className)
        val registered = customer("social-julio@correo.example")!!
        assertEquals("Julio", registered["firstname"].asText())
        assertEquals("8295550152", registered["phonenumber"].asText())
        assertEquals("100532", registered["social"]["facebook"].asText())
    }

    /**
     * Returns the first code stored for that phone; codes for other phones are ignored.
     */
    private fun smsCode(phone: String) =
        TestHost.backend.data["sms_codes"].first { it["phone"].asText() == phone }["code"].asText()

    private fun typeCode(sms: Activity, code: String) {
        val boxes = listOf(R.id.codeDigit0, R.id.codeDigit1, R.id.codeDigit2, R.id.codeDigit3, R.id.codeDigit4, R.id.codeDigit5)
        // Puts one character in each box, so the code must have at least six characters.
        boxes.forEachIndexed { i, box -> sms.findViewById<EditText>(box).setText(code[i].toString()) }
    }

    private fun launchSplash() {
        TestHost.allowTheStart()
        // The app is started from the package's launcher intent, as when the user opens it.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        Robolectric.buildActivity(SplashScreenActivity::class.java, launch).setup()
    }

    /**
     * After a first start as guest, the customer signs in with [button], whose network [answer]s; she goes to her
     * addresses, and the next start of the app signs her in again through the same network.
     */
    private fun signInAndStartAgain(button: Int, answer: (Activity) -> Unit) {
        launchSplash()
        // The first start, before any sign-in, leads to location confirmation.
        TestHost.nextScreen(LocationConfirmationActivity::class.java)
        answer(tapOnPreLogin(button))
        // After signing in she is sent to her address list, which holds only address 731.
        assertAddressListOf("731")

        launchSplash()
        // The second start goes straight to the address list, with no log-in screen on the way.
        TestHost.nextScreen(AddressListActivity::class.java)
    }

    /** The SDK refreshes her token at the next start, and the app sends it. */
    @Test
    fun withFacebookTheCustomerGoesToHerAddressesAndIsSignedInAgainAtTheNextStart() = signInAndStartAgain(R.id.facebookButton) {
        answerFacebook(it, Activity.RESULT_OK, facebookAccount("100531", "Carla", "Peña", "social-carla@correo.example"))
    }

    /** Play services signs her in silently at the next start, and the app sends her token. */
    @Test
    fun withGoogleTheCustomerGoesToHerAddressesAndIsSignedInAgainAtTheNextStart() = signInAndStartAgain(R.id.googleButton) {
        answerGoogle(it, Activity.RESULT_OK, googleAccount("200531", "Carla", "Peña", "social-carla@correo.example"))
    }

    /** A cancelled or failed sign-in at the network ends the attempt there: the app shows nothing and opens nothing. */
    @Test
    fun aCancelledOrFailedSignInLeavesTheUserOnTheLogInScreen() {
        answerFacebook(tapOnPreLogin(R.id.facebookButton), Activity.RESULT_CANCELED, null)
        // A RESULT_OK that carries an error extra counts as a failure too.
        answerFacebook(tapOnPreLogin(R.id.facebookButton), Activity.RESULT_OK, Intent().putExtra("error", "Sin conexión con Facebook"))
        answerGoogle(tapOnPreLogin(R.id.googleButton), Activity.RESULT_CANCELED) {
            Intent().putExtra("googleSignInStatus", Status(GoogleSignInStatusCodes.SIGN_IN_FAILED)) }
        answerGoogle(tapOnPreLogin(R.id.googleButton), Activity.RESULT_CANCELED) { null } // Back on the account picker

        // A second of main-looper time lets any delayed work run before the test checks that
        // nothing happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // answer() already took the sign-in screens, so anything left here would be a screen the
        // app opened itself.
        assertNull(shadowOf(app).nextStartedActivity)
        assertNull(ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it !is ProgressDialog })
    }

    /** Signs up an unknown Facebook account as far as its sign-up screen. */
    private fun socialRegisterScreen(account: Intent): Activity {
        answerFacebook(tapOnPreLogin(R.id.facebookButton), Activity.RESULT_OK, account)
        latestDialog("the offer to register").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return Robolectric.buildActivity(SocialNetworkRegisterActivity::class.java, nextScreen()).setup().get()
    }

    @Test
    fun theSignUpScreenAsksForTheEmailTheAccountLacksAndAValidPhone() {
        // The account has no email, so the register screen has to ask for one.
        val register = socialRegisterScreen(facebookAccount("100533", "Marta", "Díaz", ""))
        assertEquals("¡Bienvenido, Marta!", register.findViewById<TextView>(R.id.welcomeBanner).text.toString())
        val email = register.findViewById<EditText>(R.id.emailEditText)
        val phone = register.findViewById<EditText>(R.id.phoneEditText)
        val continueButton = register.findViewById<View>(R.id.continueButton)

        // The empty email is caught first, and the error is set on the email field.
        continueButton.performClick()
        assertEquals("El correo electrónico es requerido.", email.error.toString())
        email.setText("social-marta@correo.example")
        // This seven-digit number is refused, while the ten-digit numbers in the other tests are
        // accepted.
        phone.setText("5550153")
        continueButton.performClick()
        assertEquals("El número de teléfono no es válido.", phone.error.toString())
        // Neither attempt opens the SMS screen.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aWrongSmsCodeDuringTheSignUpShowsTheServersMessageAndRegistersNobody() {
        val register = socialRegisterScreen(facebookAccount("100534", "Luis", "Mejía", "social-luis@correo.example"))
        register.findViewById<EditText>(R.id.phoneEditText).setText("8295550154")
        register.findViewById<View>(R.id.continueButton).performClick()
        val sms = Robolectric.buildActivity(SMSCodeConfirmationActivity::class.java, nextScreen()).setup().get()
        // Types a code sure to differ from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        typeCode(sms, if (smsCode("8295550154") == "000000") "111111" else "000000")

        assertEquals("El código de confirmación no es correcto", shadowOf(latestDialog("the message")).message.toString())
        // After the wrong code, no customer with that email exists.
        assertNull(customer("social-luis@correo.example"))
    }
}
