/*
 * Turns each navigation request from the pre-login flow into an activity launch from the held
 * BaseActivity, mostly through UIUtility.startSubActivity. Some routes build an Intent whose
 * extras the target screens read, such as login-origin flags, the social network and the register
 * model. goToPreHome picks its target screen from a static flag, and goToDeepLinkAction falls back
 * to goToPreHome when no dispatcher is found. Of the routes here, only goToAddressView calls
 * finish on the current activity.
 */
package net.norlario.colmapp.clean.features.prelogin

import android.content.Intent
import android.os.Parcelable

import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.features.addresslist.AddressListActivity
import net.norlario.colmapp.clean.features.event.EventHomeActivity
import net.norlario.colmapp.clean.features.login.LoginActivity
import net.norlario.colmapp.clean.features.phoneconfirmation.PhoneConfirmationActivity
import net.norlario.colmapp.clean.features.prehome.PreHomeActivity
import net.norlario.colmapp.clean.features.register.AbstractRegisterActivity
import net.norlario.colmapp.clean.features.register.RegisterActivity
import net.norlario.colmapp.clean.features.register.RegisterPresentationModel
import net.norlario.colmapp.clean.features.register.SocialNetworkRegisterActivity
import net.norlario.colmapp.clean.features.updateapp.UpdateAppActivity
import net.norlario.colmapp.clean.usecases.actiondispatcher.Action
import net.norlario.colmapp.clean.usecases.actiondispatcher.ActionDispatcherFactory
import net.norlario.colmapp.clean.usecases.user.PreHomeSettingsInteractor
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.login.LoginHelper
import net.norlario.colmapp.view.forgot_password.ForgotPasswordActivity
import net.norlario.colmapp.view.profile.WalkthroughActivity

class PreLoginRouter(val activity: BaseActivity) : PreLoginContract.Router {
    private val TAG = PreLoginRouter::class.java.simpleName


    override fun goToLogin() {
        UIUtility.startSubActivity(activity, LoginActivity::class.java)

    }

    override fun goToRegister() {
        UIUtility.startSubActivity(activity, RegisterActivity::class.java)
    }

    override fun goToSocialRegister(model: RegisterPresentationModel, socialNetwork: LoginHelper.SocialNetwork) {
        val intent = Intent(activity, SocialNetworkRegisterActivity::class.java)
        // The cast selects the Parcelable overload of putExtra, so a customer object that is not
        // Parcelable fails here with a ClassCastException.
        intent.putExtra("customer", model.customer as Parcelable)
        intent.putExtra("isNewFromLogin", true)
        intent.putExtra("socialNetwork", socialNetwork)
        // The whole presentation model goes under the shared register key, alongside the separate
        // customer and social network extras.
        intent.putExtra(AbstractRegisterActivity.REGISTER_REQUEST_EXTRA, model)
        UIUtility.startSubActivity(activity, intent)
    }

    override fun goToPreHome() {
        // The static flag is read at call time, so changing it redirects every later call to the
        // event home screen instead.
        if (PreHomeSettingsInteractor.IS_PRE_HOME_ENABLED) {
            UIUtility.startActivity(activity, PreHomeActivity::class.java)
        } else {
            UIUtility.startActivity(activity, EventHomeActivity::class.java)
        }
    }

    override fun goToAddressView() {
        val addressListActivityIntent = Intent(activity, AddressListActivity::class.java)
        // Both flags are set to true together to mark the address list as opened from the login
        // path.
        addressListActivityIntent.putExtra("isFromLogin", true)
        addressListActivityIntent.putExtra("isFromAddressConfirmation", true)
        UIUtility.startSubActivity(activity, addressListActivityIntent)
        // Finishing after the launch takes this screen off the back stack, so Back from the
        // address list does not return here.
        activity.finish()
    }

    override fun goToWalkthrough() {
        val walkthroughActivityIntent = Intent(activity, WalkthroughActivity::class.java)
        // The walkthrough is told it was opened from login; no other data is passed.
        walkthroughActivityIntent.putExtra("fromLogin", true)
        UIUtility.startSubActivity(activity, walkthroughActivityIntent)
    }

    override fun goToPhoneConfirmation(socialNetwork: LoginHelper.SocialNetwork?) {
        val intent = Intent(activity, PhoneConfirmationActivity::class.java)
        intent.putExtra("isExistingCustomer", true)
        intent.putExtra("phoneNumber", "")
        intent.putExtra("isSilentLogin", false)
        intent.putExtra("socialNetwork", socialNetwork)
        UIUtility.startSubActivity(activity, intent)
    }

    /**
     * If fromAction returns null, the run block navigates to pre-home and yields null, so the safe
     * call skips performAction; otherwise the dispatcher performs the action using this activity.
     */
    override fun goToDeepLinkAction(action: Action) {
        (ActionDispatcherFactory.fromAction(action) ?: run {
            goToPreHome()
            null
        })?.performAction(action, activity)
    }

    override fun goToUpdateAppDialog() {
        UIUtility.startSubActivity(activity, UpdateAppActivity::class.java)
    }

    override fun goToForgotPasswordScreen(email: String) {
        val forgotPasswordIntent = Intent(activity, ForgotPasswordActivity::class.java)
        // The caller's text is passed unchanged under the key that the forgot-password screen
        // reads.
        forgotPasswordIntent.putExtra("FORGOT_PASSWORD_EMAIL_PHONE_INTENT", email)
        UIUtility.startSubActivity(activity, forgotPasswordIntent)
    }
}
