/*
 * Declares one GET that validates an email address, returning the result in a Single of a Retrofit
 * Response.
 */
package net.norlario.colmapp.clean.data.source.remote

import io.reactivex.Single

import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.ValidateIdentityDocumentResponse

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

class ValidationService : BaseService() {

    interface ValidationApi {
        /**
         * The email travels as a path segment and is percent-encoded by Retrofit.
         */
        @GET("validate/email/{email}")
        fun validateEmail(
            @Path("email") email: String
        ): Single<Response<BaseResponse<ValidateIdentityDocumentResponse>>>
    }

    fun getApi(): ValidationApi {
        return retrofit.create(ValidationApi::class.java)
    }
}
