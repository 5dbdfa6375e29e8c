package net.norlario.colmapp.clean.features.login

import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.features.base.LoadingDialogable
import net.norlario.colmapp.clean.features.base.MessageShowable
import net.norlario.colmapp.clean.usecases.actiondispatcher.Action
import net.norlario.colmapp.utils.login.LoginHelper

/**
 * Groups the presenter, view and router contracts for the login screen.
 */
interface LoginContract {

    /**
     * Bound to the login View type, so attach receives a view that can navigate and show loading.
     */
    interface Presenter<V: View> : IPresenter<V> {
        /**
         * Login into the app
         * @param email
         * @param password
         */
        fun login(email:String, password:String)

        /**
         * Check if the notification token is saved
         * @return true if saved, false otherwise
         */
        fun isNotificationTokenSaved() : Boolean

    }

    /**
     * Adds the loading dialog and message display to the base view through LoadingDialogable and
     * MessageShowable.
     */
    interface View : IView, LoadingDialogable, MessageShowable {

        /**
         * Go to pre-home screen
         */
        fun goToPreHomeScreen()

        /**
         * Go to phone confirmation screen
         */
        fun goToPhoneConfirmationScreen()

        /**
         * Go to forgot Password screen
         */
        fun goToForgotPasswordScreen()

        /**
         * Go to Deep Link action
         * @param action
         */
        fun goToDeepLinkAction(action: Action)

    }

    /**
     * Performs the navigation itself; LoginActivity's View methods hide the keyboard and delegate
     * here.
     */
    interface Router {

        /**
         * Go to pre-home screen
         */
        fun goToPreHomeScreen()

        /**
         * Go to phone number input
         * @param phone phone to verify
         * @param socialNetwork social network used, or null
         */
        fun goToPhoneConfirmationScreen(phone: String, socialNetwork: LoginHelper.SocialNetwork?)

        /**
         * Go to forgot Password screen
         * @param email
         */
        fun goToForgotPasswordScreen(email: String)

        /**
         * Go to Deep Link action
         * @param action
         */
        fun goToDeepLinkAction(action: Action)

    }

}
