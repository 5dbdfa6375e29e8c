/*
 * Robolectric tests of resetting a password from a mailed link. openResetLink asks the server for
 * a reset, builds the link from the stored token and opens it through SplashScreenActivity. The
 * splash must then start ResetPasswordActivity. enter fills both password fields, taps the button
 * and runs the main looper. Whether the server took the new password is checked with a normal
 * sign-in through AuthenticationInteractor.
 */
package net.norlario.colmapp

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import net.norlario.colmapp.clean.features.prelogin.PreLoginActivity
import net.norlario.colmapp.clean.features.splashscreen.SplashScreenActivity
import net.norlario.colmapp.clean.usecases.user.AuthenticationInteractor
import net.norlario.colmapp.client.WebServiceClient
import net.norlario.colmapp.view.forgot_password.ResetPasswordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class ResetPasswordTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun allowTheStart() {
        TestHost.server
        TestHost.allowTheStart()
    }

    /** Asks the server for a reset link as "forgot password" does, and opens the link it mails, as the device does. */
    private fun openResetLink(email: String): ResetPasswordActivity {
        // execute runs the request synchronously, and a response that is not successful fails the
        // test here.
        assertTrue(WebServiceClient.getInstance().colmappService.requestPasswordReset(email).execute().isSuccessful)
        // The token is looked up by customer_id 512, the same id written into the link, so the
        // e-mail passed must belong to that customer.
        val reset = TestHost.backend.data["reset_tokens"].first { it["customer_id"].asText() == "512" }
        val link = Uri.parse("colmapp://reset?id=512&token=${reset["token"].asText()}/")
        // The splash screen receives the link as an ACTION_VIEW Intent, and the Intent it then
        // starts is the one the reset screen is built with.
        Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_VIEW, link)).setup()
        val next = TestHost.await("the reset screen") { shadowOf(app).nextStartedActivity }
        return Robolectric.buildActivity(ResetPasswordActivity::class.java, next).setup().get()
    }

    private fun ResetPasswordActivity.enter(password: String, confirmation: String) {
        newPasswordEditText.setText(password)
        confirmPasswordEditText.setText(confirmation)
        resetPasswordButton.performClick()
        // idle lets the work posted by the tap run before the test reads errors or alerts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theResetLinkSetsANewPasswordThatTheServerAccepts() {
        openResetLink("reset-pedro@correo.example").enter("Pedro9012", "Pedro9012")

        // Progress dialogs are skipped, so the wait reaches the confirmation alert.
        val done = TestHost.await("the confirmation") { ShadowAlertDialog.getLatestAlertDialog().takeIf { it !is ProgressDialog } }
        assertEquals("Contraseña actualizada exitosamente", shadowOf(done).message.toString())
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val next = TestHost.await("the login screen") { shadowOf(app).nextStartedActivity }
        assertEquals(PreLoginActivity::class.java.name, next.component!!.className)
        // blockingGet waits for the sign-in, and its success shows the server holds the new
        // password.
        assertTrue(AuthenticationInteractor().getNormalLoginCall("reset-pedro@correo.example", "Pedro9012").blockingGet().isSuccess)
    }

    @Test
    fun aShortOrUnconfirmedPasswordIsMarkedAndNotSent() {
        val screen = openResetLink("reset-pedro@correo.example")

        // Pe12 has only four characters and is marked not valid. The next try, with two different
        // passwords, is marked as not matching, again on the new-password field.
        screen.enter("Pe12", "Pe12")
        assertEquals(app.getString(R.string.register_password_not_valid), screen.newPasswordEditText.error.toString())
        screen.enter("Pedro3456", "Pedro3457")
        assertEquals(app.getString(R.string.register_password_not_same), screen.newPasswordEditText.error.toString())
        // Signing in with the mismatched password fails, so the server did not take it.
        assertFalse(AuthenticationInteractor().getNormalLoginCall("reset-pedro@correo.example", "Pedro3456").blockingGet().isSuccess)
    }
}
