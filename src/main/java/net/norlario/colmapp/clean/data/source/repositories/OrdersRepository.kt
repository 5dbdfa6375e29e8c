/*
 * Holds order data in one shared object. All network methods pass their arguments straight to the
 * OrderService API and return its RxJava Single or Observable of Retrofit Responses without
 * subscribing or caching. The cache helpers read and edit a mutable list of orders. Nothing here
 * fills that list, so callers must set or populate cachedOrders before lookups return anything.
 * The remaining helpers turn products into request items and total their quantities.
 */
package net.norlario.colmapp.clean.data.source.repositories

import io.reactivex.Observable
import io.reactivex.Single

import net.norlario.colmapp.clean.data.source.remote.OrderService
import net.norlario.colmapp.model.dto.BaseRequest
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.CancelRateOrderResponse
import net.norlario.colmapp.model.dto.ChangeOrderResponse
import net.norlario.colmapp.model.dto.CouponRequest
import net.norlario.colmapp.model.dto.CreateOrderRequest
import net.norlario.colmapp.model.dto.CreateOrderResponse
import net.norlario.colmapp.model.dto.OrdersNotificationCountResponse
import net.norlario.colmapp.model.dto.OrdersResponse
import net.norlario.colmapp.model.dto.ProductRequest
import net.norlario.colmapp.model.dto.RateOrderResponse
import net.norlario.colmapp.model.dto.ValidateCouponResponse
import net.norlario.colmapp.model.dto.getOrderResponse
import net.norlario.colmapp.model.entities.CancelRateOrder
import net.norlario.colmapp.model.entities.Coupon
import net.norlario.colmapp.model.entities.FeedbackQuestion
import net.norlario.colmapp.model.entities.Order
import net.norlario.colmapp.model.entities.OrderStatusResponse
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.model.entities.RateOrder

import retrofit2.Response

object OrdersRepository {

    /**
     * Built once, the first time the object is accessed, and shared by every network call below.
     */
    private val api:OrderService.OrderApi = OrderService().getApi()
    /**
     * Every cache lookup reads this list. As a public var, callers may replace it or mutate it
     * directly.
     */
    var cachedOrders:MutableList<Order> = mutableListOf()

    fun getAll(): Single<Response<BaseResponse<OrdersResponse>>> {
        return api.getAll()
    }

    fun getAll(quantity:Int,page:Int): Observable<Response<BaseResponse<OrdersResponse>>> {
        return api.getAll(quantity,page)
    }

    fun getAllCoupons():Single<Response<BaseResponse<List<Coupon>>>> {
        return api.getAllCoupons()
    }

    fun getNotificationCount(): Single<Response<BaseResponse<OrdersNotificationCountResponse>>> {
        return api.getNotificationCount()
    }

    fun getAllFeedbackQuestions(): Single<Response<BaseResponse<List<FeedbackQuestion>>>> {
        return api.getAllFeedbackQuestions()
    }

    fun get(entityId:String): Single<Response<BaseResponse<getOrderResponse>>> {
        return api.get(entityId)
    }

    fun add(createOrderRequest: CreateOrderRequest): Single<Response<BaseResponse<CreateOrderResponse>>> {
        return api.add(createOrderRequest)
    }

    fun add(createOrderRequest: CreateOrderRequest, cardId:Int): Single<Response<BaseResponse<CreateOrderResponse>>> {
        return api.add(createOrderRequest,cardId)
    }

    fun validateCoupon(validateCouponRequest: CouponRequest): Single<Response<BaseResponse<ValidateCouponResponse>>> {
        return api.validateCoupon(validateCouponRequest)
    }

    fun assignCoupon(couponCode:String): Single<Response<BaseResponse<List<Coupon>>>> {
        // Wraps the single code in a new CouponRequest, so callers need not build one.
        return api.assignCoupon(CouponRequest().apply { setCouponCode(couponCode) })
    }

    fun rate(rateOrderRequest: BaseRequest<RateOrder>): Single<Response<BaseResponse<RateOrderResponse>>> {
        return api.rate(rateOrderRequest)
    }

