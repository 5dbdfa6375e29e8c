/*
 * Drives the registration and social-login screens: most actions show a loading dialog, run an
 * RxJava Single chain from one of several interactors, then hide the dialog and either move the
 * view to the next screen or show a dialog message. Every subscription goes into the one
 * CompositeDisposable declared at the end of the class, and cleanDisposables clears it. Social
 * login either routes an existing user onward (phone confirmation, deep link, or address view
 * after caching addresses) or offers registration with prefilled data. Both registration paths
 * finish by running the startup initial-load chain, whose result then decides success.
 */
package net.norlario.colmapp.clean.features.register

import android.util.Log

import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import net.norlario.colmapp.clean.base.BaseOutput
import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.data.models.dialog.DialogMessage
import net.norlario.colmapp.clean.data.source.repositories.AddressRepository
import net.norlario.colmapp.clean.features.phoneconfirmation.PhoneConfirmationInteractor
import net.norlario.colmapp.clean.features.prelogin.PreLoginInteractor
import net.norlario.colmapp.clean.usecases.init.StartupInteractor
import net.norlario.colmapp.clean.usecases.settings.InitLoadInteractor
import net.norlario.colmapp.clean.usecases.user.AuthenticationInteractor
import net.norlario.colmapp.clean.utils.AddressConverter
import net.norlario.colmapp.model.entities.Customer
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.address.AddressUtility
import net.norlario.colmapp.utils.login.LoginHelper

/**
 * Each constructor interactor has a default instance, so callers may pass their own or rely on
 * newly created ones.
 */
