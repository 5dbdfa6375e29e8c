/*
 * Declares the app's REST endpoints as a Retrofit interface: Retrofit builds the implementation,
 * resolves each annotation's relative path against its base URL, and fills the {placeholders} from
 * @Path arguments. Request bodies marked @Body are serialized by the Retrofit instance's
 * converter, and each reply is parsed into a BaseResponse wrapper around the typed payload. A
 * method only builds a Call, and nothing is sent until the caller runs execute() or enqueue(). A
 * Call can run once, so a retry needs clone(). Most bodies are wrapped in BaseRequest, while a few
 * endpoints take a bare request or entity.
 */
package net.norlario.colmapp.service;

import java.util.List;

import net.norlario.colmapp.model.dto.BaseRequest;
import net.norlario.colmapp.model.dto.BaseResponse;
import net.norlario.colmapp.model.dto.BenefitResponse;
import net.norlario.colmapp.model.dto.CancelOrderResponse;
import net.norlario.colmapp.model.dto.CancelRateOrderResponse;
import net.norlario.colmapp.model.dto.ChangeOrderResponse;
import net.norlario.colmapp.model.dto.CreateOrderRequest;
import net.norlario.colmapp.model.dto.CreateOrderResponse;
import net.norlario.colmapp.model.dto.ForgotPasswordResponse;
import net.norlario.colmapp.model.dto.InitLoadResponse;
import net.norlario.colmapp.model.dto.InviteFriendsRequest;
import net.norlario.colmapp.model.dto.InviteFriendsResponse;
import net.norlario.colmapp.model.dto.LoginGuestResponse;
import net.norlario.colmapp.model.dto.LoginRegisterResponse;
import net.norlario.colmapp.model.dto.LoginRequest;
import net.norlario.colmapp.model.dto.OrdersResponse;
import net.norlario.colmapp.model.dto.PreHomeResponse;
import net.norlario.colmapp.model.dto.ProductsListResponse;
import net.norlario.colmapp.model.dto.RaffleOrdersResponse;
import net.norlario.colmapp.model.dto.RafflePlayResponse;
import net.norlario.colmapp.model.dto.RaffleResponse;
import net.norlario.colmapp.model.dto.RaffleSingleResponse;
import net.norlario.colmapp.model.dto.RateOrderResponse;
import net.norlario.colmapp.model.dto.ResetPasswordRequest;
import net.norlario.colmapp.model.dto.ResetPasswordResponse;
import net.norlario.colmapp.model.dto.SettingResponse;
import net.norlario.colmapp.model.dto.StoresCheckinResponse;
import net.norlario.colmapp.model.dto.StoresForOrderResponse;
import net.norlario.colmapp.model.dto.SuggestProductRequest;
import net.norlario.colmapp.model.dto.SuggestStoreRequest;
import net.norlario.colmapp.model.dto.SuggestStoreResponse;
import net.norlario.colmapp.model.dto.UpdateAddressResponse;
import net.norlario.colmapp.model.dto.UpdateCustomerRequest;
import net.norlario.colmapp.model.dto.UpdateCustomerResponse;
import net.norlario.colmapp.model.dto.ValidateCardRequest;
import net.norlario.colmapp.model.dto.ValidateCardResponse;
import net.norlario.colmapp.model.dto.ValidatePhoneCodeRequest;
import net.norlario.colmapp.model.dto.ValidatePhoneCodeResponse;
import net.norlario.colmapp.model.dto.ValidatePhoneRequest;
import net.norlario.colmapp.model.dto.ValidatePhoneResponse;
import net.norlario.colmapp.model.dto.getOrderResponse;
import net.norlario.colmapp.model.entities.Address;
import net.norlario.colmapp.model.entities.CancelRateOrder;
import net.norlario.colmapp.model.entities.Coupon;
import net.norlario.colmapp.model.entities.FeedbackQuestion;
import net.norlario.colmapp.model.entities.NotificationDeleteRequest;
import net.norlario.colmapp.model.entities.NotificationDeleteResponse;
import net.norlario.colmapp.model.entities.NotificationsResponse;
import net.norlario.colmapp.model.entities.OrderStatusResponse;
import net.norlario.colmapp.model.entities.RateOrder;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Code in other classes that uses this interface gets a deprecation warning at compile time; the
 * annotation does not change how the requests behave at runtime.
 */
