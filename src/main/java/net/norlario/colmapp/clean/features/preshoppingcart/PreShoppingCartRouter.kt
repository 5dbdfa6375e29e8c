/*
 * Carries out the screen's navigation. Suggest-store launches that activity and finishes this one.
 * Shopping-cart fills a missing channel behavior from the repurchase order read off the launching
 * intent, then passes the event session as an extra.
 */
package net.norlario.colmapp.clean.features.preshoppingcart

import android.content.Intent
import net.norlario.colmapp.clean.base.BaseRouter
import net.norlario.colmapp.clean.data.models.prehome.ChannelBehavior
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.features.shoppingcart.ShoppingCartActivity
import net.norlario.colmapp.model.entities.Order
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.view.store.SuggestStoreActivity

class PreShoppingCartRouter(val activity: PreShoppingCartActivity) : BaseRouter(activity), PreShoppingCartContract.Router {

    override fun goToSuggestStoreActivity() {
        // This screen finishes right after launching it.
        UIUtility.startActivityForResult(activity, SuggestStoreActivity::class.java, SuggestStoreActivity.SUGGEST_STORE_REQUEST)
        activity.finish()
    }

    override fun goToShoppingCartActivity(eventSession: EventSession?) {
        val intent = Intent(activity, ShoppingCartActivity::class.java)
        if (eventSession?.channelBehavior == null) {
            // If eventSession is null the assignment is skipped; if repurchaseOrder is null,
            // ChannelBehavior gets three nulls.
            repurchaseOrder.let {
                eventSession?.channelBehavior = ChannelBehavior(it?.eventInfo?.name, it?.eventInfo?.identifier, it?.eventInfo?.eventBehavior)
            }
        }
        intent.putExtra("eventSession", eventSession)
        // SHOPPING_CART_UPDATED_RESULT_CODE serves as the request code here.
        UIUtility.startActivityForResult(activity, intent, activity.SHOPPING_CART_UPDATED_RESULT_CODE)
    }

    override val repurchaseOrder: Order?
        get() = activity.intent.getParcelableExtra("repurchaseOrder")
}
