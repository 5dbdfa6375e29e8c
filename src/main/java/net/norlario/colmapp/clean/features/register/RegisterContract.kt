/*
 * Declares the three roles of the registration feature: a View the screen implements, a Presenter
 * bound to such a View, and a Router that carries out navigation. The View extends IView,
 * LoadingDialogable and MessageShowable and adds navigation and dialog callbacks. In
 * ContinueRegisterActivity, some of these forward to a RegisterRouter, and others have empty
 * bodies. The Presenter's operations take a RegisterPresentationModel, a phone number, or social
 * login data.
 */
package net.norlario.colmapp.clean.features.register

import com.google.android.gms.auth.api.signin.GoogleSignInResult

import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.features.base.LoadingDialogable
import net.norlario.colmapp.clean.features.base.MessageShowable
import net.norlario.colmapp.clean.usecases.actiondispatcher.Action
import net.norlario.colmapp.model.entities.Customer
import net.norlario.colmapp.utils.login.LoginHelper

interface RegisterContract {

    interface View: IView, LoadingDialogable,  MessageShowable{
        fun goSMSValidation(routeParams:RegisterPresentationModel)
        fun goToPreHome()
        fun goToAddressView()
        fun goToPhoneConfirmation(socialNetwork: LoginHelper.SocialNetwork?)
        fun goToSMSConfirmation(phoneNumber:String)
        fun showSocialRegisterDialogConfirmation(message:String,model:RegisterPresentationModel, socialNetwork: LoginHelper.SocialNetwork)
        fun goToPhoneConfirmationScreen(routeParams: RegisterPresentationModel)
        fun goToDeepLinkAction(action: Action)
    }

    /**
     * Bounded by View, so an implementation can reach the navigation and loading callbacks of
     * whatever view is attached.
     */
    interface Presenter<V : View> : IPresenter<V> {
        fun checkAgeAndContinue(registerInput: RegisterPresentationModel)
        fun validatePersonalIdAndPhoneNumber(registerInput: RegisterPresentationModel)
        /**
         * ContinueRegisterActivity calls this only after both password fields match, are not blank
         * and a connection is available, with the password already set on the model.
         */
        fun validatePhoneAndRegisterUser(registerInput: RegisterPresentationModel)
        fun continueToPhoneConfirmation(registerInput: RegisterPresentationModel)
        fun confirmPhone(registerInput: RegisterPresentationModel)
        fun validatePhone(phoneNumber:String)
        fun registerSocialUser(registerInput: RegisterPresentationModel)
        fun loginWithGoogle(googleResult: GoogleSignInResult?)
        fun loginWithSocialNetwork(socialNetwork: LoginHelper.SocialNetwork,customer: Customer)
        fun cancelLogin()

    }

    interface Router {
        fun goToLogin()
        fun goSMSValidation(routeParams:RegisterPresentationModel)
        fun goToPhoneConfirmation(routeParams:RegisterPresentationModel)
        fun goToPreHome()
        fun goBack()
        fun goToAddressView()
        fun goPhoneValidation()
        /**
         * Overloads the single-argument goToPhoneConfirmation, and either argument may be null.
         */
        fun goToPhoneConfirmation(socialNetwork: LoginHelper.SocialNetwork?,
                                  registerPresentationModel:RegisterPresentationModel?)
        /**
         * Besides the number and model, this takes a flag telling whether the customer already
         * exists.
         */
        fun goToSMSConfirmation(phoneNumber: String,
                                isExistingCustomer: Boolean,
                                registerPresentationModel:RegisterPresentationModel)
        fun goToSocialRegister(model: RegisterPresentationModel,
                               socialNetwork: LoginHelper.SocialNetwork)
        fun goToDeepLinkAction(action: Action)
    }
}
