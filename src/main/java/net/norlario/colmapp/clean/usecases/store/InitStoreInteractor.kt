/*
 * Finds the device's last accurate location, asks the backend for stores near it, picks the store
 * with the requested id and then loads that store's initial data, folding every outcome into one
 * Output. The stages run in order: location lookup, store lookup, mapping the response to an
 * Output, and a conditional init-load fetch. A failed response, an absent store or a failed init
 * load sets isSuccess to false with a message.
 */
package net.norlario.colmapp.clean.usecases.store

import io.reactivex.Single

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseInteractor
import net.norlario.colmapp.clean.data.source.repositories.StoreRepository
import net.norlario.colmapp.clean.usecases.location.LocationFetchUseCase
import net.norlario.colmapp.clean.usecases.settings.InitLoadInteractor
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.StoresCheckinResponse
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.HomeMenu
import net.norlario.colmapp.utils.Utility

import retrofit2.Response

class InitStoreInteractor (
    private val initLoadInteractor: InitLoadInteractor = InitLoadInteractor(),
    private val storeRepository: StoreRepository = StoreRepository
    ): BaseInteractor(){

    /**
     * This is built when the interactor is constructed. If the base class's context is null at
     * that point, the !! throws.
     */
    private val locationFetchUseCase: LocationFetchUseCase = LocationFetchUseCase(context!!)

    /**
     * Output is mutable because later stages change isSuccess, message and store on the same
     * instance.
     */
    data class Output(var isSuccess: Boolean = false, var message: String = "", var store: Colmado?=null)

    fun fetchInitLoadByStoreLocation(storeId: String, eventId: String): Single<Output>{
        return locationFetchUseCase.performFetchLastAccurateKnownLocation()
            .flatMap { location ->
                var storesSingle: Single<Response<BaseResponse<StoresCheckinResponse>>>
                // Only the MAIN_BASEBALL event id uses the baseball store endpoint; every other id
                // uses the normal one.
                if(eventId == HomeMenu.IdEnum.MAIN_BASEBALL.value){
                    // get baseball stores...
                    storesSingle = storeRepository.getBaseballStoresByLocation(location.latitude.toString(), location.longitude.toString())
                }else{
                    // get normal stores....
                    storesSingle = storeRepository.getStoresByLocation(location.latitude.toString(), location.longitude.toString())
                }
                storesSingle
            }
            .map { response ->
                val isSuccessful = response.isSuccessful
                var output = Output(isSuccess = isSuccessful, message = response.body()?.message?:"")
                if (isSuccessful){
                    val stores = response.body()?.data?.stores?: listOf()
                    // This takes the first store whose id matches. For example, with stores [A, B]
                    // and storeId "B", it picks B; with no match, store stays null.
                    output.store = stores.firstOrNull{it.id == storeId}
                    if(output.store == null){
                        // store not returned by API...
                        output.isSuccess = false
                        // If context is null, the message becomes an empty string.
                        output.message = context?.getString(R.string.checkin_modal_not_available)?:""
                    }
                }else{
                    // here we have an unmanaged error from the backend
                    response.errorBody()?.let { errorBody ->
                        val apiError = Utility.parseError(errorBody.string())
                        // If there is no error body, the message keeps the value taken from the
                        // body, or the empty string.
                        output.message = apiError.message
                    }
                }
                output
            }.flatMap { output ->
                if(output.isSuccess && output.store != null){
                    initLoadInteractor
                        .fetchInitLoadByStore(output.store?.id?:"", eventId )
                        .map { anotherOutput ->
                            output.isSuccess = output.isSuccess && anotherOutput.isSuccess
                            if(!anotherOutput.isSuccess){
                                output.message = anotherOutput.message
                            }
                            output
                        }
                }else{
                    // Failures skip the init load and pass the Output through unchanged.
                    Single.just(output)
                }

            }
    }
}
