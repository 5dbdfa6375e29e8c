/*
 * Fetches the notification count from the orders repository and wraps it in a mutable Output.
 * Errors are reported to Crashlytics without being swallowed.
 */
package net.norlario.colmapp.clean.features.main

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.Single

import net.norlario.colmapp.clean.base.BaseInteractor
import net.norlario.colmapp.clean.data.source.repositories.OrdersRepository

class MainInteractor: BaseInteractor() {

    data class Output(var isSuccess: Boolean,
                      var message: String,
                      var notificationCount: Int)

    private val ordersRepository = OrdersRepository

    fun loadNotificationCount(): Single<Output> {
        // doOnError only records the error, which still reaches the subscriber.
        return ordersRepository.getNotificationCount()
                .doOnError { error -> FirebaseCrashlytics.getInstance().recordException(error) }
                .flatMap { response ->
                    val output = Output(response.isSuccessful, response.message(), 0)

                    if (response.isSuccessful)
                        // The count stays 0 when the response failed or when any of body, data or
                        // total is null. For example, an unsuccessful response yields
                        // Output(false, message, 0).
                        output.notificationCount = response.body()?.data?.total ?: 0

                    return@flatMap Single.just(output)
                }
    }
}
