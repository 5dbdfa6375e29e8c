/*
 * Turns a store change HTTP response into an order output wrapped in a Single, with a success flag
 * that mirrors the HTTP status. A success carries the returned order, and a failure carries the
 * message parsed from the error body.
 */
package net.norlario.colmapp.clean.usecases.order

import io.reactivex.Single
import io.reactivex.functions.Function

import retrofit2.Response

import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.ChangeOrderResponse
import net.norlario.colmapp.utils.Utility

/**
 * Maps the change store response to an order output, taking the message from the error body on failure.
 */
private object ChangeStoreResponseMapper : Function<Response<BaseResponse<ChangeOrderResponse>>, Single<OrdersInteractor.OrderOutput>> {

    @Throws(Exception::class)
    override fun apply(response: Response<BaseResponse<ChangeOrderResponse>>): Single<OrdersInteractor.OrderOutput> {
        val output = OrdersInteractor.OrderOutput(response.isSuccessful)
        if (response.isSuccessful) {
            // The order stays null when the body or its data is missing, even though the output
            // reports success.
            output.order = response.body()?.data?.order
        } else {
            val errorModel = Utility.parseError(response.errorBody()?.string())
            output.message = errorModel.message
        }
        return Single.just(output)
    }

}
