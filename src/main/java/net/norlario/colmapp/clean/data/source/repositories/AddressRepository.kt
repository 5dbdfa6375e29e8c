/*
 * Keeps the customer's address list in memory and forwards address create, edit, delete and list
 * requests to the address API, returning the Retrofit responses as RxJava Singles. These methods
 * never fill the list themselves, so getDefaultAddress only sees what a caller stored last.
 */
package net.norlario.colmapp.clean.data.source.repositories

import io.reactivex.Single
import net.norlario.colmapp.clean.data.models.address.ListAddressResponse
import net.norlario.colmapp.clean.data.source.remote.AddressService
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.UpdateAddressResponse
import net.norlario.colmapp.model.entities.Address
import retrofit2.Response

object AddressRepository {
    private val api = AddressService().api

    var addresses = mutableListOf<Address>()

    /**
     * With exactly one address, that address is returned even if it is not flagged as default.
     * Comparing to true also skips addresses whose flag is null.
     */
    fun getDefaultAddress(): Address? {
        if (addresses.size == 1) return addresses.first()
        return addresses.firstOrNull { address ->
            address.isDefaultAddress() == true
        }
    }

    fun add(address: Address): Single<Response<BaseResponse<UpdateAddressResponse>>> {
        return api.add(address)
    }

    fun edit(address: Address): Single<Response<BaseResponse<UpdateAddressResponse>>> {
        return api.edit(address)
    }

    fun remove(entityId: String): Single<Response<BaseResponse<UpdateAddressResponse>>> {
        return api.remove(entityId)
    }

    fun getAddressList(): Single<Response<BaseResponse<ListAddressResponse>>> {
        return api.getAddress()
    }

}
