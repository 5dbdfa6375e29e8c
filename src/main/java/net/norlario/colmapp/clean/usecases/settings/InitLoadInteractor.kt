/*
 * Turns server responses into shared app state: it fetches catalog, store, address, category and
 * banner data and writes it both to the injected repositories and to the older singleton helpers.
 * The full-load path (fetchInitLoad, initLoadGuessUser) fills the repositories first, then runs
 * processLegacyInitLoad, then clears the "should fetch" preference flag, and finally reprices the
 * shopping cart. fetchLastRedisUpdate compares a server timestamp with the stored one to decide
 * whether a full load is needed, and performFetchLastRedisUpdate queues a background worker for
 * that check. Every public fetch emits an Output built inside flatMap, so an exception thrown
 * while writing state reaches the subscriber as an error.
 */
package net.norlario.colmapp.clean.usecases.settings

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import io.reactivex.Single
import net.norlario.colmapp.clean.base.BaseInteractor
import net.norlario.colmapp.clean.data.models.address.ListAddressResponse
import net.norlario.colmapp.clean.data.source.local.PreferencesManager
import net.norlario.colmapp.clean.data.source.remote.GeneralService
import net.norlario.colmapp.clean.data.source.repositories.AddressRepository
import net.norlario.colmapp.clean.data.source.repositories.CategoryRepository
import net.norlario.colmapp.clean.data.source.repositories.ProductsRepository
import net.norlario.colmapp.clean.data.source.repositories.SettingsRepository
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository
import net.norlario.colmapp.clean.data.source.repositories.StoreRepository
import net.norlario.colmapp.clean.services.FetchDataUpdateTimeWorker
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.InitLoadResponse
import net.norlario.colmapp.model.entities.Address
import net.norlario.colmapp.utils.Utility
import net.norlario.colmapp.utils.address.AddressUtility
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility
import net.norlario.colmapp.utils.category.CategoryUtility
import net.norlario.colmapp.utils.product.ProductArrayList
import net.norlario.colmapp.utils.product.ProductHelper
import net.norlario.colmapp.utils.store.StoreUtility
import net.norlario.colmapp.utils.user.UserUtility
import retrofit2.Response

