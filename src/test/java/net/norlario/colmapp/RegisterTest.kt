/*
 * Robolectric tests of registering a customer: the register sheet opened from PreLoginActivity,
 * the phone and SMS-code screens, and two screens the tests start directly with an Intent. Screens
 * are opened one after another with open, which by default takes its Intent from
 * TestHost.nextScreen. Because of this, each step must have started the next screen before that
 * screen is opened. The backend's data is read to find the issued SMS code and the stored
 * customer. alertTexts reads the latest alert, skipping progress dialogs.
 */
package net.norlario.colmapp

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.fasterxml.jackson.databind.JsonNode
import net.norlario.colmapp.clean.features.addresslist.AddressListActivity
import net.norlario.colmapp.clean.features.confirmationlocation.LocationConfirmationActivity
import net.norlario.colmapp.clean.features.event.EventHomeActivity
import net.norlario.colmapp.clean.features.phoneconfirmation.PhoneConfirmationActivity
import net.norlario.colmapp.clean.features.profile.AccountActivity
import net.norlario.colmapp.clean.features.prehome.PreHomeActivity
import net.norlario.colmapp.clean.features.prelogin.PreLoginActivity
import net.norlario.colmapp.clean.features.register.ContinueRegisterActivity
import net.norlario.colmapp.clean.features.register.RegisterActivity
import net.norlario.colmapp.clean.features.register.RegisterDialogFragment
import net.norlario.colmapp.clean.features.register.RegisterPresentationModel
import net.norlario.colmapp.clean.features.smscodeconfirmation.SMSCodeConfirmationActivity
import net.norlario.colmapp.clean.features.splashscreen.SplashScreenActivity
import net.norlario.colmapp.core.ColmappApplication
import net.norlario.colmapp.view.phone.PhoneConfirmationNewUserActivity
import net.norlario.colmapp.utils.user.UserUtility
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
class RegisterTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun openApp() {
        TestHost.server
        ColmappApplication.open = true // as after the splash screen
        ShadowAlertDialog.reset()
    }

    /**
     * With no intent given, the Intent comes from TestHost.nextScreen for that class, and setup
     * brings the activity up to resumed.
     */
    private fun <T : Activity> open(screen: Class<T>, intent: Intent = TestHost.nextScreen(screen)): T =
        Robolectric.buildActivity(screen, intent).setup().get()

    /** Opens the register sheet with PreLoginActivity's register button, fills it and taps continue. */
    private fun register(name: String, lastName: String, email: String, password: String): RegisterDialogFragment {
        UserUtility.storeAppVersionCode() // the walkthrough was seen
        val preLogin = open(PreLoginActivity::class.java, Intent(app, PreLoginActivity::class.java))
        preLogin.findViewById<View>(R.id.starRegisterScreenButton).performClick()
        // idle runs the main looper so the dialog fragment shown by the tap is added before it is
        // looked up. single fails unless there is exactly one such fragment.
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = preLogin.supportFragmentManager.fragments.filterIsInstance<RegisterDialogFragment>().single()
        val sheet = fragment.requireDialog()
        sheet.findViewById<EditText>(R.id.nameEditText).setText(name)
        sheet.findViewById<EditText>(R.id.lastnameEditText).setText(lastName)
        sheet.findViewById<EditText>(R.id.emailEditText).setText(email)
        sheet.findViewById<EditText>(R.id.passwordEditText).setText(password)
        // Spinner index 1, which the first test later reads back as the gender shown on the
        // account screen.
        sheet.findViewById<Spinner>(R.id.genderSpinner).setSelection(1)
        sheet.findViewById<View>(R.id.continueRegisterButton).performClick()
        // The fragment is returned so a test can read field errors on its dialog after the tap.
        return fragment
    }

    /** Types [phone] on the phone screen that comes next and its code (or [code]) on the SMS screen after it. */
    private fun confirmPhone(phone: String, code: String? = null) {
        // Both screens are opened from Intents that the previous step started, so the phone screen
        // must follow the continue tap and the SMS screen must follow the phone tap.
        val phoneScreen = open(PhoneConfirmationActivity::class.java)
        phoneScreen.findViewById<EditText>(R.id.userPhoneNumber).setText(phone)
        phoneScreen.findViewById<View>(R.id.phoneConfirmationButton).performClick()
        val smsScreen = open(SMSCodeConfirmationActivity::class.java)
        // Six digit fields in order. Each character of the code goes into the field with the same
        // index, so a code longer than six characters would fail on digits[i].
        val digits = listOf(R.id.codeDigit0, R.id.codeDigit1, R.id.codeDigit2, R.id.codeDigit3, R.id.codeDigit4, R.id.codeDigit5)
        (code ?: smsCode(phone)).forEachIndexed { i, c -> smsScreen.findViewById<EditText>(digits[i]).setText(c.toString()) }
    }

    /**
     * The code the backend issued for this phone. first throws if no code was issued.
     */
    private fun smsCode(phone: String): String =
        TestHost.backend.data.path("sms_codes").first { it.path("phone").asText() == phone }.path("code").asText()

    /**
     * Null when no customer has this e-mail, as the refused-registration test expects.
     */
    private fun customer(email: String): JsonNode? =
        TestHost.backend.data.path("customers").firstOrNull { it.path("email").asText() == email }

    /** The texts of the latest alert: its message, or those of its own view. */
    private fun alertTexts(what: String): List<String> = TestHost.await(what) {
        // Progress dialogs are skipped, so the wait goes past a loading spinner to the alert that
        // follows. An alert with neither message nor texts yields an empty list rather than null.
        ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it !is ProgressDialog }?.let { dialog ->
            val shadow = shadowOf(dialog)
            (listOfNotNull(shadow.message?.toString()) + texts(shadow.view)).filter { it.isNotEmpty() }
        }
    }

    /**
     * Collects the texts of a view tree depth-first, children in index order. Views that are
     * neither a TextView nor a ViewGroup add nothing.
     */
    private fun texts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun aNewCustomerRegistersByEmailAndConfirmsThePhone() {
        // The app's first start, as a guest; its log-in screen comes later.
        TestHost.allowTheStart()
        // The launch intent is opened after TestHost.allowTheStart, and this guest start must end
        // on LocationConfirmationActivity.
        open(SplashScreenActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        TestHost.nextScreen(LocationConfirmationActivity::class.java)

        register("Rosa", "Marte", "registro-rosa@correo.example", "Clave5678")
        // No code is passed, so the one the backend issued is typed and the confirmation goes
        // through.
        confirmPhone("8295550411")

        // The app starts again from its entry point, now signed in: the initial loads, then the address list.
        open(SplashScreenActivity::class.java)
        TestHost.nextScreen(AddressListActivity::class.java)
        // The stored record holds the phone typed on the phone screen and the password from the
        // sheet, and it marks the phone as verified.
        val saved = customer("registro-rosa@correo.example")!!
        assertEquals("8295550411", saved.path("phonenumber").asText())
        assertEquals("Clave5678", saved.path("password").asText())
        assertTrue(saved.path("has_verified_phone").asBoolean())
        // Her account screen shows the gender she chose.
        val account = Robolectric.buildActivity(AccountActivity::class.java, Intent(app, AccountActivity::class.java)).setup()
        assertEquals("Femenino", account.get().findViewById<TextView>(R.id.genderName).text.toString())
        account.pause().stop().destroy()
    }

    /** RegisterActivity: nothing in the app starts it, so it is started directly. */
    @Test
    fun theRegisterScreenSendsItsPhoneToBeConfirmed() {
        // The app's first start, as a guest, gives the token that the register screen's calls carry.
        TestHost.allowTheStart()
        open(SplashScreenActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        TestHost.nextScreen(LocationConfirmationActivity::class.java)
        val screen = open(RegisterActivity::class.java, Intent(app, RegisterActivity::class.java))
        screen.findViewById<EditText>(R.id.nameEditText).setText("Elena")
        screen.findViewById<EditText>(R.id.lastnameEditText).setText("Vargas")
        screen.findViewById<EditText>(R.id.emailEditText).setText("registro-elena@correo.example")
        screen.findViewById<EditText>(R.id.phoneEditText).setText("8095550412")
        screen.findViewById<View>(R.id.continueRegisterButton).performClick()

        // The continue tap must have started PhoneConfirmationNewUserActivity, which comes up
        // showing the phone typed on the register screen.
        val phoneScreen = open(PhoneConfirmationNewUserActivity::class.java)
        assertEquals("8095550412", phoneScreen.findViewById<EditText>(R.id.userPhoneNumber).text.toString())
        phoneScreen.findViewById<View>(R.id.phoneConfirmationButton).performClick()

        val smsScreen = open(SMSCodeConfirmationActivity::class.java)
        // The SMS screen shows the same ten digits grouped as (809) 555-0412.
        assertEquals("(809) 555-0412", smsScreen.findViewById<TextView>(R.id.userPhoneNumberConfirmationInCode).text.toString())
        // The issued code is checked only for its length of six, matching the six digit fields.
        assertEquals(6, smsCode("8095550412").length)
    }

    /** ContinueRegisterActivity: nothing in the app starts it, so it is started as SMSCodeConfirmationRouter would. */
    @Test
    fun theContinueScreenSetsThePasswordAndRegisters() {
        val model = RegisterPresentationModel(firstName = "Tomás", lastName = "Peralta",
            email = "registro-tomas@correo.example", phoneNumber = "8495550413")
        // The model is passed under the extra key REGISTER_REQUEST_BUNDLE.
        val screen = open(ContinueRegisterActivity::class.java,
            Intent(app, ContinueRegisterActivity::class.java).putExtra("REGISTER_REQUEST_BUNDLE", model))
        screen.findViewById<EditText>(R.id.passwordTextView).setText("Tomas5678")
        screen.findViewById<EditText>(R.id.confirmPasswordTextView).setText("Tomas5678")
        screen.findViewById<View>(R.id.registerButton).performClick()

        // The home may be PreHomeActivity or EventHomeActivity. The class name is also the
        // assertion's message, so a failure shows which screen was started.
        val home = TestHost.await("the home") { shadowOf(app).nextStartedActivity }.component!!.className
        assertTrue(home, home in listOf(PreHomeActivity::class.java.name, EventHomeActivity::class.java.name))
        assertEquals("Tomas5678", customer("registro-tomas@correo.example")!!.path("password").asText())
    }

    @Test
    fun theSheetAsksForEveryFieldAndAValidEmail() {
        register("", "Marte", "registro-sin-nombre@correo.example", "Clave5678")
        // An empty first name brings a single text: the required-fields message.
        assertEquals(listOf("Completa todos los campos requeridos."), alertTexts("the required-fields alert"))

        // The e-mail has no @, and its field must carry the invalid-e-mail error.
        val sheet = register("Rosa", "Marte", "registro-rosa.correo.example", "Clave5678").requireDialog()
        assertEquals("El correo electrónico no es válido.", sheet.findViewById<EditText>(R.id.emailEditText).error.toString())
    }

    @Test
    fun aTakenEmailAndAWrongCodeAreRefused() {
        // This e-mail must already belong to a customer in the backend data for the refusal to
        // appear.
        register("Pablo", "Reyes", "registro-pablo@correo.example", "Clave5678")
        assertEquals(listOf("Este correo electrónico ya está registrado. Inicia sesión o usa otro correo."),
            alertTexts("the e-mail-in-use alert"))
        // The reset keeps the wrong-code wait from returning the e-mail alert that is still
        // recorded.
        ShadowAlertDialog.reset()

        register("Nora", "Feliz", "registro-nora@correo.example", "Clave5678")
        // 000000 is not the issued code. After the refusal, no customer with this e-mail has been
        // stored.
        confirmPhone("8295550414", "000000")
        assertEquals(listOf("El código de confirmación no es correcto"), alertTexts("the wrong-code alert"))
        assertNull(customer("registro-nora@correo.example"))
    }
}
