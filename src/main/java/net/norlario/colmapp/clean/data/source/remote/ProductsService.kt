/*
 * Declares the product endpoints: listing products in a store, loading product details either for
 * all products or for one event, loading event banners, and suggesting a product. getAllInStore
 * and suggest return BaseResponse directly, without the Response wrapper. For those two, a non-2xx
 * status makes the stream fail with an HttpException. The other calls deliver it as an
 * unsuccessful Response.
 */
package net.norlario.colmapp.clean.data.source.remote

import io.reactivex.Observable
import io.reactivex.Single

import net.norlario.colmapp.model.dto.BannersResponse
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.ProductsListResponse
import net.norlario.colmapp.model.dto.SuggestProductRequest

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

class ProductsService : BaseService() {

    interface ProductsApi {
        @GET("products/in-colmado/{storeId}")
        fun getAllInStore(
            @Path("storeId") storeId: String
        ): Observable<BaseResponse<ProductsListResponse>>

        /**
         * Two overloads share the name getProductsDetailsInStore, and the one with eventName
         * switches to the event path.
         */
        @GET("products/detail/in-colmado/{storeId}")
        fun getProductsDetailsInStore(
            @Path("storeId") storeId: String
        ): Single<Response<BaseResponse<ProductsListResponse>>>

        @GET("event/products/{eventName}/{storeId}")
        fun getProductsDetailsInStore(
            @Path("storeId") storeId: String,
            @Path("eventName") eventName: String
        ): Single<Response<BaseResponse<ProductsListResponse>>>

        @GET("banners/{event}")
        fun getBannersForEvent(
            @Path("event") event: String
        ): Single<Response<BaseResponse<BannersResponse>>>

        /**
         * Uses Any as the payload type, so callers get an untyped result and mostly need to know
         * whether the call succeeded.
         */
        @POST("products/suggest")
        fun suggest(
            @Body productRequest: SuggestProductRequest
        ): Observable<BaseResponse<Any>>
    }

    fun getApi(): ProductsApi {
        return retrofit.create(ProductsApi::class.java)
    }
}