@Deprecated
public interface ColmappAPIService {

    @GET("init")
    Call<BaseResponse<InitLoadResponse>> initLoad();

    @GET("init/prehome")
    Call<BaseResponse<PreHomeResponse>> getPreHome();

    /**
     * login, socialLogin and guestLogin send the same BaseRequest<LoginRequest> body to different
     * paths; only guestLogin parses the reply as a LoginGuestResponse.
     */
    @POST("login")
    Call<BaseResponse<LoginRegisterResponse>> login(@Body BaseRequest<LoginRequest> body);

    @POST("login/social")
    Call<BaseResponse<LoginRegisterResponse>> socialLogin(@Body BaseRequest<LoginRequest> body);

    @POST("customer/refer-friends")
    Call<BaseResponse<InviteFriendsResponse>> inviteFriends(@Body InviteFriendsRequest body);


    @GET("colmado/order/{orderId}")
    Call<BaseResponse<StoresForOrderResponse>> getStoresForOrder(@Path("orderId") String orderId);

    @GET("colmado/checkin/{latitude}/{longtitude}")
    Call<BaseResponse<StoresCheckinResponse>> getStoresByLocation(@Path("latitude") String latitude, @Path("longtitude") String longtitude);


    /**
     * Retrofit percent-encodes the hashKey, so characters such as '/' stay inside one path segment
     * instead of splitting the URL.
     */
    @GET("general/settings/{hashKey}")
    Call<BaseResponse<SettingResponse>> getSettings(@Path("hashKey") String hashKey);

    @POST("login/guest")
    Call<BaseResponse<LoginGuestResponse>> guestLogin(@Body BaseRequest<LoginRequest> body);

    /**
     * The phone number travels in the URL of a GET, while resetPassword finishes the flow with a
     * POST body to the same path without the phone segment.
     */
    @GET("customer/reset-password/{phone}")
    Call<BaseResponse<ForgotPasswordResponse>> requestPasswordReset(@Path("phone") String phone);

    @POST("customer/reset-password")
    Call<BaseResponse<ResetPasswordResponse>> resetPassword(@Body ResetPasswordRequest body);

    @GET("products/detail/in-colmado/{storeId}")
    Call<BaseResponse<ProductsListResponse>> getProductsDetailsInStore(@Path("storeId") String id);

    @POST("order/create")
    Call<BaseResponse<CreateOrderResponse>> create(@Body CreateOrderRequest body);

    /**
     * remove and update both parse an UpdateAddressResponse; remove needs only the id, while
     * update sends the whole Address entity as its body.
     */
    @DELETE("address/remove/{entityId}")
    Call<BaseResponse<UpdateAddressResponse>> remove(@Path("entityId") String entityId);

    @PUT("address/update")
    Call<BaseResponse<UpdateAddressResponse>> update(@Body Address address);

    @POST("phone/send-code-sms")
    Call<BaseResponse<ValidatePhoneResponse>> validatePhone(@Body BaseRequest<ValidatePhoneRequest> body);

    @POST("phone/code")
    Call<BaseResponse<ValidatePhoneCodeResponse>> validateCode(@Body BaseRequest<ValidatePhoneCodeRequest> body);

    /**
     * Returns a raw BaseResponse, so the payload is untyped and callers get no generic checks when
     * they read it.
     */
    @POST("products/suggest")
    Call<BaseResponse> suggestProduct(@Body SuggestProductRequest body);

    @POST("colmado/suggest")
    Call<BaseResponse<SuggestStoreResponse>> suggestStore(@Body SuggestStoreRequest body);

    @POST("creditcard/validate")
    Call<BaseResponse<ValidateCardResponse>> validate(@Body BaseRequest<ValidateCardRequest> body);

