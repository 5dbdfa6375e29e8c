/*
 * Fetches lists of stores (Colmado) through StoreRepository and turns each reply into an Output
 * holding a success flag, a message and the stores. Methods without coordinate parameters first
 * get the last accurate known location from LocationFetchUseCase, then flatMap into a repository
 * call. The overloads that take latitude and longitude strings skip that step. On success the
 * stores come back with available ones first; on failure the error body is parsed to supply the
 * message. sort is a separate pure helper that groups stores by premium and open state.
 */
package net.norlario.colmapp.clean.usecases.store

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import net.norlario.colmapp.clean.base.BaseInteractor
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuEvent
import net.norlario.colmapp.clean.data.source.repositories.StoreRepository
import net.norlario.colmapp.clean.usecases.location.LocationFetchUseCase
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.utils.Utility

import retrofit2.Response

class StoreInteractor : BaseInteractor() {

    private val TAG = StoreInteractor::class.java.simpleName
    private val repository = StoreRepository
    /**
     * Built when the interactor is constructed, so a null context at that moment throws
     * immediately.
     */
    private val locationFetchUseCase: LocationFetchUseCase = LocationFetchUseCase(context!!)

    fun getStoreByGuessToken(
        lat: String,
        lng: String
    ): Observable<Response<BaseResponse<List<Colmado>>>> {
        // Passes the repository Observable through unchanged, with no scheduler or mapping, so the
        // caller handles the raw Response.
        return repository.getStoreListByLocationGuessToken(lat, lng)
    }

    fun sort(
        stores: List<Colmado>,
        withOrderProducts: List<Product>? = null
    ): ArrayList<Colmado> {
        val premiums: MutableList<Colmado> = mutableListOf()
        val openStores: MutableList<Colmado> = mutableListOf()
        val closedStores: MutableList<Colmado> = mutableListOf()

        // A premium store goes first only if it is both open and available; a closed or
        // unavailable premium store joins the same closed list as regular ones. Null flags count
        // as false because of == true.
        stores.forEach { colmado ->
            if (colmado.isPremium == true) {
                if (colmado.is_store_open == true && colmado.isAvailability_status == true) premiums.add(
                    colmado
                )
                else closedStores.add(colmado)
            } else {
                if (colmado.is_store_open == true && colmado.isAvailability_status == true) openStores.add(
                    colmado
                )
                else closedStores.add(colmado)
            }
        }

        // Groups are concatenated in a fixed order, and each group keeps its input order. For
        // example, [premium open A, regular open B, premium closed C, regular unavailable D]
        // becomes [A, B, C, D].
        val newList: ArrayList<Colmado> = arrayListOf()
        newList.addAll(premiums)
        newList.addAll(openStores)
        newList.addAll(closedStores)

        return newList
    }

    fun getStores(orderId: String): Single<Output> {
        // Only this method sets a scheduler itself. Success comes from the body's data.success
        // flag, not the HTTP status, so a missing body gives false and an empty list.
        return repository.getStores(orderId).subscribeOn(Schedulers.io()).map { response ->
            val success = response.body()?.data?.success ?: false
            val stores = response.body()?.data?.stores ?: listOf()
            return@map Output(isSuccessful = success, stores = stores)
        }
    }

    /**
     * isBaseball picks the baseball endpoint instead of the general one. Both use the same
     * coordinates and the same reply handling.
     */
    fun getStoresByLocation(isBaseball: Boolean = false): Single<Output> {
        return locationFetchUseCase.performFetchLastAccurateKnownLocation()
            .flatMap { location ->
                if (isBaseball) repository.getBaseballStoresByLocation(
                    location.latitude.toString(),
                    location.longitude.toString()
                )
                else repository.getStoresByLocation(
                    location.latitude.toString(),
                    location.longitude.toString()
                )
            }
            .map { response ->
                val success = response.isSuccessful
                val message = response.body()?.message ?: ""
                val output = Output(success, message)
                if (response.isSuccessful) {
                    val models = response.body()?.data?.stores ?: listOf()
                    // Stores flagged available sort before the others, and the sort is stable. For
                    // example, [X false, Y true, Z true] becomes [Y, Z, X].
                    output.stores = models.sortedByDescending { model -> model.isAvailability_status }
                } else {
                    // The error body is read once and parsed. Its message replaces the body
                    // message, which is empty here because an unsuccessful response carries no
                    // parsed body.
                    response.errorBody()?.string()?.also {
                        val errorResponse = Utility.parseError(it)
                        output.message = errorResponse.message
                    }
                }
                return@map output
            }
    }

    /**
     * Same reply handling as the location-fetching overload, but it uses the given coordinates and
     * sets no scheduler.
     */
    fun getStoresByLocation(latitude: String, longitude: String): Single<Output> {
        return repository.getStoresByLocation(latitude, longitude).map { response ->
            val success = response.isSuccessful
            val message = response.body()?.message ?: ""
            val output = Output(success, message)
            if (response.isSuccessful) {
                val models = response.body()?.data?.stores ?: listOf()
                output.stores = models.sortedByDescending { model -> model.isAvailability_status }
            } else {
                response.errorBody()?.string()?.also {
                    val errorResponse = Utility.parseError(it)
                    output.message = errorResponse.message
                }
            }
            return@map output
        }
    }

    fun getStoresByEventWithLocation(eventSession: EventSession): Single<Output> {
        // Play event.
        if (eventSession.event == HomeMenuEvent.Play) return getStoresByLocation(true)

        // A null eventName is sent as an empty string.
        return locationFetchUseCase.performFetchLastAccurateKnownLocation()
            .flatMap { location ->
                repository.getStoresByEvent(
                    eventSession.eventName ?: "",
                    location.latitude.toString(),
                    location.longitude.toString(),
                    true
                )
            }.flatMap { response ->
                val success = response.isSuccessful
                val message = response.body()?.message ?: ""
                val output = Output(success, message)
                if (response.isSuccessful) {
                    val models = response.body()?.data?.stores ?: listOf()
                    output.stores = models.sortedByDescending { model ->
                        model.isAvailability_status
                    }
                } else {
                    response.errorBody()?.string()?.also {
                        val errorResponse = Utility.parseError(it)
                        output.message = errorResponse.message
                    }
                }
                // Wrapping in Single.just inside flatMap gives the same result as a map.
                return@flatMap Single.just(output)
            }
    }

    fun getStoresByEventWithLocation(
        eventSession: EventSession,
        latitude: String,
        longitude: String
    ): Single<Output> {
        // Same as the overload above, but it uses the given coordinates instead of fetching the
        // location.
        return repository.getStoresByEvent(
            eventSession.eventName ?: "",
            latitude,
            longitude,
            true
        ).flatMap { response ->
            val success = response.isSuccessful
            val message = response.body()?.message ?: ""
            val output = Output(success, message)
            if (response.isSuccessful) {
                val models = response.body()?.data?.stores ?: listOf()
                output.stores = models.sortedByDescending { model -> model.isAvailability_status }
            } else {
                response.errorBody()?.string()?.also {
                    val errorResponse = Utility.parseError(it)
                    output.message = errorResponse.message
                }
            }
            return@flatMap Single.just(output)
        }
    }

    /**
     * Mutable so that callers can fill in selectedStore and userHasNoAddress; nothing in this
     * class sets those fields, so they keep their defaults.
     */
    data class Output(
        var isSuccessful: Boolean = false,
        var message: String = "",
        var stores: List<Colmado> = emptyList(),
        var selectedStore: Colmado? = null,
        var userHasNoAddress: Boolean = false
    )
}
