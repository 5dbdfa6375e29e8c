/*
 * Wraps ValidationInteractor's request that sends a validation code to a phone number, recording
 * any error in Crashlytics and mapping a success into an Output holding a success flag and
 * message.
 */
package net.norlario.colmapp.clean.features.phoneconfirmation

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.Single

import net.norlario.colmapp.clean.base.BaseInteractor
import net.norlario.colmapp.clean.features.register.ValidationInteractor

class PhoneConfirmationInteractor : BaseInteractor() {

    data class Output(
        var isSuccess: Boolean = false,
        var message: String = ""
    )

    private val validationInteractor = ValidationInteractor()

    fun validatePhone(phoneNumber: String): Single<Output> {
        /**
         * doOnError only records the error, which still reaches the subscriber; flatMap runs only
         * on success.
         */
        return validationInteractor.sendPhoneValidationCode(phoneNumber)
            .doOnError { FirebaseCrashlytics.getInstance().recordException(it) }
            .flatMap {
                Single.just(Output(it.isSuccess, it.message))
            }
    }
}