    fun sendCancelFeedBack(rateOrderRequest: BaseRequest<CancelRateOrder>): Single<Response<BaseResponse<CancelRateOrderResponse>>> {
        return api.sendCancelFeedBack(rateOrderRequest)
    }

    fun cancel(entityId:String): Single<Response<BaseResponse<OrderStatusResponse>>> {
        return api.cancel(entityId)
    }

    fun receive(entityId:String): Single<Response<BaseResponse<OrderStatusResponse>>> {
        return api.receive(entityId)
    }

    fun notReceived(entityId:String): Single<Response<BaseResponse<OrderStatusResponse>>> {
        return api.notReceived(entityId)
    }

    fun changeStore(orderId:String, storeId:String): Single<Response<BaseResponse<ChangeOrderResponse>>> {
        return api.changeStore(orderId,storeId)
    }




    fun getOrderById(orderId:String):Order?{
        return cachedOrders.firstOrNull { it.entity_id == orderId }
    }

    /**
     * The status argument is a pipe-separated list, so "pending|complete" matches two statuses.
     * Trailing empty pieces are dropped, so "pending|" matches only pending. Matches keep cache
     * order. An order is added once per matching entry, so a repeated status such as "a|a" lists
     * it twice.
     */
    fun getOrdersByStatus(status:String): List<Order?> {
        val statuses = status.split("|".toRegex()).dropLastWhile { it.isEmpty() }
        val filteredOrders = mutableListOf<Order?>()
        cachedOrders.forEach {
            statuses.forEach { status ->
                if(it.status == status) {
                    filteredOrders.add(it)
                }
            }
        }
        return filteredOrders
    }

    /**
     * These flags are only stored here; callers set and read them.
     */
    var cacheIsDirty = false
    var ordersCalled = false//Indicates if request of orders has been called

    /**
     * 300000 is five minutes in milliseconds (5 × 60 × 1000).
     */
    val FIVE_MINUTES = 300000

    /**
     * Appended to the ids of coupon products in getProductsFormatted.
     */
    const val COUPON_FLAG = "-COUPON"
    var detailingOrder:Order? = null
    /**
     * A coupon product with entityId "42" becomes id "42-COUPON", and any other product keeps its
     * id. Qty is copied unchanged, and output order matches input.
     */
    fun getProductsFormatted(products:List<Product>):List<ProductRequest>{
        val prods = mutableListOf<ProductRequest>()
        products.forEach{
            prods.add(
                ProductRequest().apply {
                    if (Product.ProductType.COUPON == it.productType){
                        setId(it.entityId + COUPON_FLAG)
                    }else{
                        setId(it.entityId)
                    }
                    setQty(it.qty)
                }
            )
        }
        return prods
    }

    /**
     * A null or empty list gives 0. Otherwise the qty values are summed, so quantities 2 and 3
     * give 5.
     */
    fun getProductsTotalQuantity(products: List<Product>?):Int {
        var quantity = 0
        if(products?.isNotEmpty() == true) {
            products.forEach {
                quantity += it.qty
            }
        }
        return quantity
    }
    /**
     * Any exception, such as an index outside 0 until size, gives null instead of propagating.
     */
    fun getOrderAt(position:Int):Order?{
        return try {
            return cachedOrders[position]
        }catch (ex:Exception){
            null
        }
    }

    /**
     * Replaces in place. The index must be within 0 until size, or the list throws.
     */
    fun updateOrder(order:Order,at:Int){
        cachedOrders[at] = order
    }
    
    /**
     * Accepts indexes 0 through size and shifts later orders one place up.
     */
    fun insertOrderAt(index:Int,order:Order){
        cachedOrders.add(index,order)
    }

    /**
     * Returns -1 when absent. It takes the last match while getOrderById takes the first, so
     * duplicate ids make them disagree.
     */
    fun getOrderPositionById(orderId:String):Int{
        return cachedOrders.indexOfLast { it.entity_id == orderId }
    }

    /**
     * Matches on increment_id instead of entity_id.
     */
    fun getOrderByIncrementId(orderId:String):Order?{
        return cachedOrders.firstOrNull { it.increment_id == orderId }
    }

}
