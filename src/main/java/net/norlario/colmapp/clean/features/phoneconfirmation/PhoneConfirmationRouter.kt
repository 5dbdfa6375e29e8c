/*
 * Turns the phone-confirmation contract's navigation calls into activity starts, and reads this
 * screen's inputs back from the hosting activity's intent. The SMS confirmation intent is filled
 * under the same keys the getters below read: "phoneNumber", "isExistingCustomer" and
 * "REGISTER_REQUEST_BUNDLE". Deep links go through a dispatcher chosen for the action, and
 * pre-home is the fallback.
 */
package net.norlario.colmapp.clean.features.phoneconfirmation

import android.app.Activity
import android.content.Intent
import net.norlario.colmapp.clean.features.event.EventHomeActivity
import net.norlario.colmapp.clean.features.prehome.PreHomeActivity
import net.norlario.colmapp.clean.features.prelogin.PreLoginActivity
import net.norlario.colmapp.clean.features.register.RegisterPresentationModel
import net.norlario.colmapp.clean.features.smscodeconfirmation.SMSCodeConfirmationActivity
import net.norlario.colmapp.clean.usecases.actiondispatcher.Action
import net.norlario.colmapp.clean.usecases.actiondispatcher.ActionDispatcherFactory
import net.norlario.colmapp.clean.usecases.user.PreHomeSettingsInteractor
import net.norlario.colmapp.utils.UIUtility

class PhoneConfirmationRouter(val activity: Activity) : PhoneConfirmationContract.Router {

    override fun goToSMSConfirmation(
        phoneNumber: String,
        isExistingCustomer: Boolean,
        registerPresentationModel: RegisterPresentationModel?
    ) {
        val intent = Intent(activity, SMSCodeConfirmationActivity::class.java)
        intent.putExtra("phoneNumber", phoneNumber)
        intent.putExtra("isExistingCustomer", isExistingCustomer)
        // getParcelableExtra reads this key back, so the model travels as a Parcelable; a null
        // model is still put under the key.
        intent.putExtra("REGISTER_REQUEST_BUNDLE", registerPresentationModel)
        // With no register model this extra is null.
        intent.putExtra("socialNetwork", registerPresentationModel?.socialNetwork)
        UIUtility.startSubActivity(activity, intent)
    }

    override fun goToPreHome() {
        // When the pre-home flag is off, users go straight to EventHomeActivity instead.
        if (PreHomeSettingsInteractor.IS_PRE_HOME_ENABLED) {
            UIUtility.startActivity(activity, PreHomeActivity::class.java)
        } else {
            UIUtility.startActivity(activity, EventHomeActivity::class.java)
        }
    }

    override fun goToPreLogin() {
        UIUtility.startActivity(activity, PreLoginActivity::class.java)
    }

    override fun goBack() {
        // Finishing returns to whatever activity started this screen.
        activity.finish()
    }

    override fun getPhoneNumber(): String? {
        return activity.intent.getStringExtra("phoneNumber")
    }

    override fun isExistingCustomer(): Boolean {
        // A missing extra counts as a new customer.
        return activity.intent.getBooleanExtra("isExistingCustomer", false)
    }

    override fun isSilentLogin(): Boolean {
        // A missing extra counts as a normal, non-silent login.
        return activity.intent.getBooleanExtra("isSilentLogin", false)
    }

    override fun getRegisterPresentationModel(): RegisterPresentationModel? {
        return activity.intent.getParcelableExtra("REGISTER_REQUEST_BUNDLE")
    }

    override fun goToDeepLinkAction(action: Action) {
        val dispatcher = ActionDispatcherFactory.fromAction(action)
        // An action with no matching dispatcher still leaves the screen by going to pre-home.
        if (dispatcher == null) {
            goToPreHome()
        } else {
            dispatcher.performAction(action, activity)
        }
    }
}
