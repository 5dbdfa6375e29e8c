/*
 * Declares the notification list and bulk-removal endpoints on a BaseService subclass.
 */
package net.norlario.colmapp.clean.data.source.remote

import io.reactivex.Single

import net.norlario.colmapp.model.dto.BaseRequest
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.entities.NotificationDeleteRequest
import net.norlario.colmapp.model.entities.NotificationDeleteResponse
import net.norlario.colmapp.model.entities.NotificationsResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP

class NotificationService: BaseService() {

    /**
     * Retrofit api
     */
    val api: NotificationApi
        get() = retrofit.create(NotificationService.NotificationApi::class.java)


    interface NotificationApi {
        @GET("notification/list")
        fun getAll(): Single<Response<BaseResponse<NotificationsResponse>>>


        // Retrofit's @DELETE annotation cannot carry a @Body, so the generic @HTTP annotation with
        // hasBody = true sends a DELETE whose JSON body is the BaseRequest-wrapped removal
        // request.
        @HTTP(method = "DELETE", path = "notification/list/remove", hasBody = true)
        fun remove(@Body notificationDeleteRequest: BaseRequest<NotificationDeleteRequest>): Single<Response<BaseResponse<NotificationDeleteResponse>>>

    }

}
