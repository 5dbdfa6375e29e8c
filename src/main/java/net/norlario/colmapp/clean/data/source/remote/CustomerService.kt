/*
 * Declares the customer account endpoints on a BaseService subclass. Some bodies are wrapped in
 * BaseRequest and others are sent as the bare DTO, so each method's parameter type decides the
 * JSON shape the server receives.
 */
package net.norlario.colmapp.clean.data.source.remote

import io.reactivex.Single

import net.norlario.colmapp.model.dto.BaseRequest
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.ChangeDefaultPaymentMethodRequest
import net.norlario.colmapp.model.dto.ChangeDefaultPaymentMethodResponse
import net.norlario.colmapp.model.dto.ChangePasswordRequest
import net.norlario.colmapp.model.dto.ChangePasswordResponse
import net.norlario.colmapp.model.dto.ForgotPasswordResponse
import net.norlario.colmapp.model.dto.InviteFriendsRequest
import net.norlario.colmapp.model.dto.InviteFriendsResponse
import net.norlario.colmapp.model.dto.ResetPasswordRequest
import net.norlario.colmapp.model.dto.ResetPasswordResponse
import net.norlario.colmapp.model.dto.StoreAvailableNotificationResponse
import net.norlario.colmapp.model.dto.StoreAvailbleNotificationRequest
import net.norlario.colmapp.model.dto.UpdateCustomerRequest
import net.norlario.colmapp.model.dto.UpdateCustomerResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

class CustomerService: BaseService() {

    /**
     * Retrofit api
     */
    val api: CustomerApi
        get() = retrofit.create(CustomerApi::class.java)

    interface CustomerApi {

        // Shares the name resetPassword with the POST below, and Kotlin chooses between them by
        // argument type. A String phone sends this GET with the phone as a path segment.
        @GET("customer/reset-password/{phone}")
        fun resetPassword(@Path("phone") phone: String): Single<Response<BaseResponse<ForgotPasswordResponse>>>

        // Passing a ResetPasswordRequest selects this POST, whose body is the bare request object.
        @POST("customer/reset-password")
        fun resetPassword(@Body validatePhoneRequest: ResetPasswordRequest): Single<Response<BaseResponse<ResetPasswordResponse>>>

        @POST("customer/change-password")
        fun changePassword(@Body changePasswordRequest: BaseRequest<ChangePasswordRequest>): Single<Response<BaseResponse<ChangePasswordResponse>>>


        @PUT("customer/update")
        fun editProfile(@Body updateCustomerRequestBaseRequest: BaseRequest<UpdateCustomerRequest>): Single<Response<BaseResponse<UpdateCustomerResponse>>>

        // Sent by PUT as the bare DTO, not wrapped in BaseRequest the way editProfile's body is.
        @PUT("customer/update/default-payment-method")
        fun changeDefaultPaymentMethod(@Body changeDefaultPaymentMethodRequest: ChangeDefaultPaymentMethodRequest): Single<Response<BaseResponse<ChangeDefaultPaymentMethodResponse>>>

        @POST("customer/refer-friends")
        fun referFriends(@Body inviteFriendsRequest: InviteFriendsRequest): Single<Response<BaseResponse<InviteFriendsResponse>>>

        // The success payload is a List inside BaseResponse rather than a single object.
        @POST("customer/request-store-notification")
        fun sendEmailNotificationInformation(@Body sentEmailNotificationRequest: StoreAvailbleNotificationRequest): Single<Response<BaseResponse<List<StoreAvailableNotificationResponse>>>>
    }

}
