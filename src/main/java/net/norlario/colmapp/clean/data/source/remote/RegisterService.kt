/*
 * Declares the customer registration endpoints, plain and social, which post the same
 * BaseRequest<RegisterCustomerRequest> body to different paths. Both return the login-style
 * response inside a Single of a Retrofit Response.
 */
package net.norlario.colmapp.clean.data.source.remote

import io.reactivex.Single

import net.norlario.colmapp.model.dto.BaseRequest
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.LoginRegisterResponse
import net.norlario.colmapp.model.dto.RegisterCustomerRequest

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

class RegisterService : BaseService() {

    interface RegisterApi {
        @POST("register")
        fun register(
            @Body registerCustomerRequestBaseRequest: BaseRequest<RegisterCustomerRequest>
        ): Single<Response<BaseResponse<LoginRegisterResponse>>>

        /**
         * Takes the same body type as register; only the path differs, so the caller picks the
         * flow by which method it calls.
         */
        @POST("register/social")
        fun registerSocial(
            @Body registerCustomerRequestBaseRequest: BaseRequest<RegisterCustomerRequest>
        ): Single<Response<BaseResponse<LoginRegisterResponse>>>
    }

    fun getApi(): RegisterApi {
        return retrofit.create(RegisterApi::class.java)
    }
}
