/*
 * Declares one GET for the persistent message on a BaseService subclass. Its BaseResponse payload
 * type is Void, so no typed payload is read from the body.
 */
package net.norlario.colmapp.clean.data.source.remote

import io.reactivex.Single

import net.norlario.colmapp.model.dto.BaseResponse

import retrofit2.Response
import retrofit2.http.GET

class LabelMessageService: BaseService() {

    /**
     * Retrofit api
     */
    val api: LabelMessageApi
        get() = retrofit.create(LabelMessageService.LabelMessageApi::class.java)


    interface LabelMessageApi {
        @GET("persistent-message")
        fun getLabelMessage(): Single<Response<BaseResponse<Void>>>
    }
}
