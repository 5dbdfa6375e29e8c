/*
 * Handles navigation for the seat screen: it starts EventHomeActivity to go home, and it reads the
 * store Parcelable from the activity's intent extras under "store".
 */
package net.norlario.colmapp.clean.features.baseball.seats

import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.features.event.EventHomeActivity
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.utils.UIUtility

class BaseballSeatsRouter(val activity: BaseActivity) : BaseballSeatsContract.Router {
    override fun goToBaseballHome() {
        UIUtility.startActivity(activity, EventHomeActivity::class.java)
    }

    override fun getStore(): Colmado? {
        var store: Colmado? = null

        activity.intent?.extras?.let {
            // The result stays null when the intent, its extras or the key is absent.
            store = it.getParcelable("store")
        }

        return store
    }

}
