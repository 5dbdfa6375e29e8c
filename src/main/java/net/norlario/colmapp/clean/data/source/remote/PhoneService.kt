/*
 * Declares the phone verification endpoints: fetching area codes, asking the server to send an SMS
 * code, and checking that code. The request bodies are wrapped in BaseRequest, and each result
 * comes back as a Retrofit Response inside a Single, so callers read HTTP failures from the
 * Response.
 */
package net.norlario.colmapp.clean.data.source.remote

import io.reactivex.Single

import net.norlario.colmapp.model.dto.BaseRequest
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.PhoneAreaCodesResponse
import net.norlario.colmapp.model.dto.ValidatePhoneCodeRequest
import net.norlario.colmapp.model.dto.ValidatePhoneCodeResponse
import net.norlario.colmapp.model.dto.ValidatePhoneRequest
import net.norlario.colmapp.model.dto.ValidatePhoneResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

class PhoneService : BaseService() {

    interface PhoneApi {
        @GET("areacodes")
        fun phoneAreaCodes(

        ): Single<Response<BaseResponse<PhoneAreaCodesResponse>>>

        /**
         * Checks a code the user typed; it is meant to follow validatePhone, which triggers the
         * SMS.
         */
        @POST("phone/code")
        fun validateCode(
            @Body validatePhoneRequest: BaseRequest<ValidatePhoneCodeRequest>
        ): Single<Response<BaseResponse<ValidatePhoneCodeResponse>>>

        @POST("phone/send-code-sms")
        fun validatePhone(
            @Body validatePhoneRequest: BaseRequest<ValidatePhoneRequest>
        ): Single<Response<BaseResponse<ValidatePhoneResponse>>>
    }

    /**
     * Builds a PhoneApi proxy from the inherited retrofit instance on every call.
     */
    fun getApi(): PhoneApi {
        return retrofit.create(PhoneApi::class.java)
    }
}
