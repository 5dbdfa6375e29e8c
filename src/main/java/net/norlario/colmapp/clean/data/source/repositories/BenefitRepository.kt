/*
 * Holds benefit state that is shared across screens in process-wide fields: categories, stores,
 * products, raffles and orders. It also wraps the benefits API calls as RxJava streams. The fetch
 * methods only return the request, and callers store the results into the fields. Lookups such as
 * getRaffleById and getBenefitOrderById then search those fields.
 */
package net.norlario.colmapp.clean.data.source.repositories

import io.reactivex.Observable
import io.reactivex.Single
import net.norlario.colmapp.clean.data.source.remote.BenefitsService
import net.norlario.colmapp.model.dto.BaseRequest
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.BenefitOrderRequest
import net.norlario.colmapp.model.dto.BenefitOrderResponse
import net.norlario.colmapp.model.dto.BenefitResponse
import net.norlario.colmapp.model.dto.ColmadoBenefitResponse
import net.norlario.colmapp.model.dto.OrdersResponse
import net.norlario.colmapp.model.entities.Benefit
import net.norlario.colmapp.model.entities.BenefitCategory
import net.norlario.colmapp.model.entities.BenefitProduct
import net.norlario.colmapp.model.entities.BenefitsProduct
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.Order
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.model.entities.Raffle
import retrofit2.Response

object BenefitRepository {

    private val api = BenefitsService().api

    var benefitCalled = false
    var currentRaffle: Raffle? = null
    var benefits: List<Benefit>?= null
    var benefitStores: List<Colmado>? = null
    var benefitCategories: List<BenefitCategory>? = null
    var benefitProducts: List<BenefitsProduct>? = null
    /**
     * This starts as an empty mutable map but is typed as a read-only Map, so callers replace it
     * rather than add entries to it.
     */
    var benefitsPerCategory: Map<String, List<Product>> = mutableMapOf()

    var defaultStore: Colmado? = null
    var raffleList: MutableList<Raffle> = mutableListOf()

    var ordersCalled = false
    var validOrders: List<Order> = listOf()
    var partakingOrders: List<Int> = mutableListOf()

    fun fetchBenefitCategories(): Single<Response<BaseResponse<BenefitResponse>>> {
        return api.getAllCategories()
    }

    fun fetchBenefitStores(latitude: String, longitude: String): Single<Response<ColmadoBenefitResponse>> {
        return api.getBenefitFromStore(latitude, longitude)
    }

    fun fetchBenefitProducts(categoryId: String): Single<Response<BaseResponse<List<BenefitsProduct>>>>{
        return api.getBenefitProducts(categoryId)
    }

    /**
     * Does a linear search of validOrders by entity_id. It returns null when no order matches,
     * including before validOrders has been filled.
     */
    fun getBenefitOrderById(entityId: String): Order? {
        return validOrders.firstOrNull { order ->
            order.entity_id == entityId
        }
    }

    /**
     * Replaces the first raffle whose id matches, in place, so the list order is kept. An unknown
     * id leaves the list unchanged. The replacement's own id is not checked against id.
     */
    fun updateRaffleById(updatedRaffle: Raffle, id: Int){
        if (raffleList.any { it.id == id }){
            val index = raffleList.indexOfFirst { it.id == id }
            raffleList[index] = updatedRaffle
        }

    }

    /**
     * Returns the first match, or null when raffleList holds no raffle with that id.
     */
    fun getRaffleById(id: Int): Raffle? {
        return raffleList.firstOrNull {
            it.id == id
        }
    }

    /**
     * Fills a BenefitOrderRequest and wraps it in BaseRequest before posting it. For example, a
     * storeId of 12 is sent as colmadoid 12.
     */
    fun createBenefitOrder(orderType: String,
                           storeId: Int,
                           products: List<BenefitProduct>): Single<Response<BaseResponse<BenefitOrderResponse>>> {
        val benefitRequest = BenefitOrderRequest()
        benefitRequest.run {
            ordertype = orderType
            colmadoid = storeId
            this.products = products
        }
        val request = BaseRequest(benefitRequest)
        return api.addBenefitOrder(request)
    }

    /**
     * Unlike the other calls here, this returns an Observable rather than a Single.
     */
    fun getAll(): Observable<Response<BaseResponse<OrdersResponse>>> {
        return api.getAll()
    }
}
