/*
 * Wraps the OrdersRepository calls for listing, validating and assigning coupons, and turns each
 * HTTP response into an Output inside a Single. isSuccess comes from the response status. On
 * failure the message is replaced by the parsed error body, or by an empty string when that parse
 * gives null. A successful list fetch also stores the coupons in the CouponUtility cache.
 */
package net.norlario.colmapp.clean.features.coupon

import io.reactivex.Single
import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseInteractor
import net.norlario.colmapp.clean.data.source.repositories.OrdersRepository
import net.norlario.colmapp.model.dto.CouponRequest
import net.norlario.colmapp.model.dto.ValidateCouponResponse
import net.norlario.colmapp.model.entities.Coupon
import net.norlario.colmapp.utils.coupon.CouponUtility

/**
 * The repository defaults to the OrdersRepository object, but another instance can be passed in.
 */
class CouponInteractor(private val ordersRepository: OrdersRepository = OrdersRepository) : BaseInteractor() {
    /**
     * Output is mutable so each flatMap can fill it step by step; on failure, message holds the
     * error text.
     */
    data class Output(var isSuccess : Boolean = false, var message : String = "", var coupons : List<Coupon> = listOf(), var validationResponse : ValidateCouponResponse? = null)

    fun getCoupons() : Single<Output> {
        return ordersRepository.getAllCoupons().flatMap { response ->
            val result = Output(response.isSuccessful, response.message())
            if(response.isSuccessful) {
                // A missing body or missing data gives an empty list rather than null.
                result.coupons = response.body()?.data ?: emptyList()
                // The cache is written only on success, first the flag and then the list; a failed
                // fetch leaves the earlier cache as it was.
                CouponUtility.setCouponsFromCache(true)
                CouponUtility.setCouponLists(result.coupons)
            } else {
                result.message = this.parseErrorMessage( response.errorBody()) ?: ""
            }

            Single.just(result)
        }
    }

    /**
     * phoneNumber and IMEI go into the request's telephone and deviceId fields and default to
     * empty strings.
     */
    fun validateCoupon(couponCode : String, isCheckin : Boolean = false, phoneNumber : String = "", IMEI : String = "") : Single<Output> {
        return ordersRepository.validateCoupon(CouponRequest().also {
            it.couponCode = couponCode
            it.deviceId = IMEI
            it.telephone = phoneNumber
        } ).flatMap { response ->
            val result = Output(response.isSuccessful, response.body()?.message ?: "")
            if(response.isSuccessful) {
               // validationResponse stays null on failure, and also when a successful body has no
               // data.
               result.validationResponse = response.body()?.data
            } else {
                result.message = this.parseErrorMessage( response.errorBody()) ?: ""
            }

            Single.just(result)
        }

    }

    fun assignCoupon(couponCode : String) : Single<Output> {
        return ordersRepository.assignCoupon(couponCode).flatMap { response ->
            val result = Output(response.isSuccessful, response.body()?.message ?: "")
            // On success the result carries only the body's message and no data.
            if(!response.isSuccessful) {
                result.message = this.parseErrorMessage( response.errorBody()) ?: ""
            }

            Single.just(result)
        }
    }

    private fun getCouponNotAvailableError() : String {
        // Returns an empty string when no context is available.
        return context?.getString(R.string.coupon_screen_coupon_not_available_store) ?: ""
    }

    fun getInvalidCouponErrorMessage() : String {
        return context?.getString(R.string.coupon_value_required) ?: ""
    }
}
