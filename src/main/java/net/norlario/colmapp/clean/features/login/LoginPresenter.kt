/*
 * Drives email-and-password login for the login view. It shows a loading dialog and runs the
 * authentication call, then runs the startup load only if authentication succeeded. It routes the
 * view by the combined result. Work runs on the io scheduler and results arrive on the main
 * thread. Each subscription is held in one CompositeDisposable that cleanDisposables ends, so
 * login must not be started after that.
 */
package net.norlario.colmapp.clean.features.login

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.data.models.dialog.DialogMessage
import net.norlario.colmapp.clean.usecases.init.StartupInteractor
import net.norlario.colmapp.clean.usecases.user.AuthenticationInteractor
import net.norlario.colmapp.utils.LogEventUtility

class LoginPresenter(private val authenticationInteractor: AuthenticationInteractor = AuthenticationInteractor(),
                     private val initInteractor: StartupInteractor = StartupInteractor(),
                     private val loginInteractor: LoginInteractor = LoginInteractor()): BasePresenter<LoginContract.View>(),
        LoginContract.Presenter<LoginContract.View> {

    /**
     * Holds every login subscription so that a single dispose cancels any request still running.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun cleanDisposables() {
        // A disposed CompositeDisposable disposes anything added later at once, so a login started
        // after this would never deliver a result.
        compositeDisposable.dispose()
    }

    override fun login(email: String, password: String) {

        // Hidden again in both onSuccess and onError, so every finished call clears it.
        view?.showLoadingDialog()

        compositeDisposable.add(authenticationInteractor.getNormalLoginCall(email, password)
                .flatMap { authOutput ->
                    // After a successful login, the initial load result decides the final outcome
                    if (authOutput.isSuccess) {
                        // The startup load's success and message overwrite the authentication ones
                        // on the same Output, while the customer from authentication is kept. For
                        // example, a failed startup load turns a good login into a failure
                        // carrying the startup message.
                        initInteractor.initialLoadChain().flatMap { baseOutput ->
                            authOutput.isSuccess = baseOutput.isSuccess
                            authOutput.message = baseOutput.message
                            Single.just(authOutput)
                        }
                    } else {
                        Single.just(authOutput)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith (object : DisposableSingleObserver<AuthenticationInteractor.Output>() {
                    override fun onSuccess(output: AuthenticationInteractor.Output) {

                        view?.hideLoadingDialog()
                        if (output.isSuccess) {
                            // Even on success, an unverified phone sends the user to confirmation
                            // first, and the login is still recorded below.
                            if (!output.customer.hasVerifiedPhone) {
                                view?.goToPhoneConfirmationScreen()
                            } else {
                                // A pending deep link action takes priority over the pre-home
                                // screen.
                                val deepLinkAction = loginInteractor.getDeepLinkAction()
                                if (deepLinkAction != null)
                                    view?.goToDeepLinkAction(deepLinkAction)
                                else
                                    view?.goToPreHomeScreen()
                            }

                            loginInteractor.loginSuccess("Email")

                            LogEventUtility.logEvent("Logged In")
                        } else {
                            // This case neither signs out nor shows a message; it goes to phone
                            // confirmation instead.
                            if (output.shouldValidateNumber) {
                                view?.goToPhoneConfirmationScreen()
                            } else {
                                authenticationInteractor.signOut()
                                view?.showDialogMessage(DialogMessage(output.message))
                                loginInteractor.logLoginFailed(output.message)
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        // Falls back to an empty message when the interactor has none. Like the
                        // failure path above, an error signs out.
                        var message = authenticationInteractor.getErrorMessage() ?: ""
                        authenticationInteractor.signOut()
                        view?.hideLoadingDialog()
                        view?.showDialogMessage(DialogMessage(message))
                    }
                }))
    }

    override fun isNotificationTokenSaved(): Boolean {
        return authenticationInteractor.isNotificationTokenSaved()
    }
}
