/*
 * Declares the benefit, benefit-order and raffle endpoints on a BaseService subclass. Most methods
 * return a Single of a Response wrapping BaseResponse. The store lookup by coordinates returns its
 * DTO without BaseResponse, and the orders list is an Observable.
 */
package net.norlario.colmapp.clean.data.source.remote

import io.reactivex.Observable
import io.reactivex.Single

import net.norlario.colmapp.model.dto.BaseRequest
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.BenefitOrderRequest
import net.norlario.colmapp.model.dto.BenefitOrderResponse
import net.norlario.colmapp.model.dto.BenefitResponse
import net.norlario.colmapp.model.dto.ColmadoBenefitResponse
import net.norlario.colmapp.model.dto.OrdersResponse
import net.norlario.colmapp.model.dto.RaffleOrdersResponse
import net.norlario.colmapp.model.dto.RafflePlayResponse
import net.norlario.colmapp.model.dto.RaffleResponse
import net.norlario.colmapp.model.dto.RaffleSingleResponse
import net.norlario.colmapp.model.entities.BenefitsProduct

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

class BenefitsService: BaseService() {

    /**
     * Retrofit api
     */
    val api: BenefitsApi
        get() = retrofit.create(BenefitsApi::class.java)

    interface BenefitsApi {
        @GET("benefits/categories")
        fun getAllCategories(): Single<Response<BaseResponse<BenefitResponse>>>

        // categoryID fills one path segment, and the response body is a list of products inside
        // BaseResponse.
        @GET("benefits/{categoryID}/products")
        fun getBenefitProducts(@Path("categoryID") categoryID: String): Single<Response<BaseResponse<List<BenefitsProduct>>>>

        @POST("benefits/order/create")
        fun addBenefitOrder(@Body benefitOrderRequest: BaseRequest<BenefitOrderRequest>): Single<Response<BaseResponse<BenefitOrderResponse>>>

        // As a Retrofit Observable this emits one Response per subscription and then completes.
        @GET("benefits/orders/all")
        fun getAll(): Observable<Response<BaseResponse<OrdersResponse>>>

        // The {longtitude} placeholder must match the @Path name exactly as it is spelled. The
        // Kotlin parameter name plays no part in building the URL.
        @GET("benefits/list-colmados/{latitude}/{longtitude}")
        fun getBenefitFromStore(
            @Path("latitude") latitude: String,
            @Path("longtitude") longitude: String
        ): Single<Response<ColmadoBenefitResponse>>

        @GET("benefits/raffles")
        fun getAllRaffles(): Single<Response<BaseResponse<RaffleResponse>>>

        @GET("benefits/raffle/{id}")
        fun getRaffle(@Path("id") id: String): Single<Response<BaseResponse<RaffleSingleResponse>>>

        @GET("benefits/raffle/{id}/available-orders")
        fun getAvailableOrders(@Path("id") id: String): Single<Response<BaseResponse<RaffleOrdersResponse>>>

        // The body is typed Any, so Jackson serializes whatever object the caller wraps according
        // to its runtime class.
        @POST("benefits/raffle/play")
        fun addRafflePlay(@Body raffleRequest: BaseRequest<Any>): Single<Response<BaseResponse<RafflePlayResponse>>>

    }

}
