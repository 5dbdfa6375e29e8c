/*
 * Builds the list of stores that can fill the current cart and acts on the store the user picks.
 * loadPreShoppingCartStoreList reads saved stores and cart products and sends their ids through
 * the interactor. Each returned store becomes a PreShoppingCartStore holding the cart products and
 * coupons it carries, and the sorted list reaches the view on the main thread. selectStore checks
 * the order minimum before resetting the cart for that store and navigating. Pending requests stay
 * in compositeDisposable until cleanDisposables clears them.
 */
package net.norlario.colmapp.clean.features.preshoppingcart

import android.util.Log
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.source.repositories.ProductsRepository
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository
import net.norlario.colmapp.clean.data.source.repositories.StoreRepository
import net.norlario.colmapp.clean.usecases.preshoppingcart.PreShoppingCartInteractor
import net.norlario.colmapp.model.dto.StoresByProductsRequest
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.PreShoppingCartStore
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.utils.cart.ShoppingCartHelper
import net.norlario.colmapp.utils.store.StoreUtility

class PreShoppingCartPresenter(private val preShoppingCartInteractor: PreShoppingCartInteractor = PreShoppingCartInteractor()) :
        BasePresenter<PreShoppingCartContract.View>(), PreShoppingCartContract.Presenter<PreShoppingCartContract.View> {

    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    private val TAG: String = PreShoppingCartPresenter::class.java.name

    /**
     * With no saved stores the user is sent to suggest a store; with stores but an empty cart
     * nothing happens, not even the loading dialog.
     */
    override fun loadPreShoppingCartStoreList() {
        val availableStores: List<Colmado> = StoreRepository.getStoresList()
        if (availableStores.isNotEmpty()) {
            val allProducts = ShoppingCartRepository.getAllProducts()
            if (allProducts.isNotEmpty())
                loadStoresByProducts(availableStores, allProducts)
        } else {
            view?.goToSuggestStoreActivity()
        }
    }

    private fun loadStoresByProducts(availableStores: List<Colmado>, allProducts: List<Product>) {
        // The dialog opened here is closed by StoresByProductsObserver on both success and error.
        view?.showLoadingDialog()
        val request = StoresByProductsRequest()
        request.storeIds = StoreRepository.getStoresEntityIds(availableStores)
        request.productIds = ArrayList(ProductsRepository.getProductsEntityIds(allProducts))
        val disposable = preShoppingCartInteractor.getStoresByProducts(request)
                .flatMap { output ->
                    var list: MutableList<PreShoppingCartStore> = ArrayList()
                    // A store whose products field is null gets empty product and coupon lists
                    // rather than failing.
                    output.stores.forEach { colmado ->
                        val store = PreShoppingCartStore()
                        store.store = StoreUtility.getInstance().getParsedStore(colmado)
                        setPreShoppingCartProducts(colmado.products ?: emptyList(), store)
                        list.add(store)
                    }
                    Single.just(preShoppingCartInteractor.sortStores(list))
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(StoresByProductsObserver())
        compositeDisposable.add(disposable)
    }


    private inner class StoresByProductsObserver : DisposableSingleObserver<List<PreShoppingCartStore>>() {
        override fun onSuccess(preshoppingCartStores: List<PreShoppingCartStore>) {
            view?.hideLoadingDialog()
            view?.showStores(preshoppingCartStores)
        }

        /**
         * The error is only logged; the view gets no stores and no message.
         */
        override fun onError(e: Throwable) {
            view?.hideLoadingDialog()
            Log.e(TAG, "Error loading stores by products: ${e.message}")
            e.printStackTrace()
        }

    }

    /**
     * Keeps only returned products that match the cart. A product match becomes a new Product
     * built from the cart entry, carrying the store's price and price-changed flag, and a coupon
     * match is built from the coupon entry unchanged. Example: the store returns A and B, the cart
     * holds A and the coupons hold B, so products is [A at the store's price] and coupons is [B].
     */
    private fun setPreShoppingCartProducts(inputProducts: List<Product>, preShoppingCartStore: PreShoppingCartStore) {
        val productList: MutableList<Product> = ArrayList()
        val couponList: MutableList<Product> = ArrayList()

        for (product in inputProducts) {

            // indexOf compares by Product equality and takes the first match.
            val tempProductIndex: Int = ShoppingCartRepository.getProducts().indexOf(product)

            if (tempProductIndex > -1) {
                val preCartProduct = Product(ShoppingCartRepository.getProducts()[tempProductIndex])
                //Take the store's current price for this product
                preCartProduct.price = product.price
                preCartProduct.isPriceChanged = product.isPriceChanged
                productList.add(preCartProduct)
            }

            val tempCouponIndex: Int = ShoppingCartRepository.getCoupons().indexOf(product)

            if (tempCouponIndex > -1)
                couponList.add(Product(ShoppingCartRepository.getCoupons()[tempCouponIndex]))

        }
        preShoppingCartStore.products = productList
        preShoppingCartStore.coupons = couponList

    }

    override fun cleanDisposables() {
        compositeDisposable.clear()
    }

    override fun selectStore(preShoppingCartStore: PreShoppingCartStore, eventSession: EventSession?) {
        val totalAmount = ShoppingCartHelper.getProductsTotalAmount(preShoppingCartStore.products)
        val orderMinimumAmount: Double = preShoppingCartStore.store?.orderMinimumAmount ?: 0.0

        // A store is blocked only when it sets a minimum, the total is under it and it has no
        // coupons. With a minimum of 500.0 and a total of 320.0 the message shows, one coupon lets
        // it through, and a null minimum always passes.
        if (preShoppingCartStore.store?.orderMinimumAmount != null && totalAmount < orderMinimumAmount && preShoppingCartStore.coupons.isEmpty())
            view?.showMinimumAmountMessage(preShoppingCartStore)
        else
            goToShoppingCart(preShoppingCartStore, eventSession)
    }

    private fun goToShoppingCart(preShoppingCartStore: PreShoppingCartStore, eventSession: EventSession?) {
        // The cart is reset for the chosen store before navigating; a null eventSession skips the
        // store assignment but still navigates.
        preShoppingCartInteractor.resetShoppingCart(preShoppingCartStore)
        eventSession?.store = preShoppingCartStore.store
        view?.goToShoppingCartActivity(eventSession)
    }
}
