/*
 * Declares the roles the coupon screen's parts share. The view receives the list, empty-state,
 * message and validation results. The presenter loads and assigns coupons, and through
 * CouponActions it also checks codes. The router sends a coupon code onward.
 */
package net.norlario.colmapp.clean.features.coupon

import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.features.base.LoadingDialogable
import net.norlario.colmapp.clean.features.base.MessageShowable
import net.norlario.colmapp.model.dto.ValidateCouponResponse
import net.norlario.colmapp.model.entities.Coupon

interface CouponContract {
    interface View: IView, LoadingDialogable, MessageShowable {
        fun showCoupons(coupons: List<Coupon>)
        fun showNoCoupon()
        fun sendCouponResult(couponCode: String)
        fun showMessage(message: String, action:() ->Unit)
        fun couponValidated(response: ValidateCouponResponse)
    }
    interface Presenter<V: View>: IPresenter<V>, CouponActions {
        fun getCouponList()
        fun assignCoupon(couponCode: String)
    }

    interface CouponActions {
        /**
         * isCheckIn defaults to false for callers that go through this interface and omit it.
         */
        fun checkCoupon(couponCode: String, isCheckIn: Boolean = false)
    }
    interface Router {
        fun sendCouponResult(couponCode: String)
    }
}
