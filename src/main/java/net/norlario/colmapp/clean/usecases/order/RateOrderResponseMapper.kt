/*
 * Turns a rate order HTTP response into a boolean output wrapped in a Single. A missing body or
 * missing data yields a failure with a fixed feedback error message.
 */
package net.norlario.colmapp.clean.usecases.order

import io.reactivex.Single
import io.reactivex.functions.Function

import retrofit2.Response

import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.RateOrderResponse

/**
 * Maps the rate order response to a boolean output; success only when the order was rated with code 200.
 */
private object RateOrderResponseMapper: Function<Response<BaseResponse<RateOrderResponse>>, Single<OrdersInteractor.BooleanOutput>> {

    @Throws(Exception::class)
    override fun apply(response: Response<BaseResponse<RateOrderResponse>>): Single<OrdersInteractor.BooleanOutput> {

        val output = OrdersInteractor.BooleanOutput()

        // Retrofit gives a null body for non-2xx responses, so those fall through to the run
        // block.
        response.body()?.let {
            if(it.data == null) {
                output.isSuccess = false
                output.message = "Error trying to send feedback"
            } else if(BaseResponse.CODE_200 == response.code() && it.data!!.isRated) {
                output.isSuccess = it.data!!.isRated
                output.message = it.message ?: ""
            }
        } ?: run {
            output.isSuccess = false
            output.message = "Error trying to send feedback"
        }

        return Single.just(output)
    }

}
