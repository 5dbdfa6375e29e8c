/*
 * Drives the pre-login screen: it runs email/password and social-network logins through
 * interactors and sends the view to one of several next screens. Those screens are phone
 * confirmation, a deep link, a social registration offer, an error dialog or the address screen.
 * Login work is subscribed on the io scheduler and its results are handled on the main thread. A
 * login that succeeds, with a verified phone and no pending deep link, starts a second chain that
 * stores the customer's addresses in AddressRepository and AddressUtility before navigating. Every
 * subscription goes into one CompositeDisposable that cleanDisposables clears, and each view call
 * uses a safe call, so a null view skips it.
 */
package net.norlario.colmapp.clean.features.prelogin

import com.google.android.gms.auth.api.signin.GoogleSignInResult

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.data.models.dialog.DialogMessage
import net.norlario.colmapp.clean.data.source.repositories.AddressRepository
import net.norlario.colmapp.clean.features.login.LoginInteractor
import net.norlario.colmapp.clean.features.register.RegisterPresentationModel
import net.norlario.colmapp.clean.usecases.init.StartupInteractor
import net.norlario.colmapp.clean.usecases.settings.InitLoadInteractor
import net.norlario.colmapp.clean.usecases.user.AuthenticationInteractor
import net.norlario.colmapp.clean.utils.AddressConverter
import net.norlario.colmapp.model.entities.Customer
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.address.AddressUtility
import net.norlario.colmapp.utils.login.LoginHelper

/**
 * Constructor parameters default to fresh instances, so a caller can supply its own interactors,
 * while preLoginInteractor and initLoadInteractor are always created here.
 */