class RegisterPresenter(
        private val registerInteractor: RegisterInteractor = RegisterInteractor(),
        private val validationInteractor: ValidationInteractor = ValidationInteractor(),
        private val startupInteractor: StartupInteractor = StartupInteractor()
) : BasePresenter<RegisterContract.View>(), RegisterContract.Presenter<RegisterContract.View> {
    /**
     * Runs the social login and routes by outcome. Success with an unverified phone goes to phone
     * confirmation. Success with a verified phone goes to the deep link, or to the address view
     * after loading addresses. Failure offers registration, phone validation or a message.
     */
    override fun loginWithSocialNetwork(socialNetwork: LoginHelper.SocialNetwork, customer: Customer) {

        this.view?.showLoadingDialog()
        // subscribeOn takes effect wherever it sits in the chain, so the work runs on the io
        // scheduler and only the observer callbacks move to the main thread.
        disposables.add(preLoginInteractor.loginWithSocialRegister(socialNetwork, customer)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : DisposableSingleObserver<AuthenticationInteractor.Output>() {
                    override fun onSuccess(output: AuthenticationInteractor.Output) {
                        view?.hideLoadingDialog()
                        if (output.isSuccess) {
                            if (!output.customer.hasVerifiedPhone) {
                                view?.goToPhoneConfirmation(socialNetwork)
                            } else {
                                // A pending deep link wins over the address flow, so addresses are
                                // only loaded when there is none.
                                val deepLinkAction = preLoginInteractor.getDeepLinkAction()
                                if (deepLinkAction == null) {
                                    // This nested subscription goes into the same container, so
                                    // cleanDisposables also cancels it if the address load is
                                    // still running.
                                    disposables.add(initLoadInteractor.getInitLoadAddress().subscribeOn(Schedulers.io())
                                            .flatMap { result ->
                                                if (result.isSuccessful) {
                                                    // Any null along body, data or addresses skips the
                                                    // cache update, but an output is still built from
                                                    // the HTTP result.
                                                    val addresses = result.body()?.data?.addresses
                                                    addresses?.let {
                                                        val customerAddress = AddressConverter.convertToAddress(it)
                                                        // The converted addresses are stored in both
                                                        // AddressRepository and the AddressUtility
                                                        // singleton, so readers of either see the same list.
                                                        AddressRepository.addresses = customerAddress
                                                        val addressUtility = AddressUtility.getInstance()
                                                        addressUtility.addresses = customerAddress
                                                    }
                                                }
                                                // The output mirrors the HTTP status: isSuccess
                                                // comes from isSuccessful and message from the
                                                // response status message.
                                                val output = InitLoadInteractor.Output()
                                                output.isSuccess = result.isSuccessful

                                                output.message = result.message()
                                                output.shouldCallInitLoad = false
                                                Single.just(output)
                                            }.observeOn(AndroidSchedulers.mainThread())
                                            .subscribeWith(object : DisposableSingleObserver<InitLoadInteractor.Output>() {
                                                override fun onSuccess(t: InitLoadInteractor.Output) {
                                                    // On a failed load nothing more happens here, so the
                                                    // user stays on the current screen.
                                                    if (t.isSuccess) {
                                                        view?.hideLoadingDialog()
                                                        view?.goToAddressView()
                                                    }
                                                }

                                                override fun onError(e: Throwable) {
                                                    // The loading dialog was already hidden in the outer
                                                    // onSuccess; hiding it again here has no further
                                                    // effect on the flow.
                                                    view?.hideLoadingDialog()
                                                }

                                            }))
                                } else {
                                    view?.goToDeepLinkAction(deepLinkAction)
                                }
                            }
                        } else {
                            // An unknown user with a still-valid social token is offered
                            // registration. The prefilled model carries the name, email, token,
                            // auth code, original customer and network, so the registration screen
                            // needs no second social sign-in.
                            if (!output.userExists && output.isSocialTokenValid) {
                                output.customer.socialNetworkToken = customer.socialNetworkToken
                                output.customer.socialNetworkAuthCode = customer.socialNetworkAuthCode
                                val presentationModel = RegisterPresentationModel()
                                presentationModel.firstName = customer.firstname
                                presentationModel.lastName = customer.lastName
                                presentationModel.email = customer.email
                                presentationModel.socialNetworkToken = customer.socialNetworkToken
                                presentationModel.customer = customer
                                presentationModel.socialNetwork = socialNetwork
                                presentationModel.socialNetworkServerAuthCode = customer.socialNetworkAuthCode
                                view?.showSocialRegisterDialogConfirmation(output.message, presentationModel, socialNetwork)
                            } else if (output.shouldValidateNumber) {
                                view?.goToPhoneConfirmation(socialNetwork)
                            } else {
                                view?.showDialogMessage(DialogMessage(output.message))

                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        view?.hideLoadingDialog()
                        // Exceptions are turned into a dialog message by preLoginInteractor, not
                        // by the registration interactor used elsewhere.
                        view?.showDialogMessage(preLoginInteractor.getErrorMessageFromException(e))
                    }
                }))
    }

    override fun loginWithGoogle(googleResult: GoogleSignInResult?) {
        // The Google result may be null; it is handed to LoginHelper as is, and the parsed
        // customer goes through the shared social flow tagged GOOGLE.
        val customerLogin = LoginHelper.parseGoogleLoginResponse(googleResult)
        loginWithSocialNetwork(LoginHelper.SocialNetwork.GOOGLE, customerLogin)
    }

    override fun cancelLogin() {
        preLoginInteractor.cancelLogin()
    }

    /**
     * Used as the log tag in the onError handlers of both registration flows.
     */
    private val TAG = RegisterPresenter::class.java.simpleName
    /**
     * These interactors are created with the presenter and, unlike the constructor ones, cannot be
     * passed in.
     */
    private val phoneConfirmationInteractor = PhoneConfirmationInteractor()
    private val preLoginInteractor = PreLoginInteractor()
    private val initLoadInteractor = InitLoadInteractor()

    /**
     * Only the email is checked here; a null email is sent as an empty string. The user moves on
     * only when the check both succeeds and validates, otherwise the output message is shown.
     */
    override fun checkAgeAndContinue(registerInput: RegisterPresentationModel) {
        this.view?.showLoadingDialog()
        disposables.add(validationInteractor.checkEmail(registerInput.email ?: "")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : DisposableSingleObserver<ValidationInteractor.Output>() {
                    override fun onSuccess(output: ValidationInteractor.Output) {
                        this@RegisterPresenter.view?.hideLoadingDialog()
                        if (output.isSuccess && output.isValidated) {
                            this@RegisterPresenter.view?.goToPhoneConfirmation(registerInput.socialNetwork)
                        } else {
                            this@RegisterPresenter.view?.showDialogMessage(DialogMessage(output.message))
                        }
                    }

                    override fun onError(e: Throwable) {
                        this@RegisterPresenter.view?.hideLoadingDialog()
                        this@RegisterPresenter.view?.showDialogMessage(registerInteractor.getErrorMessageFromException(e))
                    }

                }))
    }

    /**
     * Registers the user with true as the second argument, then, only if that succeeds, runs the
     * initial-load chain. Its isSuccess and message overwrite the registration output. Example:
     * registration succeeds but initial load fails, so isSuccess ends false and the load's message
     * is shown.
     */
    override fun registerSocialUser(registerInput: RegisterPresentationModel) {

        view?.showLoadingDialog()
        val disposable = registerInteractor.registerUser(registerInput, true)
                .flatMap { output ->
                    if (output.isSuccess) {
                        startupInteractor.initialLoadChain().flatMap { r ->
                            output.isSuccess = r.isSuccess
                            output.message = r.message
                            Single.just(output)
                        }
                    } else {
                        Single.just(output)
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<RegisterInteractor.Output>() {
                    override fun onSuccess(output: RegisterInteractor.Output) {
                        view?.hideLoadingDialog()
                        if (output.isSuccess) {
                            // The registration event is logged only when registration and initial
                            // load both succeed.
                            LogEventUtility.logUserRegistrationEvent(registerInput.email)
                            val deepLinkAction = registerInteractor.getDeepLinkAction()
                            if (deepLinkAction == null) {

                                view?.goToPreHome()
                            } else {
                                view?.goToDeepLinkAction(deepLinkAction)
                            }

                        } else {
                            view?.showDialogMessage(DialogMessage(output.message))
                        }
                    }

                    override fun onError(e: Throwable) {
                        // Errors are sent to Crashlytics and Logcat before the user sees a
                        // message, so unexpected registration failures are kept for diagnosis.
                        FirebaseCrashlytics.getInstance().recordException(e)
                        Log.e(TAG, e.message, e)
                        view?.hideLoadingDialog()
                        view?.showDialogMessage(registerInteractor.getErrorMessageFromException(e))
                    }
                })
        disposables.add(disposable)
    }

    override fun validatePhoneAndRegisterUser(registerInput: RegisterPresentationModel) {

        view?.showLoadingDialog()
        // The whole phone-check, register and initial-load sequence is built by registerChain;
        // this method only handles threading and routing.
        val disposable = registerChain(registerInput)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<BaseOutput>() {
                    override fun onSuccess(output: BaseOutput) {
                        view?.hideLoadingDialog()
                        if (output.isSuccess) {
                            val deepLinkAction = registerInteractor.getDeepLinkAction()
                            if (deepLinkAction == null) {
                                view?.goToPreHome()
                            } else {
                                view?.goToDeepLinkAction(deepLinkAction)
                            }
                        } else {
                            view?.showDialogMessage(DialogMessage(output.message))
                        }
                    }

                    override fun onError(e: Throwable) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                        Log.e(TAG, e.message, e)
                        view?.hideLoadingDialog()
                        view?.showDialogMessage(registerInteractor.getErrorMessageFromException(e))
                    }
                })
        disposables.add(disposable)

    }

    override fun continueToPhoneConfirmation(registerInput: RegisterPresentationModel) {
        view?.goToPhoneConfirmationScreen(registerInput)
    }

    /**
     * The chain runs phone check, then registration, then initial load. One mutable output is
     * shared across the steps. Example: phone valid, registration fails, so output carries the
     * registration failure and message. Phone invalid, so it carries false and
     * phoneNotValidMessage.
     */
    private fun registerChain(input: RegisterPresentationModel): Single<BaseOutput> {
        val output = BaseOutput(false, "")
        return validationInteractor.checkPhone(input.phoneNumber
                ?: "").flatMap {
            output.isSuccess = it
            if (it) {
                this@RegisterPresenter.registerInteractor.registerUser(input)
                        .flatMap { r ->
                            output.isSuccess = r.isSuccess
                            output.message = r.message
                            // isValidated is set once registration returns, whether or not it
                            // succeeded.
                            input.isValidated = true
                            if (output.isSuccess) {
                                // On success the customer from the server replaces the input's
                                // customer before the registration is logged and the log events
                                // are flushed.
                                input.customer = r.customer
                                this@RegisterPresenter.registerInteractor.logUserRegistration(input)
                                this@RegisterPresenter.registerInteractor.flushLogEvents()
                                // From here the initial-load result itself, not the shared output,
                                // is what reaches the subscriber. The inner flatMap passes it
                                // through unchanged.
                                startupInteractor.initialLoadChain().flatMap { Single.just(it) }
                            } else {
                                Single.just(output)
                            }
                        }
            } else {
                output.message = registerInteractor.phoneNotValidMessage()
                Single.just(output)
            }
        }
    }

    override fun confirmPhone(registerInput: RegisterPresentationModel) {
        this.view?.showLoadingDialog()
        // The Boolean from checkPhone is not read: any successful emission leads to the
        // confirmation screen, and an error only hides the dialog without a message.
        val disposable = validationInteractor.checkPhone(registerInput.phoneNumber ?: "").observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())

                .subscribeWith(object : DisposableSingleObserver<Boolean>() {
                    override fun onSuccess(output: Boolean) {
                        this@RegisterPresenter.view?.hideLoadingDialog()
                        this@RegisterPresenter.view?.goToPhoneConfirmationScreen(registerInput)
                    }

                    override fun onError(e: Throwable) {
                        this@RegisterPresenter.view?.hideLoadingDialog()
                    }

                })
        disposables.add(disposable)
    }

    /**
     * Only the phone number is used. When it is valid, an SMS code is requested and its result is
     * copied into output. When it is not, the untouched Output() is emitted, so its default fields
     * decide the routing.
     */
    override fun validatePersonalIdAndPhoneNumber(registerInput: RegisterPresentationModel) {
        val output = RegisterInteractor.Output()
        this.view?.showLoadingDialog()
        val phoneNumber = registerInput.phoneNumber
        val disposable = validationInteractor.checkPhone(phoneNumber ?: "")
                .flatMap {
                    if (it) {
                        this@RegisterPresenter.validationInteractor.sendPhoneValidationCode(registerInput.phoneNumber
                                ?: "").flatMap { r ->
                            output.isSuccess = r.isSuccess
                            output.message = r.message
                            Single.just(output)
                        }
                    } else {
                        // No message is set on this branch, so the dialog shown afterwards carries
                        // whatever message Output() starts with.
                        Single.just(output)
                    }
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : DisposableSingleObserver<RegisterInteractor.Output>() {
                    override fun onSuccess(output: RegisterInteractor.Output) {
                        this@RegisterPresenter.view?.hideLoadingDialog()
                        if (output.isSuccess) {
                            this@RegisterPresenter.view?.goSMSValidation(registerInput)
                        } else {
                            this@RegisterPresenter.view?.showDialogMessage(DialogMessage(output.message))
                        }
                    }

                    override fun onError(e: Throwable) {
                        this@RegisterPresenter.view?.hideLoadingDialog()
                        this@RegisterPresenter.view?.showDialogMessage(registerInteractor.getErrorMessageFromException(e))
                    }

                })
        disposables.add(disposable)
    }

    override fun cleanDisposables() {
        // clear() disposes every current subscription but keeps the container usable, so later
        // actions can still add new ones.
        disposables.clear()
    }

    /**
     * Sends a validation code and, if the phone turns out to be verified already, updates the
     * profile before routing. doOnError sends the failure to Crashlytics before the observer turns
     * it into a dialog.
     */
    override fun validatePhone(phoneNumber: String) {
        this.view?.showLoadingDialog()
        disposables.add(validationInteractor.sendPhoneValidationCode(phoneNumber)
                .flatMap { validatorOutput ->
                    validatePhoneSingleCall(validatorOutput, phoneNumber)
                }.doOnError { t -> FirebaseCrashlytics.getInstance().recordException(t) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : DisposableSingleObserver<ValidationInteractor.Output>() {
                    override fun onSuccess(output: ValidationInteractor.Output) {
                        this@RegisterPresenter.view?.hideLoadingDialog()
                        if (output.isSuccess) {
                            // A sent code goes to SMS confirmation. Otherwise a verified phone
                            // with a stored token skips confirmation and goes to the deep link or
                            // pre-home. A success that matches neither case only hides the dialog.
                            if (output.isPhoneCodeSent) {
                                this@RegisterPresenter.view?.goToSMSConfirmation(phoneNumber)
                            } else if (output.isVerifiedPhone && validationInteractor.userHasToken()) {
                                val deepLinkAction = phoneConfirmationInteractor.getDeepLinkAction()
                                if (deepLinkAction == null) {
                                    this@RegisterPresenter.view?.goToPreHome()
                                } else {
                                    this@RegisterPresenter.view?.goToDeepLinkAction(deepLinkAction)
                                }

                            }
                        } else {
                            this@RegisterPresenter.view?.showDialogMessage(DialogMessage(output.message))
                        }

                    }

                    override fun onError(e: Throwable) {
                        this@RegisterPresenter.view?.hideLoadingDialog()
                        this@RegisterPresenter.view?.showDialogMessage(phoneConfirmationInteractor.getErrorMessageFromException(e))
                    }

                }))
    }

    /**
     * Runs inside the flatMap on the io scheduler. The profile update is started only for a
     * successful, already-verified result, and the same output object is returned in every case.
     */
    private fun validatePhoneSingleCall(output: ValidationInteractor.Output, phoneNumber: String): Single<ValidationInteractor.Output> {

        if (output.isSuccess && output.isVerifiedPhone) {
            validationInteractor.updateProfileCall(phoneNumber, output)

        }
        return Single.just(output)
    }

    /**
     * One container for all subscriptions of this presenter, including the nested address load
     * started from the social-login callback.
     */
    private val disposables = CompositeDisposable()

}