    @POST("order/rate")
    Call<BaseResponse<RateOrderResponse>> rateOrder(@Body BaseRequest<RateOrder> body);

    @POST("order/feedback/questions")
    Call<BaseResponse<CancelRateOrderResponse>> sendCancelFeedBack(@Body BaseRequest<CancelRateOrder> body);

    /**
     * receiveOrder, cancelOrder and notreceivedOrder use the same URL templates as orderReceived,
     * orderCancel and orderNotReceived. The only difference is the type used to parse the reply:
     * CancelOrderResponse here, OrderStatusResponse there.
     */
    @PUT("order/received/{entityId}")
    Call<BaseResponse<CancelOrderResponse>> receiveOrder(@Path("entityId") String entityId);

    @PUT("order/cancel/{entityId}")
    Call<BaseResponse<CancelOrderResponse>> cancelOrder(@Path("entityId") String entityId);

    @PUT("order/not-received/{entityId}")
    Call<BaseResponse<CancelOrderResponse>> notreceivedOrder(@Path("entityId") String entityId);

    /**
     * The payload is a JSON array parsed into List<Coupon>; Retrofit reads the full generic type
     * from the method signature.
     */
    @GET("order/coupons")
    Call<BaseResponse<List<Coupon>>> getCoupons();

    @GET("order/{entityId}")
    Call<BaseResponse<getOrderResponse>> getOrder(@Path("entityId") String entityId);

    @GET("order/feedback/questions")
    Call<BaseResponse<List<FeedbackQuestion>>> getFeedbackQuestions();

    @PUT("customer/update")
    Call<BaseResponse<UpdateCustomerResponse>> updateProfile(@Body BaseRequest<UpdateCustomerRequest> body);

    @GET("notification/list")
    Call<BaseResponse<NotificationsResponse>> notifications();

    @HTTP(method = "DELETE", path = "notification/list/remove", hasBody = true)
    Call<BaseResponse<NotificationDeleteResponse>> removeNotification(@Body BaseRequest<NotificationDeleteRequest> body);

    @PUT("order/{orderId}/change-colmado/{storeId}")
    Call<BaseResponse<ChangeOrderResponse>> changeOrderStore(@Path("orderId") String orderId, @Path("storeId") String storeId);

    @PUT("order/cancel/{orderId}")
    Call<BaseResponse<OrderStatusResponse>> orderCancel(@Path("orderId") String orderId);

    @PUT("order/not-received/{orderId}")
    Call<BaseResponse<OrderStatusResponse>> orderNotReceived(@Path("orderId") String orderId);

    @PUT("order/received/{orderId}")
    Call<BaseResponse<OrderStatusResponse>> orderReceived(@Path("orderId") String orderId);

    @GET("order/list")
    Call<BaseResponse<OrdersResponse>> orders();

    /**
     * qty and page are ints turned into path text. For example, ordersByPage(20, 2) requests
     * order/list/20/page/2, while orders() asks for the list without paging.
     */
    @GET("order/list/{qty}/page/{page}")
    Call<BaseResponse<OrdersResponse>> ordersByPage(@Path("qty") int qty, @Path("page") int page);

    @GET("benefits/categories")
    Call<BaseResponse<BenefitResponse>> getBenefitsCategories();

    @GET("benefits/raffles")
    Call<BaseResponse<RaffleResponse>> getRaffles();

    @GET("benefits/orders/all")
    Call<BaseResponse<OrdersResponse>> getordersBenefit();

    @GET("benefits/raffle/{id}")
    Call<BaseResponse<RaffleSingleResponse>> getRaffle(@Path("id") String id);

    @GET("benefits/raffle/{id}/available-orders")
    Call<BaseResponse<RaffleOrdersResponse>> getRaffleOrders(@Path("id") String id);

    /**
     * The body is a raw BaseRequest, so any payload type compiles here; its JSON shape depends
     * only on what the converter makes of the object passed.
     */
    @POST("benefits/raffle/play")
    Call<BaseResponse<RafflePlayResponse>> createRaffleplay(@Body BaseRequest body);

}
