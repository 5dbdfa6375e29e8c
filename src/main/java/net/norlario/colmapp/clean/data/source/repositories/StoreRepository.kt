/*
 * Keeps one process-wide store repository that forwards store and event requests to the remote
 * APIs and holds the store lists the app works with in memory. Each network method returns the
 * RxJava Single or Observable from the service unchanged. loadStoresMap fills the flat list, the
 * per-address map and the id map together. getSelectedAddressStoresJson and updateAllStoresTotal
 * read the per-address entry for the address selected at call time, so they find nothing until
 * loadStoresMap has run while that address was selected.
 */
package net.norlario.colmapp.clean.data.source.repositories

import io.reactivex.Observable
import io.reactivex.Single

import java.text.DecimalFormat
import java.text.NumberFormat

import net.norlario.colmapp.clean.data.models.baseball.dto.BaseballSeats
import net.norlario.colmapp.clean.data.source.remote.EventService
import net.norlario.colmapp.clean.data.source.remote.StoreService
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.BeerHolidayStoresRequest
import net.norlario.colmapp.model.dto.BeerHolidayStoresResponse
import net.norlario.colmapp.model.dto.BeerHolidaySurveyRequest
import net.norlario.colmapp.model.dto.BeerHolidaySurveyResponse
import net.norlario.colmapp.model.dto.EventStoresResponse
import net.norlario.colmapp.model.dto.StoresByProductsRequest
import net.norlario.colmapp.model.dto.StoresByProductsResponse
import net.norlario.colmapp.model.dto.StoresCheckinResponse
import net.norlario.colmapp.model.dto.StoresForOrderResponse
import net.norlario.colmapp.model.dto.SuggestStoreRequest
import net.norlario.colmapp.model.dto.SuggestStoreResponse
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.utils.address.AddressUtility
import net.norlario.colmapp.utils.location.LocationUtility
import net.norlario.colmapp.utils.product.ProductHelper

import org.json.JSONArray

import retrofit2.Response

object StoreRepository {
    private val storeApi = StoreService().getApi()
    private val eventApi = EventService().api
    private val TAG = StoreRepository::class.java.name
    /**
     * Keyed by the selected address entity_id; loadStoresMap writes an entry only when that id is
     * non-null, so a lookup with a null key finds nothing.
     */
    private var storesByAddress = HashMap<String?, MutableList<Colmado>>()
    /**
     * The generated getter is renamed so it does not clash on the JVM with the explicit
     * getStoresList() function below.
     */
    @get:JvmName("storesList")
    var storesList = mutableListOf<Colmado>()

    fun getStoresList() = storesList
    private var productsListByAddress = HashMap<String?, List<Product>?>()

    private var storeDetailCache = HashMap<String, Colmado>()
    private var isCommingFromSelectStore: Boolean? = false
    private var isUpdatingOrderColmado: Boolean? = isCommingFromSelectStore

    private var selectedStore: Colmado? = null
    var STORE_NOT_AVAILABLE = "No Disponible"
        private set

    /**
     * Always prints at least one integer digit and exactly two decimals, e.g. 3 becomes "3.00" and
     * 0.5 becomes "0.50".
     */
    val FORMATTER_DISTANCE: NumberFormat = DecimalFormat("#0.00")

    private val stores = hashMapOf<String, Colmado>()
    private val storesByProductsRequestsCache = hashMapOf<StoresByProductsRequest, StoresByProductsResponse>()




    private var checkinColmado: Colmado? = null


    fun getStoresByProducts(storesByProductsRequest: StoresByProductsRequest): Single<Response<BaseResponse<StoresByProductsResponse>>> {
        return storeApi.getStoresByProducts(storesByProductsRequest)
    }

    fun suggest(suggestStoreRequest: SuggestStoreRequest): Single<BaseResponse<SuggestStoreResponse>> {
        return storeApi.suggest(suggestStoreRequest)
    }

    fun getStoresByLocation(latitude: String, longitude: String): Single<Response<BaseResponse<StoresCheckinResponse>>> {
        return storeApi.getStoresByLocation( latitude , longitude)
    }

    fun getBaseballStoresByLocation(latitude: String, longitude: String): Single<Response<BaseResponse<StoresCheckinResponse>>> {
        return storeApi.getBaseballStoresByLocation(latitude, longitude)
    }

    fun getStores(orderId: String): Single<Response<BaseResponse<StoresForOrderResponse>>> {
        return storeApi.getStores(orderId)
    }

    fun getBeerHolidayStores(beerHolidayStoresRequest: BeerHolidayStoresRequest): Single<Response<BaseResponse<BeerHolidayStoresResponse>>> {
        return storeApi.getBeerHolidayStores(beerHolidayStoresRequest)
    }

    fun submitBeerHolidaySurvey(beerHolidaySurveyRequest: BeerHolidaySurveyRequest): Single<Response<BaseResponse<BeerHolidaySurveyResponse>>> {
        return storeApi.submitBeerHolidaySurvey(beerHolidaySurveyRequest)
    }

