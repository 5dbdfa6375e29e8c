/*
 * Defines the splash screen's view, presenter and router roles: the presenter decides where launch
 * goes and calls a View method, which hands navigation to the Router.
 */
package net.norlario.colmapp.clean.features.splashscreen

import android.net.Uri
import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.usecases.actiondispatcher.Action

interface SplashScreenContract {

    interface View : IView {

        fun goToFirstScreen()

        fun goToAddressView()

        fun goToPreHome()

        fun goToDeepLinkAction(action: Action)

        fun showErrorMessageAndExit(throwable: Throwable)

    }

    interface Presenter<V : View> : IPresenter<V> {

        fun startLoginProcess()

    }

    /**
     * Each navigation method also takes elapsedTime, the splash timer's tick count; getUriData
     * exposes the launch URI for the activity's reset-host check.
     */
    interface Router {

        fun getUriData(): Uri?

        fun goToResetPassword(elapsedTime: Long)

        fun goToFirstScreen(elapsedTime: Long)

        fun goToAddressView(elapsedTime: Long)

        fun goToPreHome(elapsedTime: Long)

        fun goToDeepLinkAction(action: Action, elapsedTime: Long)
    }
}
