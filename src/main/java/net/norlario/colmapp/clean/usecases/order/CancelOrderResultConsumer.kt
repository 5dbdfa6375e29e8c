/*
 * Passes a failed authentication result on to a shared notification output. When the incoming
 * output reports no success, its success flag and message are copied into the notification output
 * given to the constructor, so any holder of that object sees the failure.
 */
package net.norlario.colmapp.clean.usecases.order

import io.reactivex.Single
import io.reactivex.functions.Consumer

import net.norlario.colmapp.clean.features.notification.NotificationInteractor
import net.norlario.colmapp.clean.usecases.user.AuthenticationInteractor

/**
 * Copies a failed authentication result into the notification output.
 */
private class CancelOrderResultConsumer(private val output: NotificationInteractor.Output) : Consumer<AuthenticationInteractor.Output> {

    @Throws(Exception::class)
    override fun accept(authOutput: AuthenticationInteractor.Output) {
        // A successful authentication leaves the notification output untouched.
        if (authOutput.isSuccess == false) {
            output.isSuccess = authOutput.isSuccess
            output.message = authOutput.message
        }
        Single.just(output)
    }

}
