/*
 * Wraps AddressRepository's add, edit and remove requests, each subscribed on the IO scheduler,
 * and turns every HTTP response into a mutable Output. A failed response always has its error body
 * parsed by Utility.parseError, and that message is returned. A successful response may be
 * followed by a reload through the shared InitLoadInteractor, whose result then overwrites the
 * success flag. addAddress can call editAddress to put back the previous default address when the
 * new location leaves the store list empty.
 */
package net.norlario.colmapp.clean.usecases.address

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import net.norlario.colmapp.clean.base.BaseInteractor
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuBehavior
import net.norlario.colmapp.clean.data.source.repositories.AddressRepository
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.data.source.repositories.StoreRepository
import net.norlario.colmapp.clean.usecases.settings.InitLoadInteractor
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.entities.Address
import net.norlario.colmapp.utils.Utility

class AddressInteractor(
        private val repository: AddressRepository = AddressRepository
) : BaseInteractor() {
    /**
     * One instance is shared by every method below. It performs the follow-up reload after a
     * successful change.
     */
    private val initLoadInteractor = InitLoadInteractor()

    fun getAddresses() = repository.addresses

    /**
     * The message starts empty. After a successful removal the reload is always run, and both its
     * isSuccess and its message replace the output's. So a removal the server accepted can still
     * come back unsuccessful if the reload fails.
     */
    fun removeAddress(entityId: String, eventName: String? = null): Single<Output> {
        return repository.remove(entityId)
                .subscribeOn(Schedulers.io())
                .flatMap { response ->

                    val output = Output(
                            response.isSuccessful,
                            ""
                    )
                    if (output.isSuccessful) {
                        initLoadInteractor.fetchInitLoad(eventName).flatMap {

                            output.isSuccessful = it.isSuccess
                            output.message = it.message
                            Single.just(output)
                        }
                    }
                    else {
                        val error = Utility.parseError(
                                response.errorBody()?.string()
                        )
                        output.message = error.message
                        Single.just(output)
                    }
                }
    }

    /**
     * The message comes from the body cast to BaseResponse, and is null when there is no body. A
     * reload, when requested, replaces only isSuccessful, so the server's message is kept.
     */
    fun editAddress(
            address: Address,
            eventName: String? = null,
            shouldPerformInitLoad: Boolean
    ): Single<Output> {

        // This mutates the caller's Address object before the request is sent.
        address.primaryShipping = "1"

        return repository.edit(address)
                .subscribeOn(Schedulers.io())
                .flatMap { response ->

                    val output = Output(
                            response.isSuccessful,
                            (response.body() as BaseResponse<*>?)?.message
                    )
                    if (output.isSuccessful) {
                        if (!shouldPerformInitLoad) {
                            Single.just(output)
                        }
                        else {
                            initLoadInteractor.fetchInitLoad(eventName).flatMap {
                                output.isSuccessful = it.isSuccess
                                Single.just(output)
                            }
                        }
                    }
                    else {
                        val error = Utility.parseError(
                                response.errorBody()?.string()
                        )
                        output.message = error.message

                        Single.just(output)
                    }
                }
    }

    fun addAddress(address: Address,
                   eventName: String? = null,
                   shouldPerformInitLoad: Boolean = true
    ): Single<Output> {

        address.primaryShipping = "1"
        // A null or empty city is filled with a fixed default before sending, which also changes
        // the caller's object.
        if (address.city.isNullOrEmpty()) address.city = "Santo Domingo"

        // Read before the add request is sent, so it holds the default from before this address
        // was added. It is used below to roll back.
        val defaultAddress = AddressRepository.getDefaultAddress()

        return repository.add(address)
                .subscribeOn(Schedulers.io())
                .flatMap { response ->

                    val body = response.body()
                    val output = Output(
                            response.isSuccessful,
                            body?.message
                    )
                    if (output.isSuccessful) {
                        if (!shouldPerformInitLoad) {
                            Single.just(output)
                        }
                        else {
                            // Without an event name no reload runs, and the output is flagged
                            // addressWithoutStores while keeping the add's success.
                            if (eventName != null) {
                                // The guest reload uses the new address's coordinates, which
                                // decide which stores the store list holds afterwards.
                                initLoadInteractor.initLoadGuessUser(eventName, address.latitude, address.longitude).flatMap {
                                    // The rollback happens only when the reload leaves no stores
                                    // and the channel behavior is Stores. In every other case the
                                    // reload's isSuccess becomes the output's.
                                    if (StoreRepository.getStoresList().isEmpty()) {
                                        val behaviour = EventSessionRepository.eventSession?.channelBehavior?.behavior
                                        if (behaviour == HomeMenuBehavior.Stores.type) {
                                            // No stores for the new address: restore the previous default address
                                            defaultAddress?.isDefaultAddress = true
                                            // The old default is re-sent through editAddress with
                                            // a reload. The edit's own Output is discarded: the
                                            // result keeps the add's success and message, and sets
                                            // addressWithoutStores. If there was no previous
                                            // default, the output goes back unchanged and the flag
                                            // stays false.
                                            defaultAddress?.let { address ->
                                                editAddress(address, eventName, true).flatMap {
                                                    output.addressWithoutStores = true
                                                    Single.just(output)
                                                }
                                            } ?: Single.just(output)
                                        } else {
                                            output.isSuccessful = it.isSuccess
                                            Single.just(output)
                                        }
                                    } else {
                                        output.isSuccessful = it.isSuccess
                                        Single.just(output)
                                    }
                                }
                            } else {
                                output.addressWithoutStores = true
                                Single.just(output)
                            }
                        }
                    }
                    else {
                        val error = Utility.parseError(
                                response.errorBody()?.string()
                        )
                        output.message = error.message
                        Single.just(output)
                    }
                }
    }

    /**
     * The fields are vars because later stages in each chain overwrite them in place. This happens
     * inside flatMap before the same object is emitted.
     */
    data class Output(
            var isSuccessful: Boolean,
            var message: String?,
            var addressWithoutStores: Boolean = false
            )
}
