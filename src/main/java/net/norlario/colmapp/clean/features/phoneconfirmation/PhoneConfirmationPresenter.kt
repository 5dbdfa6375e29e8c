/*
 * Handles the phone-number step: it requests a validation code for the number, and for an already
 * verified number it also triggers a profile update before routing the view. While a request runs,
 * the view shows a loading dialog and the number field is locked; both are restored on success and
 * on error. A sent code leads to SMS confirmation. A verified number leads to a pending deep link
 * or pre-home when a token exists, and to pre-login otherwise. Any other failure shows a dialog,
 * and every subscription sits in one CompositeDisposable that cleanDisposables clears.
 */
package net.norlario.colmapp.clean.features.phoneconfirmation

import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.data.models.dialog.DialogMessage
import net.norlario.colmapp.clean.features.register.ValidationInteractor

class PhoneConfirmationPresenter : BasePresenter<PhoneConfirmationContract.View>(), PhoneConfirmationContract.Presenter<PhoneConfirmationContract.View> {

    private val phoneConfirmationInteractor = PhoneConfirmationInteractor()
    private val validationInteractor = ValidationInteractor()
    private val compositeDisposable = CompositeDisposable()

    /**
     * clear() disposes pending requests but keeps the container usable, so validatePhone can still
     * be called afterwards.
     */
    override fun cleanDisposables() {
        compositeDisposable.clear()
    }

    override fun validatePhone(phoneNumber: String) {
        getView()?.showLoadingDialog()
        getView()?.enablePhoneNumberField(false)
        // The chain is subscribed on the io scheduler and delivers onSuccess and onError on the
        // main thread, so the view calls below run on the UI thread.
        compositeDisposable.add(validationInteractor.sendPhoneValidationCode(phoneNumber)
            .flatMap { output ->
                validatePhoneSingleCall(output, phoneNumber)
            }
            .doOnError {
                // Errors from both the code request and the flatMap step are recorded here before
                // they reach onError.
                FirebaseCrashlytics.getInstance().recordException(it)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : DisposableSingleObserver<ValidationInteractor.Output>() {
                override fun onSuccess(output: ValidationInteractor.Output) {
                    getView()?.hideLoadingDialog()
                    getView()?.enablePhoneNumberField(true)
                    if (output.isSuccess) {
                        // When isSuccess is true but neither flag is set, nothing navigates; only
                        // the loading state is reset.
                        if (output.isPhoneCodeSent) {
                            // go to sms code confirmation
                            getView()?.goToSMSConfirmation(phoneNumber)
                        } else if (output.isVerifiedPhone) {
                            // phone already verified: continue depending on the session state
                            val isUserLoggedIn = validationInteractor.userHasToken()
                            // A stored token is taken to mean a logged-in session.
                            if (isUserLoggedIn) {
                                // pending deep link wins over the pre-home screen
                                val deepLink = phoneConfirmationInteractor.getDeepLinkAction()
                                if (deepLink == null) {
                                    getView()?.goToPreHome()
                                } else {
                                    getView()?.goToDeepLinkAction(deepLink)
                                }
                            } else {
                                getView()?.goToPreLogin()
                            }
                        }
                    } else {
                        // The returned message is shown even when it is empty.
                        getView()?.showDialogMessage(DialogMessage(output.message))
                    }
                }

                override fun onError(e: Throwable) {
                    getView()?.hideLoadingDialog()
                    getView()?.enablePhoneNumberField(true)
                    // Transport and other exceptions are turned into a dialog by the interactor
                    // instead of being shown raw.
                    getView()?.showDialogMessage(phoneConfirmationInteractor.getErrorMessageFromException(e))
                }

            }))
    }

    /**
     * Runs updateProfileCall only for a successful, verified result and then emits the same Output
     * object, so the observer branches on what the code request returned.
     */
    private fun validatePhoneSingleCall(
        output: ValidationInteractor.Output,
        phoneNumber: String
    ): Single<ValidationInteractor.Output> {
        if (output.isSuccess && output.isVerifiedPhone) {
            validationInteractor.updateProfileCall(phoneNumber, output)
        }
        return Single.just(output)
    }

    data class Output(
        var isSuccess: Boolean = false,
        var message: String = ""
    )
}
