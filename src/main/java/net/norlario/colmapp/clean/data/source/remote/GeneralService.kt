/*
 * Declares the startup endpoints on a BaseService subclass: a cache-timestamp check, initial loads
 * with or without an event, pre-home data and settings. The guest variants add coordinates to the
 * path.
 */
package net.norlario.colmapp.clean.data.source.remote

import io.reactivex.Single

import net.norlario.colmapp.clean.data.models.general.LastRedisUpdateResponse
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.InitLoadResponse
import net.norlario.colmapp.model.dto.PreHomeResponse
import net.norlario.colmapp.model.dto.SettingResponse

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

class GeneralService: BaseService() {

    /**
     * Retrofit api
     */
    val api: GeneralApi
        get() = retrofit.create(GeneralApi::class.java)


    interface GeneralApi {
        @GET("redis-lastupdate")
        fun getLastRedisUpdate(): Single<Response<BaseResponse<LastRedisUpdateResponse>>>

        @GET("init")
        fun initLoad(): Single<Response<BaseResponse<InitLoadResponse>>>

        // Has the same response type as initLoad, with the event name as an extra path segment.
        @GET("init/{event}")
        fun initLoadByEvent(@Path("event") event: String): Single<Response<BaseResponse<InitLoadResponse>>>

        @GET("init/prehome")
        fun getPreHome(): Single<Response<BaseResponse<PreHomeResponse>>>

        // The path order here is latitude, then longitude, the reverse of EventService, so
        // arguments must follow the parameter order shown.
        @GET("init/{event}/{latitude}/{longitude}")
        fun initLoadGuessUser(
            @Path("event") event: String,
            @Path("latitude") latitude: String,
            @Path("longitude") longitude: String
        ): Single<Response<BaseResponse<InitLoadResponse>>>

        @GET("init/prehome/{latitude}/{longitude}")
        fun getPreHomeGuestUser(
            @Path("latitude") latitude: String,
            @Path("longitude") longitude: String
        ): Single<Response<BaseResponse<PreHomeResponse>>>


        // hashKey fills a single path segment, and the settings come back wrapped in BaseResponse.
        @GET("general/settings/{hashKey}")
        fun getSettings(@Path("hashKey") hashKey: String): Single<Response<BaseResponse<SettingResponse>>>
    }

}
