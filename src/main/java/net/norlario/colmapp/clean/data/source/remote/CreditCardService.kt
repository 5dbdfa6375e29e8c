/*
 * Declares credit-card endpoints on a BaseService subclass. Card ids travel as Int path values and
 * are written into the URL as their decimal text. Every method except validation returns a Single
 * of the raw Response.
 */
package net.norlario.colmapp.clean.data.source.remote

import io.reactivex.Single

import net.norlario.colmapp.model.dto.ActivateCreditCardRequest
import net.norlario.colmapp.model.dto.ActivateCreditCardResponse
import net.norlario.colmapp.model.dto.BaseRequest
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.CreditCard
import net.norlario.colmapp.model.dto.PayOrderResponse
import net.norlario.colmapp.model.dto.RemoveCreditCardResponse
import net.norlario.colmapp.model.dto.SetDefaultCardResponse
import net.norlario.colmapp.model.dto.ValidateCardRequest
import net.norlario.colmapp.model.dto.ValidateCardResponse

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

class CreditCardService: BaseService() {

    /**
     * Retrofit api
     */
    val api: CreditCardApi
        get() = retrofit.create(CreditCardApi::class.java)

    interface CreditCardApi {
        @GET("customer/credit-card/list")
        fun getCustomerCreditCards(): Single<Response<BaseResponse<List<CreditCard>>>>

        // Both ids fill path segments, so order 55 paid with card 3 sends a PUT to
        // order/pay/55/with/3 with no body.
        @PUT("order/pay/{order_id}/with/{card_id}")
        fun repayOrder(@Path("order_id") order_Id: String, @Path("card_id") card_Id: Int): Single<Response<BaseResponse<PayOrderResponse>>>

        @PUT("customer/credit-card/activate")
        fun activate(@Body activateCreditCardRequest: ActivateCreditCardRequest): Single<Response<BaseResponse<ActivateCreditCardResponse>>>

        // This returns a plain Call, not a Single, so the caller must execute or enqueue it. The
        // io scheduler set in BaseService does not apply to it, and the caller receives the result
        // as the Call's Response.
        @POST("creditcard/validate")
        fun validate(@Body validateCardRequest: BaseRequest<ValidateCardRequest>): Call<BaseResponse<ValidateCardResponse>>

        @PUT("customer/credit-card/{card_id}/set-default")
        fun setAsDefault(@Path("card_id") card_id: Int): Single<Response<BaseResponse<SetDefaultCardResponse>>>

        @DELETE("customer/credit-card/remove-card/{card_id}")
        fun deleteCreditCard(@Path("card_id") card_id: Int): Single<Response<BaseResponse<RemoveCreditCardResponse>>>
    }

}
