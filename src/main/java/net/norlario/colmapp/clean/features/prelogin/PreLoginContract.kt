/*
 * Sets out the three roles of the pre-login screen: the router for navigation, the view for UI and
 * navigation requests, and the presenter for login logic. The presenter is attached to a View and
 * calls the View's methods. The activity that implements View forwards most navigation calls to a
 * Router.
 */
package net.norlario.colmapp.clean.features.prelogin

import com.google.android.gms.auth.api.signin.GoogleSignInResult

import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.features.base.LoadingDialogable
import net.norlario.colmapp.clean.features.base.MessageShowable
import net.norlario.colmapp.clean.features.register.RegisterPresentationModel
import net.norlario.colmapp.clean.usecases.actiondispatcher.Action
import net.norlario.colmapp.model.entities.Customer
import net.norlario.colmapp.utils.login.LoginHelper

interface PreLoginContract {
    /**
     * Navigation targets only. Each method opens another screen or dialog and carries any data
     * that screen needs.
     */
    interface Router {
        fun goToLogin()
        fun goToRegister()
        fun goToSocialRegister(model: RegisterPresentationModel, socialNetwork: LoginHelper.SocialNetwork)
        fun goToPreHome()
        fun goToWalkthrough()
        fun goToUpdateAppDialog()
        fun goToForgotPasswordScreen(email: String)
        /**
         * A nullable network lets callers reach phone confirmation without a social provider.
         */
        fun goToPhoneConfirmation(socialNetwork: LoginHelper.SocialNetwork?)
        fun goToAddressView()
        fun goToDeepLinkAction(action: Action)
    }

    /**
     * Loading-dialog and message display come from the inherited LoadingDialogable and
     * MessageShowable interfaces, beyond the navigation methods listed here.
     */
    interface View: IView, LoadingDialogable, MessageShowable {
        fun goToLogin()
        fun goToRegister()
        fun goToSocialRegister(model: RegisterPresentationModel, socialNetwork: LoginHelper.SocialNetwork)
        fun goToPreHome()
        fun showWalkthrough()
        fun showSocialRegisterDialogConfirmation(message: String, model: RegisterPresentationModel, socialNetwork: LoginHelper.SocialNetwork)
        fun showUpdateApp()
        fun goToForgotPasswordScreen(email: String)
        fun goToPreHomeScreen()
        fun goToPhoneConfirmation(socialNetwork: LoginHelper.SocialNetwork?)
        fun goToPhoneConfirmationScreen()
        fun goToAddressView()
        fun goToDeepLinkAction(action: Action)
    }

    /**
     * Bound to a View type through IPresenter, so the presenter can call back into the screen it
     * is attached to.
     */
    interface Presenter<V: View>: IPresenter<V> {
        fun showWalkthrough()
        fun showUpdateAppScreen()
        fun login(email: String, password: String)
        fun register()
        fun loginWithSocialNetwork(socialNetwork: LoginHelper.SocialNetwork, customer: Customer)
        /**
         * Receives the Google sign-in result after the view has checked that it succeeded.
         */
        fun loginWithGoogle(googleResult: GoogleSignInResult)
        /**
         * Ends a login attempt on a failure, a cancelled social sign-in or a declined registration
         * prompt.
         */
        fun cancelLogin()
        fun registerWithSocialNetwork(model: RegisterPresentationModel, socialNetwork: LoginHelper.SocialNetwork)
    }
}
