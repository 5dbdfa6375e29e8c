/*
 * Declares one endpoint, served by a BaseService subclass, that lists the stores for an event near
 * a position.
 */
package net.norlario.colmapp.clean.data.source.remote

import io.reactivex.Single

import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.EventStoresResponse

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

class EventService: BaseService() {
    /**
     * Retrofit api
     */
    val api: EventApi
        get() = retrofit.create(EventApi::class.java)


    interface EventApi {
        // Longitude comes before latitude in this path, and isCheckin is written as true or false,
        // giving for example event/stores/fair/-69.9/18.4/true.
        @GET("event/stores/{eventName}/{longitude}/{latitude}/{isCheckin}")
        fun getStoresByEvent(
            @Path("eventName") eventName: String,
            @Path("longitude") longitude: String,
            @Path("latitude") latitude: String,
            @Path("isCheckin") isCheckin: Boolean
        ): Single<Response<BaseResponse<EventStoresResponse>>>
    }

}
