/*
 * Sends the registration screen on to its next screens by building Intents with extras and
 * starting them from the held activity. Most routes pass the registration model under the
 * "REGISTER_REQUEST_BUNDLE" key, along with phone number, customer-status and social-network
 * flags. Two routes read extras back from the activity's own launching intent, so what they
 * forward depends on how the register screen was opened.
 */
package net.norlario.colmapp.clean.features.register

import android.content.Intent
import android.os.Parcelable

import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.features.addresslist.AddressListActivity
import net.norlario.colmapp.clean.features.event.EventHomeActivity
import net.norlario.colmapp.clean.features.phoneconfirmation.PhoneConfirmationActivity
import net.norlario.colmapp.clean.features.prehome.PreHomeActivity
import net.norlario.colmapp.clean.features.prelogin.PreLoginActivity
import net.norlario.colmapp.clean.features.smscodeconfirmation.SMSCodeConfirmationActivity
import net.norlario.colmapp.clean.usecases.actiondispatcher.Action
import net.norlario.colmapp.clean.usecases.actiondispatcher.ActionDispatcherFactory
import net.norlario.colmapp.clean.usecases.user.PreHomeSettingsInteractor
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.login.LoginHelper
import net.norlario.colmapp.view.phone.PhoneConfirmationNewUserActivity

/**
 * Every route starts from or finishes this activity, so the router must not outlive it.
 */
class RegisterRouter(val activity: BaseActivity) : RegisterContract.Router {

    override fun goBack() {
        activity.finish()
    }

    override fun goToLogin() {
        UIUtility.startSubActivity(activity, PreLoginActivity::class.java)
    }

    override fun goToSMSConfirmation(phoneNumber: String,
                                     isExistingCustomer: Boolean,
                                     registerPresentationModel: RegisterPresentationModel
    ) {
        val intent = Intent(activity, SMSCodeConfirmationActivity::class.java)
        intent.putExtra("phoneNumber", phoneNumber)
        intent.putExtra("isExistingCustomer", isExistingCustomer)
        // The model goes in as a Parcelable extra and the social network as a Serializable one; a
        // null model or social network is stored as a null extra under the same key.
        intent.putExtra("REGISTER_REQUEST_BUNDLE", registerPresentationModel)
        // Marks this launch as coming from registration, unlike goSMSValidation, which sends no
        // such flag.
        intent.putExtra("isFromRegister", true)
        intent.putExtra("socialNetwork", registerPresentationModel?.socialNetwork)
        UIUtility.startSubActivity(activity, intent)
    }

    override fun goToPhoneConfirmation(socialNetwork: LoginHelper.SocialNetwork?, registerPresentationModel: RegisterPresentationModel?) {
        val intent = Intent(activity, PhoneConfirmationActivity::class.java)
        // Whether a social network was given decides the customer flag: a non-null network gives
        // true, and null gives false.
        intent.putExtra("isExistingCustomer", socialNetwork != null)
        intent.putExtra("phoneNumber", "")
        intent.putExtra("isSilentLogin", false)
        intent.putExtra("socialNetwork", socialNetwork)
        intent.putExtra("REGISTER_REQUEST_BUNDLE", registerPresentationModel)
        UIUtility.startSubActivity(activity, intent)
    }

    override fun goToAddressView() {
        UIUtility.startSubActivity(activity, AddressListActivity::class.java)
    }

    override fun goSMSValidation(routeParams: RegisterPresentationModel) {
        val intent = Intent(activity, SMSCodeConfirmationActivity::class.java)
        intent.putExtra("REGISTER_REQUEST_BUNDLE", routeParams)

        // The extra defaults to false when absent. Only when it is true are the login flag and the
        // social network from the incoming intent passed on.
        if (activity.intent.getBooleanExtra("isNewFromLogin", false)) {
            intent.putExtra("isNewFromLogin", true)
            intent.putExtra("REGISTER_REQUEST_BUNDLE", routeParams)
            intent.putExtra("socialNetwork", activity.intent.getSerializableExtra("socialNetwork"))
        }

        UIUtility.startSubActivity(activity, intent)
    }

    override fun goToPreHome() {
        // The static flag picks the destination. Both branches use startActivity rather than the
        // startSubActivity used by the other routes.
        if (PreHomeSettingsInteractor.IS_PRE_HOME_ENABLED) {
            UIUtility.startActivity(activity, PreHomeActivity::class.java)
        } else {
            UIUtility.startActivity(activity, EventHomeActivity::class.java)
        }
    }

    /**
     * This overload opens a different screen from the one above and takes the phone number from
     * the model rather than from a parameter.
     */
    override fun goToPhoneConfirmation(routeParams: RegisterPresentationModel) {
        val intent = Intent(activity, PhoneConfirmationNewUserActivity::class.java)
        intent.putExtra("phoneNumber", routeParams.phoneNumber)
        intent.putExtra("REGISTER_REQUEST_BUNDLE", routeParams)
        UIUtility.startSubActivity(activity, intent)
    }

    override fun goToDeepLinkAction(action: Action) {
        val actionDispatcher = ActionDispatcherFactory.fromAction(action)
        // The factory returns null when it has no dispatcher for the action. The user then goes to
        // the pre-home route instead of the deep link.
        if (actionDispatcher == null) {
            goToPreHome()
        } else {
            actionDispatcher.performAction(action, activity)
        }
    }

    override fun goToSocialRegister(model: RegisterPresentationModel, socialNetwork: LoginHelper.SocialNetwork) {
        val intent = Intent(activity, SocialNetworkRegisterActivity::class.java)
        // A null customer throws before any extra is set or any screen starts. A non-null one is
        // passed as a Parcelable.
        val customer = model.customer ?: throw TypeCastException("null cannot be cast to non-null type android.os.Parcelable")
        intent.putExtra("customer", customer as Parcelable)
        intent.putExtra("isNewFromLogin", true)
        intent.putExtra("socialNetwork", socialNetwork)
        // The model goes under the AbstractRegisterActivity constant here, not the literal key the
        // other routes use.
        intent.putExtra(AbstractRegisterActivity.REGISTER_REQUEST_EXTRA, model)
        UIUtility.startSubActivity(activity, intent)
    }

    override fun goPhoneValidation() {
    }
}
