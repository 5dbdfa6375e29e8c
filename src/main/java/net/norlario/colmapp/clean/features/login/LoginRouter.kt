/*
 * Turns the login contract's navigation calls into activity starts from the given LoginActivity.
 * Phone confirmation and forgot password open as sub-activities that carry their input in intent
 * extras. Deep links are handed to a dispatcher chosen from the action, with pre-home as the
 * fallback.
 */
package net.norlario.colmapp.clean.features.login

import android.content.Intent

import net.norlario.colmapp.clean.features.phoneconfirmation.PhoneConfirmationActivity
import net.norlario.colmapp.clean.features.prehome.PreHomeActivity
import net.norlario.colmapp.clean.usecases.actiondispatcher.Action
import net.norlario.colmapp.clean.usecases.actiondispatcher.ActionDispatcherFactory
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.login.LoginHelper
import net.norlario.colmapp.view.forgot_password.ForgotPasswordActivity

class LoginRouter(val activity: LoginActivity): LoginContract.Router {


    override fun goToPreHomeScreen() {
        UIUtility.startActivity(activity, PreHomeActivity::class.java)
    }

    /**
     * Marks the user as existing and the login as not silent, and the receiving screen must read
     * these under exactly these keys.
     */
    override fun goToPhoneConfirmationScreen(phoneNumber: String, socialNetwork: LoginHelper.SocialNetwork?) {
        val intent = Intent(activity, PhoneConfirmationActivity::class.java)
        intent.putExtra("isExistingCustomer", true)
        intent.putExtra("phoneNumber", phoneNumber)
        intent.putExtra("isSilentLogin", false)
        intent.putExtra("socialNetwork", socialNetwork)
        UIUtility.startSubActivity(activity, intent)
    }

    override fun goToForgotPasswordScreen(email: String) {
        val intent = Intent(activity, ForgotPasswordActivity::class.java)
        // The typed email travels under this key, which the forgot-password screen must read under
        // the same name.
        intent.putExtra("FORGOT_PASSWORD_EMAIL_PHONE_INTENT", email)

        UIUtility.startSubActivity(activity, intent)
    }

    override fun goToDeepLinkAction(action: Action) {
        val actionDispatcher = ActionDispatcherFactory.fromAction(action)

        // An action with no matching dispatcher falls back to the usual post-login destination.
        if (actionDispatcher == null) {
            goToPreHomeScreen()
        } else {
            actionDispatcher.performAction(action, activity)
        }

    }
}
