/*
 * Maps the cancel-feedback response to a BooleanOutput whose success means the server reported the
 * order as rated.
 */
package net.norlario.colmapp.clean.usecases.order

import io.reactivex.Single
import io.reactivex.functions.Function
import net.norlario.colmapp.clean.usecases.order.OrdersInteractor.BooleanOutput
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.CancelRateOrderResponse
import retrofit2.Response

object SendCancelFeedBackMapper : Function<Response<BaseResponse<CancelRateOrderResponse>>, Single<BooleanOutput>> {
    override fun apply(response: Response<BaseResponse<CancelRateOrderResponse>>): Single<BooleanOutput> {

        val output = BooleanOutput()


        val body = response.body()
        if (body?.data != null) {
            // If data is present but the code is not 200 or isRated is false, the output keeps
            // whatever BooleanOutput() set and gets no message.
            if (BaseResponse.CODE_200 == response.code() && body.data!!.isRated) {
                output.isSuccess = body.data!!.isRated
                output.message = response.body()?.message ?: ""
            }
        } else {
            // Only a missing body or missing data sets this fixed error text.
            output.isSuccess = false
            output.message = "Error trying to send  cancel feedback"
        }

        return Single.just(output)
    }
}
