/*
 * Turns the raw address-list response into an InitLoadInteractor.Output and, on an HTTP success
 * with an address list, caches the converted addresses in both AddressRepository and
 * AddressUtility so later reads return them. The output reports only the HTTP outcome, never the
 * list itself.
 */
package net.norlario.colmapp.clean.features.addresslist

import io.reactivex.Single
import io.reactivex.functions.Function
import net.norlario.colmapp.clean.data.models.address.ListAddressResponse
import net.norlario.colmapp.clean.data.source.repositories.AddressRepository
import net.norlario.colmapp.clean.usecases.settings.InitLoadInteractor
import net.norlario.colmapp.clean.utils.AddressConverter
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.utils.address.AddressUtility
import retrofit2.Response

internal object AddressResponseMapper : Function<Response<BaseResponse<ListAddressResponse>>, Single<InitLoadInteractor.Output>> {
    override fun apply(it: Response<BaseResponse<ListAddressResponse>>): Single<InitLoadInteractor.Output> {
        if(it.isSuccessful) {
            // A successful response must carry a body with data; otherwise the non-null assertion
            // throws inside flatMap and the Single ends in onError.
            val addresses = it.body()?.data!!.addresses
            // A null list leaves both caches unchanged while the output still reports success.
            if (addresses != null) {
                val addressListResult = AddressConverter.convertToAddress(addresses)
                AddressRepository.addresses = addressListResult
                AddressUtility.getInstance().addresses = addressListResult
            }
        }
        val output = InitLoadInteractor.Output()
        // Success and message come from the HTTP status, and init load is marked as not needed.
        output.isSuccess = it.isSuccessful
        output.message = it.message()
        output.shouldCallInitLoad = false
        return Single.just(output)
    }
}
