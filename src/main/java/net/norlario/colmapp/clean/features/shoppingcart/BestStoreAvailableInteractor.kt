/*
 * Picks the store that will serve the shopping cart and loads the cart with that store's offer.
 * Both public flows send the cart's product ids with one or more store ids to
 * `getStoresByProducts`. They wrap each returned store in a `PreShoppingCartStore` whose products
 * and coupons come from matching the response against `ShoppingCartRepository`. They then pick one
 * entry, reset the cart with it and record its store in the repository. `getBestAvailableStore`
 * ranks the entries through `chooseTheBestStore`, which first prunes them in `setUpStores`, while
 * `updateShopingCartWithStore` takes the first sorted entry.
 */
package net.norlario.colmapp.clean.features.shoppingcart

import io.reactivex.Single
import net.norlario.colmapp.clean.base.Constants
import net.norlario.colmapp.clean.data.source.repositories.ProductsRepository
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository
import net.norlario.colmapp.clean.data.source.repositories.StoreRepository
import net.norlario.colmapp.clean.features.finances.FinancesInteractor
import net.norlario.colmapp.clean.usecases.preshoppingcart.PreShoppingCartInteractor
import net.norlario.colmapp.model.dto.StoresByProductsRequest
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.PreShoppingCartStore
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.utils.Utility
import net.norlario.colmapp.utils.store.StoreUtility

/**
 * All three collaborators have defaults, so the class can be built with no arguments; the code
 * also reads `ShoppingCartRepository` directly as well as through the field.
 */
