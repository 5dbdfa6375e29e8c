/*
 * Fetches the stores that can supply the cart's products, puts open stores before closed ones,
 * drops products without a price and flags products whose returned price no longer matches what
 * the cart accepted. Results come back in Output, which holds a success flag, the stores and an
 * error message. sortStores ranks pre-cart stores separately. resetShoppingCart commits a chosen
 * store to the shared ShoppingCartRepository, may rebuild the UI cart from it, and always saves
 * the cart to preferences.
 */
package net.norlario.colmapp.clean.usecases.preshoppingcart

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import net.norlario.colmapp.clean.base.BaseInteractor
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository
import net.norlario.colmapp.clean.data.source.repositories.StoreRepository
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.StoresByProductsRequest
import net.norlario.colmapp.model.dto.StoresByProductsResponse
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.PreShoppingCartStore
import net.norlario.colmapp.utils.Utility
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility
import net.norlario.colmapp.utils.product.ProductHelper
import retrofit2.Response

class PreShoppingCartInteractor(var repository: StoreRepository = StoreRepository) :
    BaseInteractor() {

    /**
     * The Output is built first with an empty store list and an empty message, then filled by one
     * branch; the result is wrapped in a Single subscribed on the io scheduler.
     */
    fun getStoresByProducts(storesByProductsRequest: StoresByProductsRequest): io.reactivex.Single<PreShoppingCartInteractor.Output> {
        return repository.getStoresByProducts(storesByProductsRequest)
            .flatMap { response: Response<BaseResponse<StoresByProductsResponse>> ->
                val output =
                    PreShoppingCartInteractor.Output(
                        response.body()?.code == BaseResponse.CODE_200,
                        listOf(),
                        ""
                    )
                if (response.body()?.code == BaseResponse.CODE_200) {
                    val storesByProductsResponse: StoresByProductsResponse =
                        response.body()?.data as StoresByProductsResponse
                    val openStores = mutableListOf<Colmado>()
                    val closedStores = mutableListOf<Colmado>()
                    val orderedStores = mutableListOf<Colmado>()
                    // Keeps the server's order within each group; a null is_store_open counts as
                    // closed.
                    storesByProductsResponse.stores.forEach {
                        if (it.is_store_open == true) {
                            openStores.add(it)
                        } else {
                            closedStores.add(it)
                        }
                    }

                    orderedStores.addAll(openStores)
                    orderedStores.addAll(closedStores)
                    // The cart contents are read once here and compared against every returned
                    // product.
                    val orderProducts = ShoppingCartRepository.getProducts()
                    orderedStores.forEach {
                        val listProducts =
                            it.products?.toMutableList()
                        // Dropping null prices is required because the comparison below uses
                        // price!!.
                        listProducts?.removeAll {
                            it.price == null
                        }
                        it.products = listProducts
                        it.products?.forEach { product ->
                            // Flag the product when its new price falls outside the cart's accepted range
                            val isProductPriceChanged: Boolean =
                                orderProducts.any { orderProduct ->
                                    val productPrice = product.price!!
                                    // With cart min 10, max 20 and a new price of 25, the range
                                    // clause flags the product. With min and max both 0, only the
                                    // second clause can apply: a price that changed from 5 to 6 is
                                    // flagged, while an unchanged 5 is not.
                                    orderProduct.entityId == product.entityId && (
                                            ((orderProduct.min_price > 0.0 && orderProduct.max_price > 0.0) && !(productPrice >= orderProduct.min_price && productPrice <= orderProduct.max_price)) ||
                                                    ((product.price != orderProduct.price) && !(productPrice >= orderProduct.min_price && productPrice <= orderProduct.max_price))
                                            )
                                }
                            // The flag is only ever set to true here; resetShoppingCart clears it.
                            if (isProductPriceChanged)
                                product.isPriceChanged = true
                        }

                    }
                    output.stores = orderedStores
                } else {
                    // Falls back to parsing an empty string when there is no error body.
                    output.message = Utility.parseError(
                        response.errorBody()?.string() ?: ""
                    ).message
                }
                Single.just(output).subscribeOn(Schedulers.io())
            }
    }

    fun sortStores(list: List<PreShoppingCartStore>): List<PreShoppingCartStore> {
        val premiumOpenStores = mutableListOf<PreShoppingCartStore>()
        val normalOpenStores = mutableListOf<PreShoppingCartStore>()
        val closeStores = mutableListOf<PreShoppingCartStore>()
        val resultStores = mutableListOf<PreShoppingCartStore>()
        // A store that is premium but closed or unavailable falls into the last group, as does a
        // null store. Order within each group follows the input.
        list.forEach {
            if (it.store?.isPremium == true && it.store?.is_store_open == true && it.store?.isAvailability_status == true)
                premiumOpenStores.add(it)
            else if (it.store?.is_store_open == true && it.store?.isAvailability_status == true)
                normalOpenStores.add(it)
            else
                closeStores.add(it)
        }
        resultStores.addAll(premiumOpenStores)
        resultStores.addAll(normalOpenStores)
        resultStores.addAll(closeStores)
        return resultStores
    }

    fun resetShoppingCart(preShoppingCartStore: PreShoppingCartStore, isARepurchaseOrder: Boolean = false){
        // A null store leaves the repository's current store unchanged.
        preShoppingCartStore.store?.let { ShoppingCartRepository.setStore(it) }
        preShoppingCartStore.products.forEach { it.isPriceChanged = false }
        ShoppingCartRepository.setCurrentStoreProducts(preShoppingCartStore.products)
        val eventSession = EventSessionRepository.eventSession

        // The UI cart is rebuilt when the store covers every cart item, for a repurchase, or when
        // an event session turns off automatic store selection. For example, with 3 products and 1
        // coupon in the cart, a store offering 4 products triggers the rebuild, while one offering
        // 3 does not.
        if ((preShoppingCartStore.products.size == (ShoppingCartRepository.getProducts().size + ShoppingCartRepository.getCoupons().size)) ||
            isARepurchaseOrder || (eventSession != null && !eventSession.automaticStoreSelection)) {
            // Clears the cart first, then adds this store's products and coupons.
            ShoppingCartUIUtility.getInstance().cleanUpShoppingCart(context)
            ShoppingCartUIUtility.getInstance().addAll(context, preShoppingCartStore.products)
            ShoppingCartUIUtility.getInstance().addAllCoupons(context, preShoppingCartStore.coupons)
        }
        // The cart is saved whichever branch ran.
        ProductHelper.saveCartToPreferences(context)
    }

    /**
     * The fields are var because getStoresByProducts fills in stores or message after the Output
     * is built.
     */
    data class Output(
        var isSuccess: Boolean,
        var stores: List<Colmado>,
        var message: String
    )
}
