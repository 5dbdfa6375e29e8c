/*
 * Declares the Retrofit endpoints for orders: creating, cancelling, listing, rating, changing
 * store, marking received or not received, and applying coupons and feedback. OrderApi only
 * describes the HTTP calls, and getApi turns it into a working client through the retrofit
 * instance inherited from BaseService. Almost every call returns a Retrofit Response wrapped in a
 * Single. A non-2xx status therefore arrives as a Response whose isSuccessful is false, not as an
 * Rx error, and callers must check it themselves.
 */
package net.norlario.colmapp.clean.data.source.remote

import io.reactivex.Observable
import io.reactivex.Single

import net.norlario.colmapp.model.dto.BaseRequest
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.CancelRateOrderResponse
import net.norlario.colmapp.model.dto.ChangeOrderResponse
import net.norlario.colmapp.model.dto.CouponRequest
import net.norlario.colmapp.model.dto.CreateOrderRequest
import net.norlario.colmapp.model.dto.CreateOrderResponse
import net.norlario.colmapp.model.dto.OrdersNotificationCountResponse
import net.norlario.colmapp.model.dto.OrdersResponse
import net.norlario.colmapp.model.dto.RateOrderResponse
import net.norlario.colmapp.model.dto.ValidateCouponResponse
import net.norlario.colmapp.model.dto.getOrderResponse
import net.norlario.colmapp.model.entities.CancelRateOrder
import net.norlario.colmapp.model.entities.Coupon
import net.norlario.colmapp.model.entities.FeedbackQuestion
import net.norlario.colmapp.model.entities.OrderStatusResponse
import net.norlario.colmapp.model.entities.RateOrder

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

class OrderService : BaseService() {

    interface OrderApi {
        @POST("order/create")
        fun add(
            @Body createOrderRequest: CreateOrderRequest
        ): Single<Response<BaseResponse<CreateOrderResponse>>>


        /**
         * Overload of add that also puts the card id in the path. Callers choose this one to
         * create an order against a stored card, and the plain overload otherwise.
         */
        @POST("order/create/cc/{cardId}")
        fun add(
            @Body createOrderRequest: CreateOrderRequest,
            @Path("cardId") cardId: Int
        ): Single<Response<BaseResponse<CreateOrderResponse>>>

        /**
         * The order id fills the {entityId} placeholder; Retrofit percent-encodes it, so a slash
         * in the id cannot add path segments.
         */
        @PUT("order/cancel/{entityId}")
        fun cancel(
            @Path("entityId") orderId: String
        ): Single<Response<BaseResponse<OrderStatusResponse>>>

        @GET("order/coupons")
        fun getAllCoupons(): Single<Response<BaseResponse<List<Coupon>>>>

        /**
         * Assigning a coupon returns the whole coupon list, not only the coupon just assigned, so
         * callers can replace their list with the result.
         */
        @POST("coupon/assign")
        fun assignCoupon(
            @Body couponRequest: CouponRequest
        ): Single<Response<BaseResponse<List<Coupon>>>>

        @POST("order/coupons/validate")
        fun validateCoupon(
            @Body couponRequest: CouponRequest
        ): Single<Response<BaseResponse<ValidateCouponResponse>>>

        @GET("order/list")
        fun getAll(): Single<Response<BaseResponse<OrdersResponse>>>

        /**
         * The paged listing returns an Observable, which emits the one response and completes;
         * quantity is the page size and page picks which slice.
         */
        @GET("order/list/{qty}/page/{page}")
        fun getAll(
            @Path("qty") quantity: Int,
            @Path("page") page: Int
        ): Observable<Response<BaseResponse<OrdersResponse>>>

        @POST("order/rate")
        fun rate(
            @Body rateOrderRequest: BaseRequest<RateOrder>
        ): Single<Response<BaseResponse<RateOrderResponse>>>

        /**
         * Uses POST on the same path that getAllFeedbackQuestions reads with GET; only the HTTP
         * method separates sending answers from fetching questions.
         */
        @POST("order/feedback/questions")
        fun sendCancelFeedBack(
            @Body rateOrderRequest: BaseRequest<CancelRateOrder>
        ): Single<Response<BaseResponse<CancelRateOrderResponse>>>

        /**
         * Both ids go into the path, so this PUT sends no body.
         */
        @PUT("order/{orderId}/change-colmado/{storeId}")
        fun changeStore(
            @Path("orderId") orderId: String,
            @Path("storeId") storeId: String
        ): Single<Response<BaseResponse<ChangeOrderResponse>>>

        @GET("order/{entityId}")
        fun get(
            @Path("entityId") orderId: String
        ): Single<Response<BaseResponse<getOrderResponse>>>

        @GET("order/feedback/questions")
        fun getAllFeedbackQuestions(): Single<Response<BaseResponse<List<FeedbackQuestion>>>>

        @GET("order/count/all")
        fun getNotificationCount(): Single<Response<BaseResponse<OrdersNotificationCountResponse>>>

        @PUT("order/not-received/{entityId}")
        fun notReceived(
            @Path("entityId") orderId: String
        ): Single<Response<BaseResponse<OrderStatusResponse>>>

        @PUT("order/received/{entityId}")
        fun receive(
            @Path("entityId") orderId: String
        ): Single<Response<BaseResponse<OrderStatusResponse>>>
    }

    /**
     * Retrofit.create builds a new proxy on each call, so callers that keep the returned OrderApi
     * avoid repeating that work.
     */
    fun getApi(): OrderApi {
        return retrofit.create(OrderApi::class.java)
    }
}
