/*
 * Wraps the beer-holiday survey, store lookup and per-store product loading as RxJava Singles that
 * each emit an Output. Survey and store calls turn the repository's HTTP response into a success
 * flag and message, using an empty message or list when the body is missing. All three store
 * lookups end in the Location overload; the no-argument one first fetches the last accurate known
 * location. Product loading clears the shared shopping cart and then re-adds the required
 * products, so it changes cart state used across the app.
 */
package net.norlario.colmapp.clean.features.beerholiday

import android.location.Address
import android.location.Location
import io.reactivex.Single
import net.norlario.colmapp.clean.base.BaseInteractor
import net.norlario.colmapp.clean.data.source.repositories.StoreRepository
import net.norlario.colmapp.clean.data.source.repositories.UserRepository
import net.norlario.colmapp.clean.usecases.location.LocationFetchUseCase
import net.norlario.colmapp.clean.usecases.settings.InitLoadInteractor
import net.norlario.colmapp.model.dto.BeerHolidayStoresRequest
import net.norlario.colmapp.model.dto.BeerHolidaySurveyRequest
import net.norlario.colmapp.model.entities.BeerHolidayQuestion
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.utils.ColmappCallBack
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility
import net.norlario.colmapp.utils.product.ProductHelper

class BeerHolidayInteractor : BaseInteractor() {

    private val storeRepository = StoreRepository
    /**
     * Property initializers run during construction, so a null context at that moment throws here.
     */
    private val locationFetchUseCase = LocationFetchUseCase(context!!)
    private val initLoadInteractor = InitLoadInteractor()
    var selectedStore: Colmado? = null

    fun submitSurvey(cndCode: String,
                     answers: List<BeerHolidayQuestion>,
                     comment: String): Single<Output> {
        val request = BeerHolidaySurveyRequest()
        request.apply {
            this.cndCode = cndCode
            this.answers = answers
            this.comment = comment
        }

        // A non-2xx reply still emits an Output, with isSuccessful false. A network or location
        // error fails the Single instead of producing an Output.
        return storeRepository.submitBeerHolidaySurvey(request)
            .flatMap { response ->
                Single.just(
                    Output(response.isSuccessful, response.body()?.message ?: "")
                )
            }
    }

    fun getSuggestedStores(allStores: Boolean = false): Single<Output> {
        return this.locationFetchUseCase.performFetchLastAccurateKnownLocation()
            .flatMap { location ->
                this.getSuggestedStores(location, allStores)
            }
    }

    fun getSuggestedStores(latitude: Double, longitude: Double, allStores: Boolean = false): Single<Output> {
        // This Location only carries the coordinates into the overload below, which reads nothing
        // else from it.
        val location = Location("").apply {
            this.latitude = latitude
            this.longitude = longitude
        }
        return this.getSuggestedStores(location, allStores)
    }

    fun getSuggestedStores(location: Location, allStores: Boolean = false): Single<Output> {
        val request = BeerHolidayStoresRequest()
        request.latitude = location.latitude.toString()
        request.longitude = location.longitude.toString()
        // The flag is sent as a string. For example, allStores = true sends "0", and the default
        // false sends "1".
        request.beerHoliday = if(allStores) "0" else "1"
        return this.storeRepository.getBeerHolidayStores(request)
            .flatMap { response ->
                Single.just(Output(response.isSuccessful, response.body()?.message?: "", response.body()?.data?.stores ?: emptyList()))
            }
    }

    fun fetchProductsByStore(storeId: String, modeOption: String, mustAddProducts: List<String> = emptyList()): Single<Output> {
        return this.initLoadInteractor.fetchInitLoadByStore(storeId, modeOption)
            .flatMap{ initLoadOutput ->
                val output = Output(initLoadOutput.isSuccess, initLoadOutput.message)
                // On failure the cart is left untouched and products stays empty. On success the
                // cart is emptied before any required product is re-added.
                if(initLoadOutput.isSuccess) {
                    ShoppingCartUIUtility.getInstance().removeAll(context)
                    // The check-in list may hold other types, and only Product instances are kept.
                    output.products = ProductHelper.getProductsCheckin().asSequence()
                        .filter { it is Product }
                        .map { it as Product }
                        .toList()
                    // Required IDs that are missing from the fetched products are silently
                    // skipped. Repeated entities in the list are added once per occurrence.
                    output.products
                        .filter { mustAddProducts.contains(it.entityId) }
                        .forEach { addProductToCart(it) }
                }
                Single.just(output)
            }
    }

    fun addProductToCart(product: Product) {
        ShoppingCartUIUtility.getInstance().add(product, this.context, object: ColmappCallBack<Any?> {
            override fun onReady(parameter: Any?) {
                // Runs only once the cart reports the add is ready. It throws if no customer is
                // loaded at that point.
                LogEventUtility.logAddedToCartEvent(UserRepository.customer!!.fullName, product, context)
            }
        })
    }

    fun cleanShoppingCart() {
        ShoppingCartUIUtility.getInstance().removeAll(context)
    }

    /**
     * Fields are mutable so that fetchProductsByStore can fill in products after construction. The
     * shown code never sets address.
     */
    data class Output(var isSuccessful: Boolean = false,
                      var message: String = "",
                      var stores: List<Colmado> = emptyList(),
                      var address: Address? = null,
                      var products: List<Product> = emptyList()) {
    }

}
