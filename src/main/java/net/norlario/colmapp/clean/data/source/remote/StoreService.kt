/*
 * Declares the store (colmado) endpoints: stores for an order, stores near a location for
 * check-in, baseball or an event, stores that stock given products, baseball seats, the beer
 * holiday store list and survey, and suggesting a store. Coordinates are passed as strings in the
 * path, so callers format them before the call. Most calls return a Single of a Retrofit Response.
 * suggest returns BaseResponse directly, so HTTP errors fail its stream instead.
 */
package net.norlario.colmapp.clean.data.source.remote

import io.reactivex.Observable
import io.reactivex.Single

import net.norlario.colmapp.clean.data.models.baseball.dto.BaseballSeats
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.BeerHolidayStoresRequest
import net.norlario.colmapp.model.dto.BeerHolidayStoresResponse
import net.norlario.colmapp.model.dto.BeerHolidaySurveyRequest
import net.norlario.colmapp.model.dto.BeerHolidaySurveyResponse
import net.norlario.colmapp.model.dto.StoresByProductsRequest
import net.norlario.colmapp.model.dto.StoresByProductsResponse
import net.norlario.colmapp.model.dto.StoresCheckinResponse
import net.norlario.colmapp.model.dto.StoresForOrderResponse
import net.norlario.colmapp.model.dto.SuggestStoreRequest
import net.norlario.colmapp.model.dto.SuggestStoreResponse
import net.norlario.colmapp.model.entities.Colmado

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

class StoreService : BaseService() {

    interface StoreApi {
        @GET("colmado/order/{orderId}")
        fun getStores(
            @Path("orderId") orderId: String
        ): Single<Response<BaseResponse<StoresForOrderResponse>>>

        @GET("colmado/baseball/{latitude}/{longtitude}")
        fun getBaseballStoresByLocation(
            @Path("latitude") latitude: String,
            @Path("longtitude") longtitude: String
        ): Single<Response<BaseResponse<StoresCheckinResponse>>>

        @GET("colmado/checkin/{latitude}/{longtitude}")
        fun getStoresByLocation(
            @Path("latitude") latitude: String,
            @Path("longtitude") longtitude: String
        ): Single<Response<BaseResponse<StoresCheckinResponse>>>

        /**
         * The Kotlin parameter is named longtitude but binds to the {longitude} placeholder. The
         * Boolean is written into the path as its string form, true or false.
         */
        @GET("event/stores/{eventName}/{latitude}/{longitude}/{isCheckin}")
        fun getStoresByEvent(
            @Path("eventName") eventName: String,
            @Path("latitude") latitude: String,
            @Path("longitude") longtitude: String,
            @Path("isCheckin") isCheckin: Boolean
        ): Single<Response<BaseResponse<StoresCheckinResponse>>>

        /**
         * The product criteria go in a POST body rather than the path, unlike the location
         * lookups.
         */
        @POST("colmado/list/by-products")
        fun getStoresByProducts(
            @Body productRequest: StoresByProductsRequest
        ): Single<Response<BaseResponse<StoresByProductsResponse>>>

        /**
         * An Observable that emits the one store list and completes, keeping the Response wrapper.
         */
        @GET("colmado/event/list/{latitude}/{longtitude}")
        fun getStoreListByLocationGuessToken(
            @Path("latitude") latitude: String,
            @Path("longtitude") longtitude: String
        ): Observable<Response<BaseResponse<List<Colmado>>>>

        /**
         * Without the Response wrapper, a non-2xx reply errors this Single with an HttpException.
         */
        @POST("colmado/suggest")
        fun suggest(
            @Body productRequest: SuggestStoreRequest
        ): Single<BaseResponse<SuggestStoreResponse>>

        /**
         * Takes the store id returned by the location lookups to load that store's seats.
         */
        @GET("colmado/asientos/{storeId}")
        fun getBaseballSeatsByStoreId(
            @Path("storeId") storeId: String
        ): Single<Response<BaseResponse<List<BaseballSeats>>>>

        @POST("colmado/event/beer_holiday")
        fun getBeerHolidayStores(
            @Body beerHolidayStoreRequest: BeerHolidayStoresRequest
        ): Single<Response<BaseResponse<BeerHolidayStoresResponse>>>

        @POST("colmado/encuesta/beer_holiday")
        fun submitBeerHolidaySurvey(
            @Body beerHolidaySurveyRequest: BeerHolidaySurveyRequest
        ): Single<Response<BaseResponse<BeerHolidaySurveyResponse>>>

    }

    /**
     * Creates a fresh StoreApi proxy on every call.
     */
    fun getApi(): StoreApi {
        return retrofit.create(StoreApi::class.java)
    }
}
