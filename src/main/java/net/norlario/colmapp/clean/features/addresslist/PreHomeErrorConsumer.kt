/*
 * Records errors from the pre-home settings chain in Crashlytics; as a doOnError consumer it
 * leaves the error to reach the observer.
 */
package net.norlario.colmapp.clean.features.addresslist

import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.functions.Consumer

internal object PreHomeErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(e)
    }
}