    fun getBaseballSeatsByStore(storeId: String): Single<Response<BaseResponse<List<BaseballSeats>>>> {
        return storeApi.getBaseballSeatsByStoreId(storeId)
    }

    /**
     * Unlike the other location calls, the event API takes longitude before latitude in its
     * parameter list.
     */
    fun getStoresByEvent(eventName: String, latitude: String, longitude: String, isCheckin: Boolean):Single<Response<BaseResponse<EventStoresResponse>>>{
        return eventApi.getStoresByEvent(eventName, longitude, latitude, isCheckin)
    }

    /**
     * Replaces the flat list with the input and files the same stores under the current address.
     * It also adds them to the id map, where they overwrite any earlier store with the same id.
     * Stores without an id are kept in the list but left out of the id map.
     */
    fun loadStoresMap(storesInput: List<Colmado>) {
        storesList.clear()
        storesList.addAll(storesInput)
        LocationUtility.getSelectedAddress()?.entity_id?.let { storesByAddress[it] = storesInput.toMutableList() }
        storesInput.forEach {
            it.id?.let { storeId -> stores[storeId] = it }
        }
    }

    /**
     * Swaps in a new map instead of clearing the old one, so per-address reads miss until
     * loadStoresMap runs again.
     */
    fun resetStoresByAddress(){
        storesByAddress = HashMap()
    }

    /**
     * Clears the flag on the previous store before replacing it, so only the current selection is
     * flagged; passing null just clears the selection.
     */
    fun setSelectedStore(selectedStore: Colmado?) {
        this.selectedStore?.isSelected = false
        this.selectedStore = selectedStore
        this.selectedStore?.isSelected = true
    }

    fun getStoreListByLocationGuessToken(latitude: String, longitude: String): Observable<Response<BaseResponse<List<Colmado>>>> {
        return storeApi.getStoreListByLocationGuessToken(latitude, longitude)
    }

    /**
     * Returns a JSON array of the store ids loaded for the selected address, or "[]" when there is
     * no entry for it.
     */
    fun getSelectedAddressStoresJson(): String {
        val storeArr = JSONArray()
        try {
           storesByAddress[LocationUtility.getSelectedAddress()?.entity_id]?.forEach {
                storeArr.put(it.id)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return storeArr.toString()
    }

    /**
     * Recomputes each cached store's cost against the current cart. Stores whose products are null
     * keep their previous cost.
     */
    fun updateAllStoresTotal() {
        if (LocationUtility.getSelectedAddress() != null) {
           storesByAddress[LocationUtility.getSelectedAddress()?.entity_id]?.forEach { store ->
                if (store.products == null) {
                    return@forEach
                }
                var newTotalCartAmount = 0.0
                // A cart item that is not from a coupon adds its quantity times the store's own
                // price for each store product with the same entityId. Coupon items use the cart's
                // price. Example: qty 2 at store price "3.50" adds 7.0, and a coupon item with a
                // null price adds 0.0.
                ProductHelper.getCart().products.forEach {
                    if (!it.isFromCoupon) {
                        store.products.orEmpty().forEach { storeProduct ->
                            if (storeProduct.entityId == it.entityId) {
                                newTotalCartAmount += (storeProduct.price?.toDouble()
                                    ?: 0.0) * it.qty


                            }
                        }
                    } else {

                        newTotalCartAmount += (it.price?.toDouble()
                            ?: 0.0) * it.qty



                    }
                }
                store.cost = newTotalCartAmount
             }
        }
    }

    /**
     * Returns a new list with every input store in order; null or empty input gives an empty list.
     */
    fun getAvailableStoresList(storesInput: List<Colmado>?): List<Colmado> {
        val availableStores = mutableListOf<Colmado>()
       storesInput?.let {
           if (it.isEmpty()) {
               return availableStores
           }
           it.forEach { colmado ->
               availableStores.add(colmado)

           }
           return availableStores
       }
        return availableStores
    }

    fun getStoresEntityIds(stores: List<Colmado>): List<String> {
        // A null id becomes an empty string, so the result keeps the same size and order as the
        // input.
        return stores.map { it.id.orEmpty()}
    }

    /**
     * indexOf relies on Colmado equality, so this returns the instance held in storesList when an
     * equal one exists, and the argument otherwise.
     */
    fun getParsedStore(store: Colmado): Colmado {
        val position = storesList.indexOf(store)
        return if (position > -1) storesList[position] else store
    }

    /**
     * Compares the store id with the default address's favorite store id as a string; no default
     * address or no favorite means false.
     */
    fun isFavoriteStore(store: Colmado): Boolean{
        val defaultAddress = AddressUtility.getInstance().getDefaultAddress()
        if(defaultAddress != null && defaultAddress.favoriteStoreEntityId != null){
            if(store.id == defaultAddress.favoriteStoreEntityId!!.toString())
                return true
        }
        return false
    }
}
