/*
 * Reads the store-list screen's launch options from the activity's Intent and starts the screens
 * the store list can lead to. Each getter re-reads the Intent whenever it is accessed, and each
 * navigation builds a new Intent whose extras carry the store or session on to the next screen.
 */
package net.norlario.colmapp.clean.features.storelist

import android.app.Activity
import android.content.Intent
import net.norlario.colmapp.clean.base.BaseRouter
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.features.addresslist.AddressListActivity
import net.norlario.colmapp.clean.features.baseball.BaseballHomeActivity
import net.norlario.colmapp.clean.features.baseball.seats.BaseballSeatsActivity
import net.norlario.colmapp.clean.features.event.EventHomeActivity
import net.norlario.colmapp.clean.features.main.MainActivity
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.utils.UIUtility

class StoreListRouter(val activity: Activity) : BaseRouter(activity),
    StoreListContract.Router {

    /**
     * A missing Intent or missing "stores" extra gives an empty list instead of null.
     */
    override val stores: List<Colmado> get() {
        return activity.intent?.getParcelableArrayListExtra<Colmado>("stores")
            ?.toList() ?: emptyList()
    }

    override val isCheckin: Boolean get() {
        return activity.intent?.getBooleanExtra("isCheckin", false) ?: false
    }

    override val isCarnival: Boolean get() {
        return activity.intent?.getBooleanExtra("isCarnival", false) ?: false
    }

    override fun goToHome(store: Colmado, eventSession: EventSession) {
        val intent = Intent(activity, MainActivity::class.java).apply {
            putExtra("store", store)
            putExtra("isFromPreHomeCheckin", true)
            putExtra("eventSession", eventSession)
        }

        UIUtility.startSubActivity(activity, intent)
    }

    override val isBaseball: Boolean get() {
        // Reads through the extras bundle, so a missing key or missing extras both give false.
        return activity.intent?.extras?.getBoolean("isBaseball") ?: false
    }

    override fun goToBaseballSeats(store : Colmado) {
        val intent = Intent(activity, BaseballSeatsActivity::class.java)
        intent.putExtra("store", store)
        UIUtility.startSubActivity(activity, intent)
    }

    override fun goToBaseballHome() {
        // Opened by class alone, with no store or session extras.
        UIUtility.startActivity(activity, BaseballHomeActivity::class.java)
    }

    override val modeOption: String get() {
        // A missing extra gives an empty string.
        return activity.intent.getStringExtra("modeOption") ?: ""
    }

    override fun goToEventHome(eventSession: EventSession) {
        val intent = Intent(activity, EventHomeActivity::class.java)
        intent.putExtra("eventSession", eventSession)
        UIUtility.startSubActivity(activity, intent)
    }

    override fun goToAddressConfirmation() {
        val intent = Intent(activity, AddressListActivity::class.java)
        intent.putExtra("isFromStoreList", true)
        // Started for a result; the request code lets the store-list activity recognise the reply
        // from the address list.
        UIUtility.startActivityForResult(activity, intent, StoreListActivity.CHANGE_ADRESS_REQUEST_CODE)
    }
}
