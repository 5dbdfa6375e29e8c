/*
 * Builds the pre-home settings API once and hands its settings request back as an unsubscribed
 * RxJava Single wrapping the Retrofit Response, with no caching or transformation.
 */
package net.norlario.colmapp.clean.data.source.repositories

import io.reactivex.Single

import net.norlario.colmapp.clean.data.source.remote.PreHomeSettingsService
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.PreHomeSettingsResponse

import retrofit2.Response

object PreHomeSettingsRepository {

    private val prehomeSettingsApi: PreHomeSettingsService.PreHomeSettingsApi = PreHomeSettingsService().getApi()

    fun getPreHomeSettings(): Single<Response<BaseResponse<PreHomeSettingsResponse>>> {
        return prehomeSettingsApi.getSettings()
    }
}
