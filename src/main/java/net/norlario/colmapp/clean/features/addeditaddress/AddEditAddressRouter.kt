/*
 * Turns the presenter's navigation requests into activity starts on the owning
 * AddEditAddressActivity. It also answers where the screen was opened from by reading boolean
 * extras of that activity's launch intent, each false when absent. Some moves finish this screen,
 * one clears the task affinity, and others leave it on the back stack.
 */
package net.norlario.colmapp.clean.features.addeditaddress

import android.content.Intent
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.features.addresslist.AddressListActivity
import net.norlario.colmapp.clean.features.event.EventHomeActivity
import net.norlario.colmapp.clean.features.prehome.PreHomeActivity
import net.norlario.colmapp.clean.features.preshoppingcart.PreShoppingCartActivity
import net.norlario.colmapp.clean.features.storelist.StoreListActivity
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.utils.UIUtility

class AddEditAddressRouter(val activity: AddEditAddressActivity) : AddEditAddressContract.Router {

    override fun goToPreHome() {
        // Finishing after the start keeps back from returning to this form.
        UIUtility.startActivity(activity, PreHomeActivity::class.java)
        activity.finish()
    }

    override fun shouldPreventBack(): Boolean {
        // True only when the launch intent set isFromMyAddresses.
        return activity.intent.getBooleanExtra("isFromMyAddresses", false)
    }

    override fun goToHome() {
        // The form is not finished, so back from home returns here.
        val homeIntent = Intent(activity, EventHomeActivity::class.java)
        activity.startActivity(homeIntent)
    }

    override fun goToAddressList() {
        activity.startActivity(Intent(activity, AddressListActivity::class.java))
        // finishAffinity also finishes the activities below this one in the task with the same
        // affinity, leaving the address list as the new root.
        activity.finishAffinity()
    }

    override fun isFromShoppingCart(): Boolean {
        return activity.intent.getBooleanExtra("isFromShoppingCart",false)
    }

    override fun isFromGuessUser(): Boolean {
        return activity.intent.getBooleanExtra("isFromGuessUser",false)
    }

    override fun goToPreShoppingCart(eventSession: EventSession?){
       val intent = Intent(activity, PreShoppingCartActivity::class.java)
        // CLEAR_TOP reuses an existing PreShoppingCartActivity in the stack and closes the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("eventSession",eventSession)
        activity.startActivity(intent)
        activity.finish()
    }

    override fun goToStoreSelection(stores: List<Colmado>) {
        val storeListIntent = Intent(activity, StoreListActivity::class.java)
        // The list is copied into an ArrayList because this extra requires one. isCheckin marks
        // the store list as opened for check-in.
        storeListIntent.putParcelableArrayListExtra("stores", ArrayList(stores))
        storeListIntent.putExtra("isCheckin", true)
        UIUtility.startSubActivity(activity, storeListIntent)
    }
}
