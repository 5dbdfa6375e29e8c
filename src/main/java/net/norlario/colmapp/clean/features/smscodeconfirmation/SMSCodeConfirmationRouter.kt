/*
 * Performs SMS code confirmation navigation for its activity and reads the inputs that activity
 * was launched with. The getters read extras from the activity's current intent. The go methods
 * start other screens or finish the activity. Continuing registration forwards the register model,
 * plus the login customer when the launch flagged isNewFromLogin. Deep links are handed to a
 * dispatcher chosen for the action.
 */
package net.norlario.colmapp.clean.features.smscodeconfirmation

import android.content.Intent

import net.norlario.colmapp.clean.features.prehome.PreHomeActivity
import net.norlario.colmapp.clean.features.register.ContinueRegisterActivity
import net.norlario.colmapp.clean.features.register.RegisterPresentationModel
import net.norlario.colmapp.clean.features.splashscreen.SplashScreenActivity
import net.norlario.colmapp.clean.usecases.actiondispatcher.Action
import net.norlario.colmapp.clean.usecases.actiondispatcher.ActionDispatcherFactory
import net.norlario.colmapp.model.entities.Customer
import net.norlario.colmapp.utils.UIUtility

class SMSCodeConfirmationRouter(val activity: SMSCodeConfirmationActivity) : SMSCodeConfirmationContract.Router {
    override fun goToPreHome() {
        UIUtility.startActivity(activity, PreHomeActivity::class.java)
    }

    /**
     * A missing phoneNumber extra yields null. A missing isExistingCustomer extra yields false,
     * the default passed to getBooleanExtra.
     */
    override fun getPhoneNumber(): String? {
        return activity.intent.getStringExtra("phoneNumber")
    }

    override fun isExistingCustomer(): Boolean {
        return activity.intent.getBooleanExtra("isExistingCustomer", false)
    }

    /**
     * Reads the same REGISTER_REQUEST_BUNDLE key that goToContinueRegister writes, so the model
     * reaches ContinueRegisterActivity under one name.
     */
    override fun getRegisterPresentationModel(): RegisterPresentationModel? = activity.intent.getParcelableExtra("REGISTER_REQUEST_BUNDLE")

    override fun goBack() {
        activity.finish()
    }

    override fun goToContinueRegister(registerPresentationModel: RegisterPresentationModel) {
        val intent = Intent(activity, ContinueRegisterActivity::class.java)
        intent.putExtra("REGISTER_REQUEST_BUNDLE", registerPresentationModel)

        val isNewFromLogin = activity.intent.getBooleanExtra("isNewFromLogin", false)
        // Only when this screen was launched with isNewFromLogin set are the flag, the customer
        // and the model's social network copied onto the next intent. Otherwise only the register
        // model is passed.
        if (isNewFromLogin) {
            val customer = activity.intent.getParcelableExtra("customer") as Customer
            val socialNetwork = registerPresentationModel.socialNetwork

            intent.putExtra("isNewFromLogin", true)
            intent.putExtra("customer", customer as android.os.Parcelable)
            intent.putExtra("socialNetwork", socialNetwork)
        }

        UIUtility.startActivity(activity, intent)
    }

    override fun goToDeepLinkAction(action: Action) {
        val actionDispatcher = ActionDispatcherFactory.fromAction(action)

        // If no dispatcher handles the action, the user lands on pre-home instead.
        if (actionDispatcher == null) {
            goToPreHome()
        } else {
            actionDispatcher.performAction(action, activity)
        }
    }

    override fun goToAppEntryPoint() {
        UIUtility.startActivity(activity, SplashScreenActivity::class.java)
    }
}
