/*
 * Runs the benefit feature's network calls and cart actions for the presenter. Each fetch method
 * maps an HTTP response Single into an Output and copies what it received into the shared
 * BenefitRepository, so later getters read cached data. Stores also go into StoreRepository, and
 * event categories go into ProductHelper. createOrder sends the BenefitShoppingCart contents to
 * the default store and, on success, lowers the customer's locally held points by the cart total.
 */
package net.norlario.colmapp.clean.features.benefit

import io.reactivex.Single

import net.norlario.colmapp.clean.base.BaseInteractor
import net.norlario.colmapp.clean.data.source.repositories.AddressRepository
import net.norlario.colmapp.clean.data.source.repositories.BenefitRepository
import net.norlario.colmapp.clean.data.source.repositories.StoreRepository
import net.norlario.colmapp.clean.data.source.repositories.UserRepository
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.BenefitOrderRequest
import net.norlario.colmapp.model.entities.BenefitShoppingCart
import net.norlario.colmapp.model.entities.BenefitsProduct
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.utils.benefits.BenefitShoppingCartUIUtility
import net.norlario.colmapp.utils.orders.OrdersUtility
import net.norlario.colmapp.utils.product.ProductHelper

/**
 * Interface between presenter and data module.
 */
class BenefitInteractor : BaseInteractor() {

    /**
     * These properties refer to shared objects, not fresh instances, so every interactor reads and
     * writes the same cached state.
     */
    val benefitRepository = BenefitRepository
    val addressRepository = AddressRepository
    val storeRepository = StoreRepository
    val benefitShoppingCart = BenefitShoppingCart
    val userRepository = UserRepository

    /**
     * Result handed to the presenter; a list field that a call leaves untouched comes back as an
     * empty list, not null.
     */
    class Output(
        var isSuccess: Boolean = false,
        var message: String = "",
        var successMessage: String? = "",
        var benefitProducts: List<BenefitsProduct>? = listOf(),
        var benefitStores: List<Colmado>? = listOf()
    )

    fun fetchBenefitCategories(): Single<Output> {
        return benefitRepository.fetchBenefitCategories().flatMap {
            // isSuccess needs exactly code 200, yet the branch below caches for any 2xx status; a
            // 204 with no body reports failure but still replaces the cached categories with an
            // empty list.
            val response = Output(it.isSuccessful && (BaseResponse.CODE_200 == it.code()), it.body()?.message ?: "")
            if (it.isSuccessful) {
                val categories = it.body()?.data?.categories
                benefitRepository.benefitCategories = categories ?: arrayListOf()
                // Both promotion lists are cleared first, so they end empty when no category has
                // the identifier "events"; otherwise they receive the subcategories of every
                // matching category, in order.
                ProductHelper.getPromotionsAndBanners().clear()
                ProductHelper.getCheckinPromotionsAndBanners().clear()
                val events = categories?.filter { it.identifier == "events" }
                events?.forEach {
                    ProductHelper.getPromotionsAndBanners().addAll(it.subcategories ?: listOf())
                    ProductHelper.getCheckinPromotionsAndBanners().addAll(it.subcategories ?: listOf())
                }
            } else {
                // Falls back to an empty string when no error message can be parsed.
                response.message = parseErrorMessage(it.errorBody()) ?: ""
            }
            Single.just(response)
        }
    }

    fun fetchBenefitStores(): Single<Output> {
        // With no default address, the request is sent with empty latitude and longitude strings.
        val address = addressRepository.getDefaultAddress()
        return benefitRepository.fetchBenefitStores(
            address?.latitude ?: "",
            address?.longitude ?: ""
        ).flatMap {
            val response = Output(it.isSuccessful && (BaseResponse.CODE_200 == it.code()), it.body()?.message ?: "")
            if (it.isSuccessful) {
                val benefitStoresResponse = it.body()?.colmados
                benefitRepository.benefitStores = benefitStoresResponse ?: arrayListOf()
                benefitStoresResponse?.forEach {
                    // Adds only stores whose id is not yet listed, so repeated fetches create no
                    // duplicates and existing entries are not updated.
                    if (storeRepository.storesList.none { s -> s.id == it.id })
                        storeRepository.storesList.add(it)
                }
                // A non-empty result always makes its first store the default, overriding any
                // earlier setDefaultStore choice; an empty or missing list keeps the previous
                // default.
                if(benefitStoresResponse?.isNotEmpty() == true) {
                    benefitRepository.defaultStore = benefitStoresResponse?.first()!!
                }
                response.benefitStores = benefitRepository.benefitStores
            } else {
                response.message = parseErrorMessage(it.errorBody()) ?: ""
            }
            Single.just(response)
        }
    }

