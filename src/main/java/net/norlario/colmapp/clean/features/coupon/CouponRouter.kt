/*
 * Stores the chosen coupon code in ShoppingCartRepository and builds an Intent for the cart screen
 * that fits the current event. It then returns that Intent as the result or starts it, and closes
 * the coupon screen either way.
 */
package net.norlario.colmapp.clean.features.coupon

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.util.Log
import net.norlario.colmapp.clean.base.BaseRouter
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuEvent
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository
import net.norlario.colmapp.clean.features.preshoppingcart.PreShoppingCartActivity
import net.norlario.colmapp.clean.features.shoppingcart.ShoppingCartActivity

class CouponRouter(val activity: Activity) : BaseRouter(activity), CouponContract.Router {

    companion object {
        private val TAG: String = CouponRouter::class.java.name
    }

    override fun sendCouponResult(couponCode: String) {
        Log.d(TAG, "this is the result::$couponCode")
        ShoppingCartRepository.setCouponId(couponCode)
        val intent: Intent
        val eventSession = getEventSession()
        // A null session also takes this branch, since null differs from Delivery, and then adds a
        // null eventSession extra.
        intent = if (eventSession?.event != HomeMenuEvent.Delivery) {
            Intent(activity, ShoppingCartActivity::class.java)
                .putExtra("eventSession", eventSession as Parcelable?)
        } else {
            Intent(activity, PreShoppingCartActivity::class.java)
        }
        intent.putExtra("couponCode", couponCode)
        // callingActivity is non-null only when this screen was started for a result; the
        // request-code constant is passed as the result code.
        if (activity.callingActivity != null) {
            activity.setResult(CouponActivity.APPLY_COUPON_REQUEST_CODE, intent)
        } else {
            activity.startActivity(intent)
        }
        activity.finish()
    }
}