class PreLoginPresenter(
    internal val authenticationInteractor: AuthenticationInteractor = AuthenticationInteractor(),
    private val initInteractor: StartupInteractor = StartupInteractor(),
    internal val loginInteractor: LoginInteractor = LoginInteractor()
) : BasePresenter<PreLoginContract.View>(), PreLoginContract.Presenter<PreLoginContract.View> {


    /**
     * Serves the social login, the deep-link lookup in that flow, error-message mapping in both
     * flows, and the walkthrough and update checks.
     */
    internal val preLoginInteractor = PreLoginInteractor()
    internal val initLoadInteractor = InitLoadInteractor()
    /**
     * Holds the outer login subscriptions and the nested address-load subscriptions, so
     * cleanDisposables cancels them all.
     */
    private val disposables = CompositeDisposable()

    /**
     * The outcome is chosen in this order: login success with an unverified phone, then a deep
     * link, then loading addresses. Otherwise it is a registration offer for a new user with a
     * valid token, phone validation, or an error dialog.
     */
    override fun loginWithSocialNetwork(
        socialNetwork: LoginHelper.SocialNetwork,
        customer: Customer
    ) {
        view?.showLoadingDialog()
        disposables.add(
            preLoginInteractor
                .loginWithSocialRegister(socialNetwork, customer)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : DisposableSingleObserver<AuthenticationInteractor.Output>() {
                    override fun onSuccess(output: AuthenticationInteractor.Output) {
                        // The dialog is hidden as soon as the login result arrives, so the nested
                        // address load below runs without it; its own hideLoadingDialog calls only
                        // repeat the hide.
                        view?.hideLoadingDialog()

                        if (output.isSuccess) {

                            // Phone verification is checked before deep links and addresses, so an
                            // unverified customer always goes to phone confirmation first.
                            if (!output.customer.hasVerifiedPhone) {
                                view?.goToPhoneConfirmation(socialNetwork)
                            } else {
                                // A pending deep link takes priority over the address screen, and
                                // the address load is then skipped entirely.
                                val deepLinkAction = preLoginInteractor.getDeepLinkAction()
                                if (deepLinkAction == null) {
                                    // This chain observes on the main thread, so its callbacks
                                    // can update the view.
                                    disposables.add(initLoadInteractor.getInitLoadAddress()
                                        .subscribeOn(Schedulers.io())
                                        .flatMap {
                                            // Addresses are stored only when the response reports
                                            // success and the body, data and address list are all
                                            // non-null; otherwise the stored addresses stay as
                                            // they were.
                                            if (it.isSuccessful) {
                                                it.body()?.data?.addresses?.also {
                                                    val data = AddressConverter.convertToAddress(it)
                                                    AddressRepository.addresses = data
                                                    AddressUtility.getInstance().setAddresses(data)
                                                }
                                            }
                                            // The output is built for failed responses too, so
                                            // success or failure reaches onSuccess below as a flag
                                            // rather than as an error.
                                            val output = InitLoadInteractor.Output().apply {
                                                isSuccess = it.isSuccessful
                                                message = it.message()
                                                shouldCallInitLoad = false
                                            }
                                            Single.just(output)
                                        }
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeWith(object : DisposableSingleObserver<InitLoadInteractor.Output>() {
                                            override fun onSuccess(t: InitLoadInteractor.Output) {
                                                // When isSuccess is false, neither branch runs, so
                                                // the view receives no navigation and no message
                                                // from this result.
                                                if (t.isSuccess) {
                                                    view?.hideLoadingDialog()
                                                    view?.goToAddressView()
                                                }
                                            }

                                            // Reached only by exceptions, such as a failed request
                                            // or a throw inside the flatMap, not by a response
                                            // whose isSuccessful is false.
                                            override fun onError(e: Throwable) {
                                                view?.hideLoadingDialog()
                                                view?.showDialogMessage(preLoginInteractor.getErrorMessageFromException(e))
                                            }

                                        }))
                                } else {
                                    view?.goToDeepLinkAction(deepLinkAction)
                                }

                            }

                        } else {
                            // A failed login for an unknown user with a valid social token becomes
                            // an offer to register; any other failure falls through to phone
                            // validation or an error dialog.
                            if (!output.userExists) {
                                if (output.isSocialTokenValid) {
                                    // The token and auth code are copied from the submitted
                                    // customer onto the returned customer, though the registration
                                    // model below is filled from the submitted customer.
                                    output.customer.socialNetworkToken = customer.socialNetworkToken
                                    output.customer.socialNetworkAuthCode =
                                        customer.socialNetworkAuthCode

                                    // Carries the name, email, token, server auth code and network
                                    // into the registration flow; registerWithSocialNetwork later
                                    // hands the same model to the view.
                                    val model = RegisterPresentationModel()
                                    model.firstName = customer.firstname
                                    model.lastName = customer.lastName
                                    model.email = customer.email
                                    model.socialNetworkToken = customer.socialNetworkToken
                                    model.customer = customer
                                    model.socialNetwork = socialNetwork
                                    model.socialNetworkServerAuthCode =
                                        customer.socialNetworkAuthCode
                                    view?.showSocialRegisterDialogConfirmation(output.message, model, socialNetwork)
                                } else {
                                    //contiene el mensaje de error
                                    if (output.shouldValidateNumber) {
                                        view?.goToPhoneConfirmation(socialNetwork)
                                    } else {
                                        view?.showDialogMessage(DialogMessage(output.message))
                                    }
                                }
                            } else {
                                //contiene el mensaje de error
                                if (output.shouldValidateNumber) {
                                    view?.goToPhoneConfirmation(socialNetwork)
                                } else {
                                    view?.showDialogMessage(DialogMessage(output.message))
                                }
                            }
                        }
                    }

                    // The loading dialog is hidden here as well as in onSuccess, so the dialog is
                    // closed whichever way the login ends.
                    override fun onError(e: Throwable) {
                        view?.hideLoadingDialog()
                        view?.showDialogMessage(preLoginInteractor.getErrorMessageFromException(e))
                    }
                })
        )
    }

    /**
     * Converts the Google result into a Customer and reuses the generic social flow, so Google
     * logins follow exactly the same routing.
     */
    override fun loginWithGoogle(googleResult: GoogleSignInResult) {
        val customer = LoginHelper.parseGoogleLoginResponse(googleResult)
        loginWithSocialNetwork(LoginHelper.SocialNetwork.GOOGLE, customer)
    }

    override fun register() {
        view?.goToRegister()
    }

    override fun registerWithSocialNetwork(
        model: RegisterPresentationModel,
        socialNetwork: LoginHelper.SocialNetwork
    ) {
        view?.goToSocialRegister(model, socialNetwork)
    }

    /**
     * Delegates to the interactor only; subscriptions already in the composite keep running until
     * cleanDisposables is called.
     */
    override fun cancelLogin() {
        preLoginInteractor.cancelLogin()
    }

    /**
     * The walkthrough is marked as seen before it is shown, so once shouldShowWalkthrough honours
     * that flag, it appears only once.
     */
    override fun showWalkthrough() {
        if (preLoginInteractor.shouldShowWalkthrough()) {
            preLoginInteractor.storeWalkthroughSaw()
            view?.showWalkthrough()
        }
    }

    /**
     * clear disposes every current subscription but, unlike dispose, leaves the composite usable,
     * so a later login can add new subscriptions.
     */
    override fun cleanDisposables() {
        disposables.clear()
    }

    override fun showUpdateAppScreen() {
        if (preLoginInteractor.shouldUpdateAp()) {
            view?.showUpdateApp()
        }
    }

    /**
     * Unlike the social flow, a successful authentication here first runs the startup load chain,
     * whose result replaces the login's success flag and message.
     */
    override fun login(email: String, password: String) {
        view?.showLoadingDialog()
        disposables.add(authenticationInteractor
            .getNormalLoginCall(email, password)
            .flatMap { authOutput ->
                if (authOutput.isSuccess) {
                    // For example, if authentication succeeds but the initial load reports failure
                    // with a message, authOutput becomes a failure carrying that message and lands
                    // in the else branch below, where the user is signed out unless number
                    // validation is requested.
                    return@flatMap initInteractor.initialLoadChain().flatMap {
                        authOutput.isSuccess = it.isSuccess
                        authOutput.message = it.message
                        Single.just(authOutput)
                    }
                }
                return@flatMap Single.just(authOutput)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : DisposableSingleObserver<AuthenticationInteractor.Output>() {
                override fun onSuccess(output: AuthenticationInteractor.Output) {
                    view?.hideLoadingDialog()
                    if (output.isSuccess) {
                        if (!output.customer.hasVerifiedPhone) {
                            view?.goToPhoneConfirmationScreen()
                        } else {
                            // This flow reads the deep link from loginInteractor, while the social
                            // flow reads it from preLoginInteractor.
                            val deepLinkAction = loginInteractor.getDeepLinkAction()
                            if (deepLinkAction != null) {
                                view?.goToDeepLinkAction(deepLinkAction)
                            } else {
                                disposables.add(initLoadInteractor.getInitLoadAddress()
                                    .subscribeOn(Schedulers.io())
                                    .flatMap {
                                        if (it.isSuccessful) {
                                            it.body()?.data?.addresses?.also {
                                                val data = AddressConverter.convertToAddress(it)
                                                AddressRepository.addresses = data
                                                AddressUtility.getInstance().setAddresses(data)
                                            }
                                        }
                                        val output = InitLoadInteractor.Output().apply {
                                            isSuccess = it.isSuccessful
                                            message = it.message()
                                            shouldCallInitLoad = false
                                        }
                                        Single.just(output)
                                    }
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeWith(object : DisposableSingleObserver<InitLoadInteractor.Output>() {
                                        override fun onSuccess(t: InitLoadInteractor.Output) {
                                            if (t.isSuccess) {
                                                view?.hideLoadingDialog()
                                                view?.goToAddressView()
                                            }
                                        }

                                        override fun onError(e: Throwable) {
                                            view?.hideLoadingDialog()
                                            view?.showDialogMessage(preLoginInteractor.getErrorMessageFromException(e))
                                        }

                                    }))
                            }
                        }


                        // Logged for every successful output, whichever branch was taken, and
                        // before the nested address load has finished.
                        LogEventUtility.logEvent("Logged In")
                    } else {
                        if (output.shouldValidateNumber) {
                            view?.goToPhoneConfirmationScreen()
                        } else {
                            // Signing out before showing the message means a failed login,
                            // including one caused by the startup load, leaves no signed-in
                            // session behind.
                            authenticationInteractor.signOut()
                            view?.showDialogMessage(DialogMessage(output.message))
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    // The exception itself is not used; the message comes from the authentication
                    // interactor, and an empty string is used when it returns null.
                    val errorMessage = authenticationInteractor.getErrorMessage() ?: ""
                    view?.hideLoadingDialog()
                    view?.showDialogMessage(DialogMessage(errorMessage))
                }
            }))
    }
}
