/*
 * Walks a customer through changing the phone number on the profile screen and confirming it by
 * SMS, then checks that the backend saved the number as verified. The customer signs in through
 * the authentication interactor, not the UI, and then opens the account screen directly. The two
 * confirmation screens are opened for a result and nested, so the SMS screen's result reaches the
 * phone screen before the phone screen's own result reaches the account screen. The SMS code is
 * read from the fake backend's stored codes, and the second save only goes through after both
 * results have been handed back.
 */
package net.norlario.colmapp

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import net.norlario.colmapp.clean.features.profile.AccountActivity
import net.norlario.colmapp.clean.usecases.user.AuthenticationInteractor
import net.norlario.colmapp.core.ColmappApplication
import net.norlario.colmapp.view.phone.ChangePhoneConfirmationActivity
import net.norlario.colmapp.view.phone.ChangeSMSCodeConfirmationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ChangePhoneTest {

    /**
     * The Robolectric application, the context of the account screen's intent.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * ProgressDialog is itself an AlertDialog, so loading dialogs are skipped along with ones no
     * longer showing, leaving the message the test means to read.
     */
    private fun latestAlert(what: String): AlertDialog = TestHost.await(what) {
        ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it !is ProgressDialog && it.isShowing }
    }

    /** Opens the screen [from] started for a result, and hands its result back to [from] once it has finished. */
    private fun <T : Activity> openForResult(from: Activity, screen: Class<T>, use: (T) -> Unit) {
        // Takes the next activity that from started for a result and checks that its class is the
        // one expected before building it.
        val started = TestHost.await(screen.simpleName) { shadowOf(from).nextStartedActivityForResult }
        assertEquals(screen.name, started.intent.component!!.className)
        val opened = Robolectric.buildActivity(screen, started.intent).setup().get()
        use(opened)
        // The result is only read once the screen has finished, so the code and intent taken from
        // its shadow are final.
        TestHost.await("${screen.simpleName} to finish") { opened.isFinishing.takeIf { it } }
        // Delivers that result back to from as its activity result, which is how the calling
        // screen learns of the confirmation.
        shadowOf(from).receiveResult(started.intent, shadowOf(opened).resultCode, shadowOf(opened).resultIntent)
    }

    @Test
    fun aCustomerConfirmsANewPhoneAndSavesItInTheProfile() {
        // Read and thrown away, so whatever its getter sets up happens before the login below.
        TestHost.server
        ColmappApplication.open = true // as after the splash screen
        // blockingGet waits for the login call, and the test fails at once if it did not succeed.
        assertTrue(AuthenticationInteractor().getNormalLoginCall("registro-pablo@correo.example", "Pablo5678").blockingGet().isSuccess)

        // As the profile tab's edit button opens it.
        val account = Robolectric.buildActivity(AccountActivity::class.java, Intent(app, AccountActivity::class.java)).setup().get()
        // The profile loads the customer's stored number; it is replaced with a new one before
        // saving.
        val phone = account.findViewById<EditText>(R.id.profilePhone)
        assertEquals("8495550143", phone.text.toString())
        phone.setText("8295550416")
        account.findViewById<View>(R.id.saveButton).performClick()
        val ask = latestAlert("the request to confirm the number")
        assertEquals("Debe verificar este numero.", shadowOf(ask).message.toString())
        // Accepting the request is what starts the phone confirmation screen for a result.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        openForResult(account, ChangePhoneConfirmationActivity::class.java) { phoneScreen ->
            assertEquals("8295550416", phoneScreen.userPhoneNumber.text.toString())
            phoneScreen.confirmationButton.performClick()
            openForResult(phoneScreen, ChangeSMSCodeConfirmationActivity::class.java) { smsScreen ->
                val code = TestHost.backend.data.path("sms_codes").first { it.path("phone").asText() == "8295550416" }.path("code").asText()
                listOf(smsScreen.codeDigit0, smsScreen.codeDigit1, smsScreen.codeDigit2, smsScreen.codeDigit3,
                    smsScreen.codeDigit4, smsScreen.codeDigit5).forEachIndexed { i, digit -> digit.setText(code[i].toString()) }
            }
        }

        // The number is confirmed: saving the profile now sends it.
        account.findViewById<View>(R.id.saveButton).performClick()
        assertEquals("Su información de perfil fue actualizada exitosamente", shadowOf(latestAlert("the saved message")).message.toString())
        // The saved customer is found by email in the backend's customers, and both the number and
        // the verified flag are checked there.
        val saved = TestHost.backend.data.path("customers").first { it.path("email").asText() == "registro-pablo@correo.example" }
        assertEquals("8295550416", saved.path("phonenumber").asText())
        assertTrue(saved.path("has_verified_phone").asBoolean())
    }
}
