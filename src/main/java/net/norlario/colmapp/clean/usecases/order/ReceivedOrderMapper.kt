/*
 * Turns a Retrofit order-status response into a single NotificationInteractor.Output. On HTTP
 * success it takes the success flag and message from the body, and otherwise it takes the message
 * from the parsed error body.
 */
package net.norlario.colmapp.clean.usecases.order

import io.reactivex.Single
import io.reactivex.functions.Function
import net.norlario.colmapp.clean.features.notification.NotificationInteractor
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.entities.OrderStatusResponse
import net.norlario.colmapp.utils.Utility
import retrofit2.Response

object ReceivedOrderMapper : Function<Response<BaseResponse<OrderStatusResponse>>, Single<NotificationInteractor.Output>> {
    override fun apply(response: Response<BaseResponse<OrderStatusResponse>>): Single<NotificationInteractor.Output> {
        // The constructor receives the HTTP success flag, and the branch below fills in the
        // remaining fields.
        val output = NotificationInteractor.Output(response.isSuccessful)
        if (response.isSuccessful) {
            // A 2xx reply with no body or no data still counts as a failure, with an empty
            // message.
            output.isSuccess = response.body()?.data?.success ?: false
            output.message = response.body()?.message ?: ""
        } else
            output.message = Utility.parseError(response.errorBody()?.string()).message



        return Single.just(output)
    }
}
