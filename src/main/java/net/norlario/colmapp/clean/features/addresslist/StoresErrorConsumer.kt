/*
 * Records store lookup errors in Crashlytics; as a doOnError consumer it leaves the error to reach
 * onError.
 */
package net.norlario.colmapp.clean.features.addresslist

import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.functions.Consumer

internal object StoresErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(e)
    }
}
