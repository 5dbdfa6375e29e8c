/*
 * Presenter for an SMS code confirmation screen that confirms a code for an existing account,
 * confirms a code and then registers a new user, or resends the code. Each operation shows a
 * loading dialog and builds an RxJava Single chain that runs on the io scheduler and is observed
 * on the main thread. The chain then hides the dialog and sends the view to the entry point, a
 * deep link action, the shopping cart or an error dialog. Multi-step chains pass one
 * ValidationInteractor.Output through flatMap, and each later step overwrites its isSuccess and
 * message. A failed step is forwarded with Single.just, so the steps after it are skipped. All
 * subscriptions go into one shared CompositeDisposable that cleanDisposables clears.
 */
package net.norlario.colmapp.clean.features.smscodeconfirmation

import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.data.models.dialog.DialogMessage
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository
import net.norlario.colmapp.clean.features.register.RegisterInteractor
import net.norlario.colmapp.clean.features.register.RegisterPresentationModel
import net.norlario.colmapp.clean.features.register.ValidationInteractor
import net.norlario.colmapp.clean.usecases.address.AddressInteractor
import net.norlario.colmapp.clean.usecases.init.StartupInteractor
import net.norlario.colmapp.utils.LogEventUtility

class SMSCodeConfirmationPresenter(private val validationInteractor: ValidationInteractor = ValidationInteractor(),
                                   private val registerInteractor: RegisterInteractor = RegisterInteractor(),
                                   private val startupInteractor: StartupInteractor = StartupInteractor(),
                                   private val addressInteractor: AddressInteractor = AddressInteractor())
    : BasePresenter<SMSCodeConfirmationContract.View>(), SMSCodeConfirmationContract.Presenter<SMSCodeConfirmationContract.View> {

    /**
     * Collects every subscription this presenter creates so that they can be cancelled together;
     * clear() disposes them but leaves the container usable for later calls.
     */
    private val disposables = CompositeDisposable()

    override fun cleanDisposables() {
        // Disposing in-flight chains means their onSuccess/onError never run, so a loading dialog
        // shown by them is not hidden from here.
        disposables.clear()
    }

    /**
     * Confirms the code and, only if that succeeds, updates the profile; the final Output decides
     * between navigation and an error dialog.
     */
    override fun confirmCode(code: String, phoneNumber: String) {

        view?.showLoadingDialog()
        // doOnError sends errors from either network step to Crashlytics before onError handles
        // them; subscribeOn(io) keeps both calls off the main thread whatever its position in the
        // chain.
        val disposable =
                validationInteractor.confirmSMSCode(code, phoneNumber)
                        .flatMap { output ->
                            if ( output.isSuccess ) {
                                // Its result replaces the confirmation output, so a failed profile
                                // update reaches onSuccess with isSuccess false and its own
                                // message.
                                validationInteractor.updateProfileCall(phoneNumber, output)
                            }
                            else {
                                // A failed confirmation skips the profile update, and its message
                                // is shown by the else branch in onSuccess.
                                Single.just(output)
                            }
                        }
                        .doOnError { throwble -> FirebaseCrashlytics.getInstance().recordException(throwble) }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribeWith(object : DisposableSingleObserver<ValidationInteractor.Output>() {
                            override fun onSuccess(output: ValidationInteractor.Output) {
                                view?.hideLoadingDialog()

                                if (output.isSuccess) {

                                    // A successful chain is not enough to navigate: without a
                                    // stored token the user gets the existing-phone validation
                                    // error instead.
                                    if (validationInteractor.userHasToken()) {

                                        // A pending deep link action takes precedence; null falls
                                        // back to the app entry point.
                                        val deepLinkAction = registerInteractor.getDeepLinkAction()
                                        if ( deepLinkAction == null ) {
                                            view?.goToAppEntryPoint()
                                        }
                                        else {
                                            view?.goToDeepLinkAction(deepLinkAction)
                                        }
                                    }
                                    else {
                                        view?.showDialogMessage(DialogMessage(validationInteractor.getExistingPhoneValidationError()))
                                    }
                                }
                                else {
                                    view?.showDialogMessage(DialogMessage(output.message))
                                }
                            }

                            override fun onError(e: Throwable) {
                                view?.hideLoadingDialog()
                                // The interactor turns the exception into the DialogMessage shown.
                                view?.showDialogMessage(validationInteractor.getErrorMessageFromException(e))
                            }
                        })

        disposables.add(disposable)
    }

    /**
     * Chooses between two chains with isSocialNetworkRegister; both confirm the code first and
     * register only after a successful confirmation.
     */
    override fun confirmCodeAndGoToRegisterUser(code: String, phoneNumber: String, registerPresentationModel: RegisterPresentationModel) {

        // For users registering with a social network, the SMS code is confirmed first
        // and only after a successful confirmation the register user endpoint is called
        if (registerPresentationModel.isSocialNetworkRegister()) {
            view?.showLoadingDialog()

            val disposable =
                    validationInteractor.confirmSMSCode(code, phoneNumber)
                            .flatMap { output ->
                                if (output.isSuccess) {
                                    // The register output's success flag and message are copied
                                    // over.
                                    registerInteractor.registerUser(registerPresentationModel, true)
                                            .flatMap { registerOutput ->
                                                output.isSuccess = registerOutput.isSuccess
                                                // Mutates the confirmation output in place. For
                                                // example, confirmation true followed by
                                                // registration false with message "M" reaches
                                                // onSuccess as isSuccess false and message "M",
                                                // which is then shown in a dialog.
                                                output.message = registerOutput.message
                                                Single.just(output)
                                            }
                                }
                                else {
                                    Single.just(output)
                                }
                            }.flatMap { output ->
                                if (output.isSuccess) {
                                    // IMPORTANTE: si se redirige al carrito, no se debe llamar al initialLoadChain.
                                    // El método saveAddressAndGoToShoppingCart() redirecciona al carrito en ese caso.
                                    if (registerPresentationModel.shouldRedirectToShopingCart == false) {
                                        // Runs only after a successful registration when the user
                                        // is not being redirected to the cart; its success flag
                                        // and message overwrite the output again, so a failed load
                                        // shows its message even though registration succeeded.
                                        startupInteractor.initialLoadChain()
                                                .flatMap { initLoadOutput ->
                                                    output.isSuccess = initLoadOutput.isSuccess
                                                    output.message = initLoadOutput.message
                                                    Single.just(output)
                                                }
                                    }
                                    else {
                                        // When redirecting to the cart the initial load is skipped
                                        // and the registration result passes through unchanged.
                                        Single.just(output)
                                    }
                                }
                                else {
                                    Single.just(output)
                                }
                            }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribeWith(object : DisposableSingleObserver<ValidationInteractor.Output>() {
                                override fun onSuccess(output: ValidationInteractor.Output) {
                                    view?.hideLoadingDialog()

                                    if (output.isSuccess) {
                                        // A deep link action here bypasses the address save and
                                        // cart handling entirely.
                                        val deepLinkAction = validationInteractor.getDeepLinkAction()
                                        if (deepLinkAction == null) {
                                            // isFromShoppingCart must be non-null at this point;
                                            // the !! throws otherwise.
                                            saveAddressAndGoToShoppingCart(registerPresentationModel, registerPresentationModel.isFromShoppingCart!!)
                                        }
                                        else {
                                            view?.goToDeepLinkAction(deepLinkAction)
                                        }

                                        // The registration logging calls run synchronously after
                                        // the navigation call, on both the deep link path and the
                                        // address path.
                                        registerInteractor.logUserRegistration(registerPresentationModel)

                                        LogEventUtility.logUserRegistrationEvent(registerPresentationModel.email)

                                        // Requires the attached view to be an
                                        // SMSCodeConfirmationActivity; the cast throws if it is
                                        // another type or if no view is attached.
                                        val confirmSMSCodeActivity = this@SMSCodeConfirmationPresenter.view as SMSCodeConfirmationActivity
                                        LogEventUtility.logUserCompleteRegistration(registerPresentationModel, confirmSMSCodeActivity.applicationContext)
                                    }
                                    else {
                                        view?.showDialogMessage(DialogMessage(output.message))
                                    }
                                }

                                override fun onError(e: Throwable) {
                                    view?.hideLoadingDialog()
                                    // Errors from confirmation, registration or the initial load
                                    // all end here.
                                    view?.showDialogMessage(registerInteractor.getErrorMessageFromException(e))
                                }
                            })
            disposables.add(disposable)
        }
        else {

            this.view?.showLoadingDialog()

            // Stored on the model before the register call, so registration uses the number whose
            // code is being confirmed.
            registerPresentationModel.phoneNumber = phoneNumber

            val disposable =
                    // Confirms the SMS code sent to the cell phone number and then registers the user
                    validationInteractor.confirmSMSCode(code, phoneNumber)
                            .flatMap { output ->
                                if (output.isSuccess) {
                                    // The second argument is false here and true in the social
                                    // network branch.
                                    registerInteractor.registerUser(registerPresentationModel, false)
                                            .flatMap { registerOutput ->
                                                output.isSuccess = registerOutput.isSuccess
                                                output.message = registerOutput.message
                                                Single.just(output)
                                            }
                                }
                                else {
                                    Single.just(output)
                                }
                            }.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(object: DisposableSingleObserver<ValidationInteractor.Output>() {
                                override fun onSuccess(output: ValidationInteractor.Output) {
                                    view?.hideLoadingDialog()

                                    if (output.isSuccess) {

                                        // This branch has no deep link check, no initial load and
                                        // no logging; a successful registration always goes to the
                                        // address save.
                                        saveAddressAndGoToShoppingCart(registerPresentationModel, registerPresentationModel.isFromShoppingCart!!)
                                    }
                                    else {
                                        view?.showDialogMessage(DialogMessage(output.message))
                                    }
                                }

                                override fun onError(e: Throwable) {
                                    view?.hideLoadingDialog()
                                    view?.showDialogMessage(registerInteractor.getErrorMessageFromException(e))
                                }
                            })
            disposables.add(disposable)
        }
    }

    /**
     * Requests a new validation code; errors are recorded to Crashlytics before onError.
     */
    override fun resendCode(phoneNumber: String) {
        view?.showLoadingDialog()

        val disposable =
                validationInteractor.sendPhoneValidationCode(phoneNumber)
                        .doOnError { throwble -> FirebaseCrashlytics.getInstance().recordException(throwble) }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribeWith(object : DisposableSingleObserver<ValidationInteractor.Output>() {
                            override fun onSuccess(t: ValidationInteractor.Output) {
                                view?.hideLoadingDialog()
                                if (t.isSuccess) {
                                    // The resend timer restarts only after a successful send.
                                    view?.resetResendTimer()
                                }
                                else {
                                    // Failure and exception both show the same generic phone
                                    // validation error, not the message from the output.
                                    view?.showDialogMessage(DialogMessage(validationInteractor.getPhoneValidationError()))
                                }
                            }

                            override fun onError(e: Throwable) {
                                view?.hideLoadingDialog()
                                view?.showDialogMessage(DialogMessage(validationInteractor.getPhoneValidationError()))
                            }
                        })

        disposables.add(disposable)
    }

    /**
     * Final step after a successful registration: saves the registration address, if there is one,
     * and picks the last screen. It shows its own loading dialog because the caller has just
     * hidden the previous one.
     */
    private fun saveAddressAndGoToShoppingCart(registerPresentationModel: RegisterPresentationModel, isFromShoppingCart: Boolean) {
        view?.showLoadingDialog()

        // Backup of the cart products, restored before redirecting to the shopping cart
        val shoppingItems = if (registerPresentationModel.shouldRedirectToShopingCart == true) {
            // Taken before addAddress runs; it is null when no redirect is wanted, and the let
            // below then skips the restore.
            ShoppingCartRepository.getAllProducts()
        }
        else {
            null
        }

        val address = registerPresentationModel.address
        if (address != null) {
            // The event name passed to addAddress is null when there is no current event session.
            val eventSession = EventSessionRepository.eventSession
            // This chain has no subscribeOn, so it subscribes on the caller's thread, here the
            // main thread, unless addAddress sets its own scheduler.
            val disposable =
                    this.addressInteractor.addAddress(
                            address,
                            eventSession?.eventName,
                            true)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(object : DisposableSingleObserver<AddressInteractor.Output>() {

                                override fun onSuccess(output: AddressInteractor.Output) {
                                    view?.hideLoadingDialog()

                                    // Order of precedence: returning to the cart for users who
                                    // came from it, then the redirect flag, then the app entry
                                    // point.
                                    if (isFromShoppingCart) {
                                        view?.returnToShoppingCart()
                                    }
                                    else {
                                        if (registerPresentationModel.shouldRedirectToShopingCart == true) {
                                            shoppingItems?.let {
                                                // Restores the snapshot into the cart so the
                                                // products are present when the cart opens.
                                                ShoppingCartRepository.replaceProducts(it)
                                            }
                                            view?.redirectToShoppingCart()
                                        }
                                        else {
                                            view?.goToAppEntryPoint()
                                        }
                                    }
                                }

                                override fun onError(e: Throwable) {
                                    view?.hideLoadingDialog()
                                    // A failed address save shows no error and still sends the
                                    // user to the entry point.
                                    view?.goToAppEntryPoint()
                                }
                            })

            disposables.add(disposable)
        }
        else {
            view?.hideLoadingDialog()
            // Without an address nothing is saved, and the user goes to the entry point even when
            // isFromShoppingCart or the redirect flag is set.
            view?.goToAppEntryPoint()
        }
    }
}