    fun fetchBenefitProducts(categoryId: String): Single<Output> {
        return benefitRepository.fetchBenefitProducts(categoryId).flatMap {
            val response = Output(it.isSuccessful && (BaseResponse.CODE_200 == it.code()), it.body()?.message ?: "")
            if (it.isSuccessful) {
                // Products are cached only on exactly 200; any other 2xx status keeps the old
                // cache and returns the default empty list.
                if (BaseResponse.CODE_200 == it.code()) {
                    benefitRepository.benefitProducts = it.body()?.data?.toMutableList() ?: arrayListOf()
                    // The presenter gets a separate read-only copy of the cached mutable list.
                    response.benefitProducts = benefitRepository.benefitProducts?.toList()
                }
            } else {
                response.message = parseErrorMessage(it.errorBody()) ?: ""
            }
            Single.just(response)
        }
    }

    fun createOrder(): Single<Output> {
        // Without a default store, the order goes out with an empty order type and store id 0; a
        // non-numeric store id makes parseInt throw before any request is made.
        val storeVia = getDefaultStore()?.orderType ?: ""
        val storeId = Integer.parseInt(getDefaultStore()?.id ?: "0")
        val order = BenefitOrderRequest()
        order.setProductList(getBenefitShoppingCartProducts())
        return benefitRepository.createBenefitOrder(storeVia, storeId, order.products).flatMap {
            // Unlike the fetch methods, isSuccess here depends only on a 2xx status, while points
            // and orders are updated only for the listed codes.
            val response = Output(it.isSuccessful, it.body()?.message ?: "")
            if (it.isSuccessful) {
                if (listOf(BaseResponse.CODE_200, BaseResponse.CODE_201, BaseResponse.CODE_301).contains(it.code())) {
                    val currentPoints: Double = userRepository.customer?.customer_points?.toDouble() ?: 0.0
                    val discountPoints: Double = this@BenefitInteractor.benefitShoppingCart.cartTotalPriceAmount
                    userRepository.customer?.let { customer ->
                        val newPoints = currentPoints - discountPoints
                        customer.customer_points = if (newPoints >= 0) newPoints.toInt().toString() else  "0"
                        // Perfil reads the same balance under the name points.
                        customer.points = customer.customer_points
                    }
                    // Stays at its default empty string unless one of the listed codes came back.
                    response.successMessage = response.message
                    if (it.body()?.data?.order != null) {
                        it.body()?.data?.order?.let { order ->
                            order.isBenefit = true
                            OrdersUtility.setDetailingOrder(order)
                            benefitRepository.validOrders += order
                        }
                    }
                }
            } else {
                response.message = parseErrorMessage(it.errorBody()) ?: ""
            }
            Single.just(response)
        }
    }

    fun getBenefitStores(): List<Colmado>? {
        return benefitRepository.benefitStores
    }

    fun getDefaultStore(): Colmado? {
        return benefitRepository.defaultStore
    }

    fun getBenefitShoppingCartProducts(): List<BenefitsProduct> {
        return benefitShoppingCart.allProducts
    }

    fun setDefaultStore(store: Colmado) {
        benefitRepository.defaultStore = store
    }

    fun getPoints(): String? {
        return userRepository.customer?.customer_points
    }

    fun getCartTotalPriceAmount(): Double {
        return benefitShoppingCart.cartTotalPriceAmount
    }

    /**
     * The cart edits delegate to the shared BenefitShoppingCartUIUtility instance, passing this
     * interactor's context.
     */
    fun decreaseProductFromCart(product: BenefitsProduct) {
        BenefitShoppingCartUIUtility.getInstance().decrease(product, context)
    }

    fun addProductToCart(product: BenefitsProduct) {
        BenefitShoppingCartUIUtility.getInstance().add(product, context)
    }

    fun deleteProductFromCart(product: BenefitsProduct) {
        BenefitShoppingCartUIUtility.getInstance().remove(product, context)
    }

    fun clearShoppingCart() {
        BenefitShoppingCartUIUtility.getInstance().clearShoppingCart(context)
    }
}
