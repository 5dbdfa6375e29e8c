/*
 * Declares the single GET that loads pre-home settings, exposed as a Single of a Retrofit Response
 * that callers must check for success.
 */
package net.norlario.colmapp.clean.data.source.remote

import io.reactivex.Single

import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.PreHomeSettingsResponse

import retrofit2.Response
import retrofit2.http.GET

class PreHomeSettingsService : BaseService() {

    interface PreHomeSettingsApi {
        @GET("init/prehome/validated")
        fun getSettings(
        ): Single<Response<BaseResponse<PreHomeSettingsResponse>>>
    }

    fun getApi(): PreHomeSettingsApi {
        return retrofit.create(PreHomeSettingsApi::class.java)
    }
}
