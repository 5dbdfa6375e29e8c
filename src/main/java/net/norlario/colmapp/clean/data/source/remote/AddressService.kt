/*
 * Declares the address endpoints as a Retrofit interface and serves it from a BaseService
 * subclass. Each method returns a Single of the raw Response, so an HTTP error status arrives as a
 * value to inspect, while a network failure ends the Single with an error.
 */
package net.norlario.colmapp.clean.data.source.remote

import io.reactivex.Single

import net.norlario.colmapp.clean.data.models.address.ListAddressResponse
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.UpdateAddressResponse
import net.norlario.colmapp.model.entities.Address

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Each read of api calls retrofit.create again, giving a new proxy over this instance's own
 * client.
 */
class AddressService: BaseService() {

    /**
     * Retrofit api
     */
    val api: AddressApi
        get() = retrofit.create(AddressApi::class.java)

    interface AddressApi {

        @GET("address/list")
        fun getAddress(): Single<Response<BaseResponse<ListAddressResponse>>>

        @POST("address/create")
        fun add(@Body address: Address): Single<Response<BaseResponse<UpdateAddressResponse>>>

        @PUT("address/update")
        fun edit(@Body address: Address): Single<Response<BaseResponse<UpdateAddressResponse>>>

        @DELETE("address/remove/{entityId}")
        fun remove(@Path("entityId") entityId: String): Single<Response<BaseResponse<UpdateAddressResponse>>>


    }

}
