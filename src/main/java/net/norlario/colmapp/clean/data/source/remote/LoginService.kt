/*
 * Declares the login endpoints on a BaseService subclass. All three POST a
 * BaseRequest<LoginRequest> and differ only in path, except that the guest login answers with its
 * own response type.
 */
package net.norlario.colmapp.clean.data.source.remote

import io.reactivex.Single

import net.norlario.colmapp.model.dto.BaseRequest
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.LoginGuestResponse
import net.norlario.colmapp.model.dto.LoginRegisterResponse
import net.norlario.colmapp.model.dto.LoginRequest

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

class LoginService: BaseService() {

    /**
     * Retrofit api
     */
    val api: LoginApi
        get() = retrofit.create(LoginService.LoginApi::class.java)


    interface LoginApi {
        // Login requests also pass through BaseServiceInterceptor, which adds the Authenticate
        // header with an empty value when no token is stored.
        @POST("login")
        fun login(@Body user: BaseRequest<LoginRequest>): Single<Response<BaseResponse<LoginRegisterResponse>>>

        @POST("login/social")
        fun loginWithSocial(@Body user: BaseRequest<LoginRequest>): Single<Response<BaseResponse<LoginRegisterResponse>>>

        @POST("login/guest")
        fun loginAsGuest(@Body user: BaseRequest<LoginRequest>): Single<Response<BaseResponse<LoginGuestResponse>>>
    }

}