class BestStoreAvailableInteractor(
    private val preShoppingCartInteractor: PreShoppingCartInteractor = PreShoppingCartInteractor(),
    private val shoppingCartRepository: ShoppingCartRepository = ShoppingCartRepository,
    private val financesInteractor: FinancesInteractor = FinancesInteractor()
) {
    /**
     * The cart reset and `setStore` run inside `flatMap`, so they happen only when the returned
     * `Single` is subscribed and the request succeeds.
     */
    fun getBestAvailableStore(
        availableStores: List<Colmado> = StoreRepository.getStoresList(),
        allProducts: List<Product>,
        withPreferredPaymentMethod: Utility.PaymentMethod? = null,
    ): Single<PreShoppingCartStore> {

        val request = StoresByProductsRequest().apply {
            storeIds = StoreRepository.getStoresEntityIds(availableStores)
            productIds = ArrayList(ProductsRepository.getProductsEntityIds(allProducts))
        }

        return preShoppingCartInteractor.getStoresByProducts(request).flatMap { storesResponse ->

            val dataSource: MutableList<PreShoppingCartStore> = mutableListOf()

            // Builds one entry per store in the response, in response order, before `sortStores`
            // reorders them.
            storesResponse.stores.forEach { store ->
                PreShoppingCartStore().apply {
                    this.store = StoreUtility.getInstance().getParsedStore(store)
                    // A store whose `products` is null gets empty product and coupon lists.
                    setPreShoppingCartProducts(store.products ?: emptyList(), this)
                }.also {
                    dataSource.add(it)
                }
            }

            // A mutable copy of the sorted list is passed because `chooseTheBestStore` removes and
            // sorts entries in place.
            chooseTheBestStore(preShoppingCartInteractor.sortStores(dataSource).toMutableList(), withPreferredPaymentMethod).also { bestStore ->
                preShoppingCartInteractor.resetShoppingCart(bestStore)
                // The store is written to the repository only when the chosen entry carries a
                // parsed store.
                bestStore?.store?.also { shoppingCartRepository.setStore(it) }
            }.let { Single.just(it) }
        }
    }


    /**
     * Rebuilds the cart for one given store using every product currently in the cart.
     */
    fun updateShopingCartWithStore(store: Colmado): Single<PreShoppingCartStore>{

        val request = StoresByProductsRequest().apply {
            storeIds = StoreRepository.getStoresEntityIds(arrayListOf(store))
            productIds = ArrayList(ProductsRepository.getProductsEntityIds(ShoppingCartRepository.getAllProducts()))
        }

        return preShoppingCartInteractor.getStoresByProducts(request).flatMap { storesResponse ->

            val dataSource: MutableList<PreShoppingCartStore> = mutableListOf()

            storesResponse.stores.forEach { storeInList ->
                PreShoppingCartStore().apply {
                    this.store = StoreUtility.getInstance().getParsedStore(storeInList)
                    setPreShoppingCartProducts(storeInList.products ?: emptyList(), this)
                }.also {
                    dataSource.add(it)
                }
            }

            // This takes the first sorted entry directly, so it skips the pruning, open-store
            // checks and payment ranking of `chooseTheBestStore`.
            preShoppingCartInteractor.sortStores(dataSource)[0].also { bestStore ->
                preShoppingCartInteractor.resetShoppingCart(bestStore)
                bestStore?.store?.also { shoppingCartRepository.setStore(it) }
            }.let { Single.just(it) }
        }
    }

    /**
     * Keeps only response items that also appear in the cart, matched with `indexOf`, so the match
     * depends on `Product` equality.
     */
    private fun setPreShoppingCartProducts(
        inputProducts: List<Product>,
        preShoppingCartStore: PreShoppingCartStore

    ){

            val productsListWithPrice= mutableListOf<Product>()
            val couponsListWithPrice= mutableListOf<Product>()

            inputProducts.forEach {

                val productPosition = ShoppingCartRepository.getProducts().indexOf(it)
                if (productPosition > -1){
                    val product = Product(ShoppingCartRepository.getProducts()[productPosition])
                    // Each temperature variant takes price and price-changed flag from the cart
                    // entry, while other products take them from the response item.
                    if (product.canTemperatureBeSelected == "1"){
                        ShoppingCartRepository.getTemperatureProduct(product).forEach {childProduct ->
                            childProduct?.price = product.price
                            childProduct?.isPriceChanged = product.isPriceChanged
                            childProduct?.also {
                                productsListWithPrice.add(it)
                            }
                        }
                    } else {
                        product.price = it.price
                        product.isPriceChanged = it.isPriceChanged
                        productsListWithPrice.add(product)
                    }
                }

                // The coupon check is independent of the product check, so one response item can
                // land in both lists.
                val couponPosition = ShoppingCartRepository.getCoupons().indexOf(it)
                if (couponPosition > -1){
                    couponsListWithPrice.add(Product(ShoppingCartRepository.getCoupons()[couponPosition]))
                }

            }

            preShoppingCartStore.products = productsListWithPrice
            preShoppingCartStore.coupons = couponsListWithPrice

    }

    /**
     * Ranking proceeds in this order: prune, return a lone survivor, order by product count
     * descending, set aside closed or unavailable stores, honour an explicit payment method, then
     * rank stores tied at the highest product count by the user's payment preference, rating,
     * distance and delivery time.
     */
    fun chooseTheBestStore(storesList: MutableList<PreShoppingCartStore>, withPreferredPaymentMethod: Utility.PaymentMethod?): PreShoppingCartStore {

        setUpStores(storesList)

        if (storesList.size == 1) return storesList[0]

        // `sortByDescending` is stable, so stores with equal counts keep the order from
        // `sortStores`.
        if (storesList.size > 1) storesList.sortByDescending { it.products.size }

        // When the user's selected payment method reads CASH_PAYMENT_METHOD_ID, cash support ranks
        // first in the final sort; otherwise card support does.
        val preferredPaymentMethod = financesInteractor.getUserSelectedPaymentMethod().toString() == Constants.CASH_PAYMENT_METHOD_ID

        val storesToAddToFrontOfTheList: MutableList<PreShoppingCartStore> = mutableListOf()

        // Closed or unavailable stores are removed from ranking and only returned when no open
        // store remains.
        storesList.forEach {
            if (it.store?.is_store_open == false || it.store?.isAvailability_status == false){
                storesToAddToFrontOfTheList.add(it)
            }
        }

        storesList.removeAll(storesToAddToFrontOfTheList)

        //Prioritize withPreferredPaymentMethod if included on parameters
        withPreferredPaymentMethod?.also { paymentMethod ->
            val filteredList : MutableList<PreShoppingCartStore> = mutableListOf()
            filteredList.addAll(storesList)

            // Keeps stores that accept cash when CASH is requested, and stores that accept cards
            // for any other method.
            filteredList.retainAll { preShoppingCartStore: PreShoppingCartStore ->
                if (paymentMethod == Utility.PaymentMethod.CASH) {
                    preShoppingCartStore.store?.isCashSupported() == true
                } else {
                    preShoppingCartStore.store?.isTarjetaSupported() == true
                }
            }

            // Negating rating sorts higher ratings first, then shorter distance, then shorter
            // minimum delivery time; in `compareBy`, null values sort before non-null ones.
            filteredList.sortWith(
                compareBy<PreShoppingCartStore> { -it.store!!.rating!! }
                    .thenBy {  it.store?.distance }
                    .thenBy {  it.store?.minDeliveryTime }
            )

            // If no open store supports the requested method, ranking falls through to the general
            // rules below.
            if (filteredList.size > 0){
                return filteredList[0]
            }
        }

        val filteredList : MutableList<PreShoppingCartStore> = mutableListOf()
        // Because the list is sorted by product count descending, the first entry holds the
        // maximum; counts 5, 5, 3 keep only the two stores with 5.
        val numberProductsInSuperList : Int = storesList.firstOrNull()?.products?.size ?: 0

        storesList.forEach {
            if (it.products.size == numberProductsInSuperList) filteredList.add(it)
        }

        // `false` sorts before `true`, so negating support puts supporting stores first; with cash
        // preferred, a cash store rated 3 beats a card-only store rated 5.
        filteredList.sortWith(
            compareBy<PreShoppingCartStore> {
                if (preferredPaymentMethod)
                    !(it.store?.isCashSupported() ?: false)
                else
                    !(it.store?.isTarjetaSupported() ?: false)
            }
                .thenBy { -it.store!!.rating!! }
                .thenBy {  it.store?.distance }
                .thenBy {  it.store?.minDeliveryTime }
        )

        // Falls back to the first open store, then to the first closed or unavailable one.
        if (filteredList.size >= 1){
            return filteredList[0]
        } else {
            if (storesList.size >= 1) return storesList[0]
            else return storesToAddToFrontOfTheList[0]
        }

    }

    /**
     * Drops items no longer in the cart, copies cart quantities onto the remaining products, and
     * removes stores left with nothing.
     */
    private fun setUpStores(storesList: MutableList<PreShoppingCartStore>){
            val nonExistentProductsInShoppingCart :MutableList<Product> =  mutableListOf()
            val nonExistentCouponsInShoppingCart :MutableList<Product> =  mutableListOf()
            val storesWithEmptyList :MutableList<PreShoppingCartStore> =  mutableListOf()

            storesList.forEach { preShoppingCartStore ->
                val closedStore = preShoppingCartStore.store?.is_store_open == false ||
                        preShoppingCartStore.store?.isAvailability_status == false

                preShoppingCartStore.getAllProducts().forEach { product ->
                    when(product.productType){
                        // Regular and promotion products must exist in the cart's product list;
                        // otherwise they are queued for removal.
                        Product.ProductType.REGULAR,
                        Product.ProductType.PROMOTION -> {
                            val productPosition = ShoppingCartRepository.getProducts().indexOf(product)
                            if (productPosition < 0) nonExistentProductsInShoppingCart.add(product)
                            else {
                                // Temperature products take their quantity from the matching
                                // variant only when the repository finds one; otherwise the
                                // quantity is left unchanged.
                                if (product.canTemperatureBeSelected == "1"){
                                    ShoppingCartRepository.temperatureProductExists(product)?.also {
                                        product.qty = it.qty
                                    }
                                } else product.qty = ShoppingCartRepository.getProducts()[productPosition].qty

                            }
                        }
                        Product.ProductType.COUPON -> {
                            // Coupons are checked for presence only; their quantity is not synced.
                            if (ShoppingCartRepository.getCoupons().indexOf(product) < 0)
                                nonExistentCouponsInShoppingCart.add(product)
                        }
                        else -> { /** Empty case nothing to do here!**/ }
                    }

                }
                // `removeAll` removes by equality from this store's own lists.
                preShoppingCartStore.products.removeAll(nonExistentProductsInShoppingCart)
                preShoppingCartStore.coupons.removeAll(nonExistentCouponsInShoppingCart)

                if (preShoppingCartStore.isPreShoppingCartStoreEmpty())
                    storesWithEmptyList.add(preShoppingCartStore)

                // The product buffer is reused for each store, so it is cleared before the next
                // store is processed.
                nonExistentProductsInShoppingCart.clear()
            }

            // Empty stores are removed after the loop, because removing from `storesList` inside
            // its own `forEach` would throw `ConcurrentModificationException`.
            storesList.removeAll(storesWithEmptyList)

            storesWithEmptyList.clear()

    }

}