class InitLoadInteractor(
    private val addressRepository: AddressRepository = AddressRepository,
    private val productRepository: ProductsRepository = ProductsRepository,
    private val storeRepository: StoreRepository = StoreRepository,
    private val categoryRepository: CategoryRepository = CategoryRepository,
    private val settingsRepository: SettingsRepository = SettingsRepository,
    private val api: GeneralService.GeneralApi = GeneralService().api,
    private val shoppingCartRepository: ShoppingCartRepository = ShoppingCartRepository
) : BaseInteractor() {

    /**
     * Null when the base context is null; every preference read or write below is then skipped,
     * and stored values fall back to 0.
     */
    private val preferencesManager: PreferencesManager? = context?.let { PreferencesManager(it) }

    /**
     * The fields are mutable so each fetch can set message or shouldCallInitLoad after building
     * the instance from the HTTP status.
     */
    data class Output(
        var isSuccess: Boolean = false,
        var shouldCallInitLoad: Boolean = false,
        var message: String = ""
    )

    /**
     * isSuccess reflects only the HTTP status; when the body or its data is null, Output is still
     * emitted but no state is touched.
     */
    fun fetchInitLoad(event: String? = null): Single<Output> {
        /**
         * A non-null event selects the event-specific endpoint; otherwise the general init load is
         * used.
         */
        return (event?.let { api.initLoadByEvent(it) } ?: api.initLoad())
            .flatMap { response ->
                val output = Output(response.isSuccessful, false, response.message())
                response.body()?.data?.let { initLoadData ->
                    val stores = initLoadData.stores ?: emptyList()
                    val addresses = initLoadData.addresses ?: emptyList()
                    val products = initLoadData.products ?: emptyList()
                    val categories = initLoadData.categories ?: emptyList()
                    val banners = initLoadData.banners ?: emptyList()
                    val defaultWebViewUrl = initLoadData.creditCardWebViewUrl

                    // singleOrNull yields null for zero matches and also for two or more, so the
                    // default URL is used unless exactly one banner has this title.
                    val cardnetStepBanner = banners.filter { it.title == "Cardnet Steps" }
                        .singleOrNull()
                    val webViewUrl = if (cardnetStepBanner != null) cardnetStepBanner.urlWebview else defaultWebViewUrl

                    // The tutorial URL may come from the banner, while crediCartWebViewUrl below
                    // always keeps the server default.
                    settingsRepository.creditCardTutorial = webViewUrl
                    addressRepository.addresses = addresses.toMutableList()
                    storeRepository.loadStoresMap(stores)
                    productRepository.banners = banners
                    productRepository.products = ProductArrayList().apply { addAll(products) }
                    // Indexes each product under every non-null category id it lists.
                    productRepository.products.forEach { product ->
                        product.categories?.forEach { categoryId ->
                            categoryId?.let {
                                // Add the product to the map by category
                                val productList = ProductHelper.getProductsByCategory()[categoryId]
                                if (productList != null && !productList.contains(product)) {
                                    productRepository.productsByCategory[categoryId]?.add(product)
                                } else {
                                    productRepository.productsByCategory[categoryId] =
                                        arrayListOf(product)
                                }
                            }
                        }
                    }
                    settingsRepository.crediCartWebViewUrl = defaultWebViewUrl
                    categoryRepository.categories = categories
                    // Runs after the repositories are filled, so both the new and legacy stores
                    // hold the same response data.
                    processLegacyInitLoad(initLoadData)
                    // Cleared only when the response carried data, so a failed or empty load
                    // leaves the flag set.
                    preferencesManager?.setShouldFetchInitLoad(false)
                    shoppingCartRepository.updateProductsPrice(products)
                }
                Single.just(output)
            }
    }

    /**
     * Temporal method to keep backward compatibility.
     */
    @Deprecated("We are going to replace this with fetchInitLoad.")
    private fun processLegacyInitLoad(initLoad: InitLoadResponse) {
        // Addresses are copied only for signed-in users; for a guest, existing address state is
        // left unchanged.
        if (!UserUtility.isGuestUser()) {
            AddressUtility.getInstance().setAddresses(initLoad.addresses ?: emptyList())
            AddressRepository.addresses = initLoad.addresses?.toMutableList() ?: mutableListOf<Address>()
        }
        StoreUtility.getInstance().loadStoresMap(initLoad.stores)
        // Products and the category index are cleared before refilling, so products missing from
        // this response do not survive.
        ProductHelper.getProducts().clear()
        ProductHelper.getProductsByCategory().clear()
        ProductHelper.getPromotionsAndBanners()
            .removeAll(ProductHelper.getPromotions())
        ProductHelper.getProducts().addAll(initLoad.products ?: emptyList())
        // Rebuilds the legacy category index from the freshly added product list.
        ProductHelper.getProducts().forEach { product ->
            product.categories?.forEach { categoryId ->
                categoryId?.let {
                    // Add the product to the map by category
                    val list = ProductHelper.getProductsByCategory()[categoryId]
                    if (list != null && !list.contains(product)) {
                        ProductHelper.getProductsByCategory()[categoryId]?.add(product)
                    } else {
                        ProductHelper.getProductsByCategory()[categoryId] = arrayListOf(product)
                    }
                }
            }
        }
        ProductHelper.getPromotionsAndBanners().clear()
        ProductHelper.getPromotionsAndBanners()
            .addAll(ProductHelper.getPromotions())
        ProductHelper.setProductsDetailList(ProductHelper.getProducts())
        // Reconciles the saved cart with the new catalog: items absent from it are dropped and the
        // rest take its current price.
        val cart = ProductHelper.getCartFromPreferences(context)
        // Removals go to a copy because the loop iterates over cart; removing from the list being
        // iterated would fail. Example: cart A, B with catalog A at 5.0 leaves a cart of A priced
        // 5.0.
        val cartCopy = cart.toMutableList()
        cart.forEach { product ->
            val index = ProductHelper.getProducts().indexOf(product)
            if (index < 0) {
                // Removes the element because is not included in the current product list.
                cartCopy.remove(product)
            } else {
                product.price = ProductHelper.getProducts()[index].price
            }
        }
        // The UI cart is emptied and then refilled, so it ends up holding exactly the reconciled
        // items.
        ShoppingCartUIUtility.getInstance().removeAll(context)
        ShoppingCartUIUtility.getInstance().addAll(context, cartCopy)
        CategoryUtility.setCategories(initLoad.categories)
    }

    /**
     * Loads product details for one store and mode; message stays empty on success because it is
     * not taken from the response.
     */
    fun fetchInitLoadByStore(storeId: String, modeOption: String): Single<Output> {
        return productRepository.fetchProductsDetailInStore(storeId, modeOption)
            .flatMap { response ->
                val output = Output(response.isSuccessful, false)
                if (response.isSuccessful) {
                    // removeAll runs before updateProductsCheckIn and addAll runs after it, so the
                    // combined list swaps whatever getPromotionsCheckin returns at each point.
                    ProductHelper.getCheckinPromotionsAndBanners()
                        .removeAll(ProductHelper.getPromotionsCheckin())
                    ProductHelper.updateProductsCheckIn(response.body()?.data?.products)
                    ProductHelper.getCheckinPromotionsAndBanners()
                        .addAll(ProductHelper.getPromotionsCheckin())
                } else {
                    // On failure, the message comes from the parsed error body.
                    val error = Utility.parseError(response.errorBody()?.string())
                    output.message = error.message
                }
                Single.just(output)
            }
    }

    /**
     * With KEEP, a request is dropped if work under this unique name is already pending or
     * running, so repeated calls do not stack workers.
     */
    fun performFetchLastRedisUpdate() {
        OneTimeWorkRequest.Builder(FetchDataUpdateTimeWorker::class.java)
            .build()
            .also { workRequest ->
                WorkManager
                    .getInstance()
                    .beginUniqueWork(
                        "FETCH_REDIS_UPDATE_TIME",
                        ExistingWorkPolicy.KEEP,
                        workRequest
                    )
                    .enqueue()
            }
    }

    /**
     * Decides whether a full init load is needed by comparing the server's last update time with
     * the stored one.
     */
    fun fetchLastRedisUpdate(): Single<Output> {
        return api.getLastRedisUpdate()
            .flatMap { response ->
                val output = Output(response.isSuccessful, false)
                if (response.isSuccessful) {
                    // A missing server value counts as 0, which is never greater than a
                    // non-negative stored time.
                    val newLastUpdate = response.body()?.data?.lastUpdate ?: 0
                    // Example: stored 100, server 150 gives shouldCallInitLoad true and stores
                    // 150; server 100 gives false.
                    val lastUpdate = preferencesManager?.getRedisLastUpdatedTime() ?: 0
                    // Boolean state that determines if the init load needs to be triggered in order to retrieve the new data.
                    output.shouldCallInitLoad = newLastUpdate > lastUpdate
                    // Persist the new update.
                    preferencesManager?.setRedisLastUpdatedTime(newLastUpdate)
                } else {
                    val error = Utility.parseError(response.errorBody()?.string())
                    output.message = error.message
                }
                Single.just(output)
            }
    }

    /**
     * Works like fetchInitLoad but takes the event and coordinates, and leaves address data alone.
     */
    fun initLoadGuessUser(event: String, lat: String, lng: String): Single<Output> {
        // Runs when this method is called, before any subscription, so the cart is emptied even if
        // the returned Single is never subscribed.
        ShoppingCartUIUtility.getInstance().cleanUpShoppingCart(context)
        return api.initLoadGuessUser(event, lat, lng)
            .flatMap { response ->
                val output = Output(response.isSuccessful, false, response.message())
                response.body()?.data?.let { initLoadData ->
                    val stores = initLoadData.stores ?: emptyList()
                    val products = initLoadData.products ?: emptyList()
                    val categories = initLoadData.categories ?: emptyList()
                    val banners = initLoadData.banners ?: emptyList()
                    val defaultWebViewUrl = initLoadData.creditCardWebViewUrl

                    val cardnetStepBanner = banners.filter { it.title == "Cardnet Steps" }
                        .singleOrNull()
                    val webViewUrl = if (cardnetStepBanner != null) cardnetStepBanner.urlWebview else defaultWebViewUrl

                    settingsRepository.creditCardTutorial = webViewUrl
                    storeRepository.loadStoresMap(stores)
                    productRepository.banners = banners
                    productRepository.products = ProductArrayList().apply { addAll(products) }
                    productRepository.products.forEach { product ->
                        product.categories?.forEach { categoryId ->
                            categoryId?.let {
                                // Add the product to the map by category
                                val productList = ProductHelper.getProductsByCategory()[categoryId]
                                if (productList != null && !productList.contains(product)) {
                                    productRepository.productsByCategory[categoryId]?.add(product)
                                } else {
                                    productRepository.productsByCategory[categoryId] =
                                        arrayListOf(product)
                                }
                            }
                        }
                    }
                    settingsRepository.crediCartWebViewUrl = defaultWebViewUrl
                    categoryRepository.categories = categories
                    // The legacy step still writes addresses if UserUtility does not report a
                    // guest at this point.
                    processLegacyInitLoad(initLoadData)
                    preferencesManager?.setShouldFetchInitLoad(false)
                    shoppingCartRepository.updateProductsPrice(products)
                }
                Single.just(output)
            }
    }

    /**
     * Delegates directly to the repository; the caller receives the raw Retrofit response with no
     * state changes.
     */
    fun getInitLoadAddress(): Single<Response<BaseResponse<ListAddressResponse>>> =
        addressRepository.getAddressList()
}
