/*
 * Declares the three roles of the SMS code confirmation screen. The presenter takes confirm and
 * resend requests. The view shows progress and messages and moves to the next screen. The router
 * reads what the screen was launched with and starts other screens.
 */
package net.norlario.colmapp.clean.features.smscodeconfirmation

import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.features.base.LoadingDialogable
import net.norlario.colmapp.clean.features.base.MessageShowable
import net.norlario.colmapp.clean.features.register.RegisterPresentationModel
import net.norlario.colmapp.clean.usecases.actiondispatcher.Action

interface SMSCodeConfirmationContract {
    interface View : IView, LoadingDialogable, MessageShowable {
        fun goToContinueRegister(registerPresentationModel: RegisterPresentationModel)
        fun goToPreHome()
        fun goToDeepLinkAction(action: Action)
        fun goToAppEntryPoint()
        fun returnToShoppingCart()
        fun redirectToShoppingCart()
        fun resetResendTimer()
    }

    interface Presenter<V : View> : IPresenter<V> {
        fun confirmCode(code: String, phoneNumber: String)
        fun resendCode(phoneNumber: String)
        /**
         * This is the registration variant of confirmCode: the model it receives is of the same
         * type that the view's goToContinueRegister and the router's goToContinueRegister take.
         */
        fun confirmCodeAndGoToRegisterUser(code: String, phoneNumber: String, registerPresentationModel: RegisterPresentationModel)
    }

    interface Router {
        fun goBack()
        fun goToPreHome()
        fun goToDeepLinkAction(action: Action)
        fun goToAppEntryPoint()
        /**
         * Launch inputs can be missing, so the phone number and the register model are nullable.
         */
        fun getPhoneNumber(): String?
        fun getRegisterPresentationModel(): RegisterPresentationModel?
        fun isExistingCustomer(): Boolean
        fun goToContinueRegister(registerPresentationModel: RegisterPresentationModel)
    }
}
