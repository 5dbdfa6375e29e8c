/*
 * Records a failed cancel-feedback call in Crashlytics, and a null error makes the !! throw
 * instead.
 */
package net.norlario.colmapp.clean.usecases.order

import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.functions.Consumer

object SendCancelFeedBackErrorHandler : Consumer<Throwable> {
    override fun accept(error: Throwable?) {
        FirebaseCrashlytics.getInstance().recordException(error!!)
    }
}
