/*
 * Turns a get order HTTP response into an order output wrapped in a Single. The output starts with
 * the HTTP success flag, the status message and an empty Order, then takes the body's order on
 * success or the parsed error message on failure.
 */
package net.norlario.colmapp.clean.usecases.order

import io.reactivex.Single
import io.reactivex.functions.Function

import retrofit2.Response

import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.getOrderResponse
import net.norlario.colmapp.model.entities.Order
import net.norlario.colmapp.utils.Utility

/**
 * Maps the get order response to an order output; a successful response must contain an order.
 */
private object GetOrderResponseMapper : Function<Response<BaseResponse<getOrderResponse>>, Single<OrdersInteractor.OrderOutput>> {

    @Throws(Exception::class)
    override fun apply(response: Response<BaseResponse<getOrderResponse>>): Single<OrdersInteractor.OrderOutput> {
        val output = OrdersInteractor.OrderOutput(response.isSuccessful, response.message(), Order())
        if (response.isSuccessful) {
            // The cast throws when the body, its data or the order is null, so such a response
            // fails the stream instead of yielding the empty Order.
            output.order = response.body()?.data?.order as Order
        } else {
            val errorModel = Utility.parseError(response.errorBody()?.string())
            output.message = errorModel.message
        }
        return Single.just(output)
    }

}
