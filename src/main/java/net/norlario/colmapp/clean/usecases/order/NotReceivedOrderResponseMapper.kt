/*
 * Turns a not received order HTTP response into a boolean output wrapped in a Single. Its message
 * comes from the body on success and from the parsed error body on failure.
 */
package net.norlario.colmapp.clean.usecases.order

import io.reactivex.Single
import io.reactivex.functions.Function

import retrofit2.Response

import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.entities.OrderStatusResponse
import net.norlario.colmapp.utils.Utility

/**
 * Maps the order status response to a boolean output with its message.
 */
private object NotReceivedOrderResponseMapper: Function<Response<BaseResponse<OrderStatusResponse>>, Single<OrdersInteractor.BooleanOutput>> {

    @Throws(Exception::class)
    override fun apply(response: Response<BaseResponse<OrderStatusResponse>>): Single<OrdersInteractor.BooleanOutput> {
        val output = OrdersInteractor.BooleanOutput(response.isSuccessful)
        if (response.isSuccessful) {
            // The HTTP status only seeds the flag; the final value is the data's success field, so
            // a 2xx response without data ends as false.
            output.isSuccess = response.body()?.data?.success ?: false
            output.message = response.body()?.message ?: ""
        } else {
            val errorModel = Utility.parseError(response.errorBody()?.string())
            // The flag stays false here because it was built from the failed status.
            output.message = errorModel.message
        }
        return Single.just(output)
    }

}
