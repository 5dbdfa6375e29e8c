/*
 * Declares the roles of the phone-confirmation screen: the Router holds the launch data and
 * navigation targets, the View receives presenter callbacks for loading, field state and
 * navigation, and the Presenter exposes the validatePhone request.
 */
package net.norlario.colmapp.clean.features.phoneconfirmation

import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.features.base.LoadingDialogable
import net.norlario.colmapp.clean.features.base.MessageShowable
import net.norlario.colmapp.clean.features.register.RegisterPresentationModel
import net.norlario.colmapp.clean.usecases.actiondispatcher.Action

interface PhoneConfirmationContract {
    interface Router {
        /**
         * The activity passes the customer flag and the nullable register model it reads from this
         * same Router.
         */
        fun goToSMSConfirmation(phoneNumber: String, isExistingCustomer: Boolean, registerPresentationModel: RegisterPresentationModel?)
        fun goToPreLogin()
        fun goToPreHome()
        fun goToDeepLinkAction(action: Action)
        fun goBack()
        fun getRegisterPresentationModel(): RegisterPresentationModel?
        fun isExistingCustomer(): Boolean
        fun isSilentLogin(): Boolean
        /**
         * Nullable; the activity uses it to prefill the number field.
         */
        fun getPhoneNumber(): String?
    }

    interface View : IView, LoadingDialogable, MessageShowable {
        /**
         * Lets the presenter unlock the field the activity locks on click.
         */
        fun enablePhoneNumberField(isEnabled: Boolean)
        fun goToSMSConfirmation(phoneNumber: String)
        fun goToPreLogin()
        fun goToPreHome()
        fun goToDeepLinkAction(action: Action)
    }

    /**
     * The activity only calls validatePhone with digits, after a 10-digit check on the stripped input.
     */
    interface Presenter<V : View> : IPresenter<V> {
        fun validatePhone(phoneNumber: String)
    }
}
