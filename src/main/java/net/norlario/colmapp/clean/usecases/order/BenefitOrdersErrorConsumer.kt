package net.norlario.colmapp.clean.usecases.order

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.functions.Consumer

/**
 * Reports errors of the benefit orders stream to Crashlytics.
 */
private object BenefitOrdersErrorConsumer: Consumer<Throwable> {

    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        // Records the throwable as a non-fatal report; the error is not rethrown downstream.
        FirebaseCrashlytics.getInstance().recordException(throwable)
        return
    }
}
