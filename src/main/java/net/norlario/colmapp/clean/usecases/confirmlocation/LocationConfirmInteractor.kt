/*
 * Supports location confirmation in four ways: Places autocomplete search, preference access, a
 * store-coverage lookup for a coordinate, and the request for an email once a store becomes
 * available. Each method wraps a different source: the Places client, PreferencesManager,
 * StoreInteractor or the CustomerService API. Each reduces its result to either a list of
 * SuggestedPlace or an Output carrying success, message and coverage flags. The preference
 * manager, the API and the store interactor are built at construction. The Places client is
 * created on the first search and reused after that.
 */
package net.norlario.colmapp.clean.usecases.confirmlocation

import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.net.PlacesClient

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import net.norlario.colmapp.clean.base.BaseInteractor
import net.norlario.colmapp.clean.data.models.locationconfirmation.SuggestedPlace
import net.norlario.colmapp.clean.data.source.local.PreferencesManager
import net.norlario.colmapp.clean.data.source.remote.CustomerService
import net.norlario.colmapp.clean.helpers.GooglePlaceHelper
import net.norlario.colmapp.clean.usecases.store.StoreInteractor
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.StoreAvailbleNotificationRequest
import net.norlario.colmapp.model.dto.StoreAvailableNotificationResponse

class LocationConfirmInteractor : BaseInteractor() {
    data class Output(var isSuccessful: Boolean = false, var message: String? = "", var isThereCoverage: Boolean = false)

    private var preferenceManager: PreferencesManager
    private val customerApi: CustomerService.CustomerApi
    private var storeInterator: StoreInteractor
    private var placeClient: PlacesClient? = null

    init {
        // context!! throws during construction if BaseInteractor supplies no context.
        preferenceManager = PreferencesManager(context!!)
        customerApi = CustomerService().api
        storeInterator = StoreInteractor()
    }

    fun searchAutoComplete(word: String): Single<List<SuggestedPlace>> {
        // The client is created only once. If context is null, the client stays null and the
        // stream errors with "Places client unavailable".
        if (placeClient == null) {
            placeClient = context?.let { Places.createClient(it) }
        }

        // One autocomplete call is followed by one fetchPlace call per prediction. Suggestions are
        // emitted as their details arrive, so their order follows completion, not prediction rank.
        // toList holds everything until onComplete. Example: with 3 predictions where one detail
        // fetch fails, countSearch reaches 3 after 2 suggestions, and the caller receives a list
        // of 2. No predictions gives an empty list.
        return Observable.create<SuggestedPlace> { emiter ->
            val placesSuggestions = GooglePlaceHelper.getPlacesSuggestions(word)

            placeClient?.findAutocompletePredictions(placesSuggestions)?.addOnFailureListener { error ->
                emiter.tryOnError(error)
            }?.addOnSuccessListener {
                var countSearch = 0
                if (it.autocompletePredictions.isEmpty()) {
                    emiter.onComplete()
                }
                it.autocompletePredictions.forEach { element ->
                    val placeDetailRequest = GooglePlaceHelper.getPlaceDetailRequest(element.placeId)

                    placeClient?.fetchPlace(placeDetailRequest)?.addOnSuccessListener { placeDetail ->
                        val place = placeDetail.place
                        if (place != null) {
                            // The name falls back to the address. The address and latLng are
                            // assumed to be present.
                            val placeName = if (place.name != null) place.name!! else place.address!!
                            val suggestion = SuggestedPlace(place.address!!, place.latLng?.latitude!!, place.latLng?.longitude!!, placeName)
                            emiter.onNext(suggestion)
                        }

                        // Complete once every prediction has been resolved
                        countSearch++
                        if (countSearch == it.autocompletePredictions.size) {
                            emiter.onComplete()
                        }
                    }?.addOnFailureListener { _ ->
                        countSearch++
                        if (countSearch == it.autocompletePredictions.size) {
                            emiter.onComplete()
                        }
                    }
                }
            } ?: emiter.onError(IllegalStateException("Places client unavailable"))
        }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).toList()
    }

    fun setPreference(property: String, value: String) {
        preferenceManager.setPreference(property, value)
    }

    fun getPreference(property: String, value: String): String? {
        return preferenceManager.getPreference(property, value)
    }

    fun getStoreByGuessToken(lat: String, lng: String): Observable<Output> {
        return storeInterator.getStoreByGuessToken(lat, lng)
                .switchMap {
                    // Coverage is false only when the body returns an empty list. For example,
                    // data = [] gives false, while null data or a list of one store gives true.
                    val output = Output(it.isSuccessful, it.message())
                    
                    if (it.isSuccessful) {
                        val data = it.body()?.data
                        output.isThereCoverage = data == null || data.size != 0
                    } else {

                        output.isSuccessful = false
                    }

                    Observable.just(output)
                }
    }

    fun sendEmailNotificationAvailableStore(sentEmailNotificationRequest: StoreAvailbleNotificationRequest):
            Single<Output> {

        return customerApi.sendEmailNotificationInformation(sentEmailNotificationRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    val notificationResponse: BaseResponse<List<StoreAvailableNotificationResponse>>? = it.body()

                    val output = Output(false, notificationResponse?.message)

                    // Only the BaseResponse.CODE_200 status counts as success. The body message is
                    // passed on either way and is null when there is no body.
                    when (it.code()) {
                        BaseResponse.CODE_200 -> {
                            output.isSuccessful = true
                        }
                    }
                    Single.just(output)
                }
    }

}
