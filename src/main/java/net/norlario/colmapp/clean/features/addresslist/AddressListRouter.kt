/*
 * Implements the address list Router by building Intents from the hosting AddressListActivity.
 * Data passes through string-keyed extras, so each receiving screen must read the same key names.
 * Most destinations start with a plain startActivity. goToAddAddress instead uses
 * startActivityForResult with CHANGE_STORE_REQUEST when the shared event session's channel
 * behavior is Stores, so the activity's result handling must check that code. isFromShoppingCart
 * passes on the flag this screen was launched with.
 */
package net.norlario.colmapp.clean.features.addresslist

import android.content.Intent

import net.norlario.colmapp.clean.base.BaseRouter
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuBehavior
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.features.addeditaddress.AddEditAddressActivity
import net.norlario.colmapp.clean.features.confirmationlocation.LocationConfirmationActivity
import net.norlario.colmapp.clean.features.event.EventHomeActivity
import net.norlario.colmapp.clean.features.prehome.PreHomeActivity
import net.norlario.colmapp.clean.features.preshoppingcart.PreShoppingCartActivity
import net.norlario.colmapp.clean.features.storelist.StoreListActivity
import net.norlario.colmapp.model.entities.Address
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.utils.UIUtility

class AddressListRouter(private val activity: AddressListActivity): BaseRouter(activity),AddressListContract.Router {

    companion object{
        /**
         * The request code for the add-address result. AddressListActivity must compare incoming
         * results against this value.
         */
        val CHANGE_STORE_REQUEST = 122
    }
    override fun goToConfirmLocation() {
        val intent = Intent(activity , LocationConfirmationActivity::class.java)
        // The key must match this exact spelling in the confirmation screen.
        intent.putExtra("isUserLoggenOn", true)
        activity.startActivity(intent)
    }

    override fun goToPreHome() {
        UIUtility.startActivity(activity, PreHomeActivity::class.java)
    }

    override fun goToPreShoppingCart() {
        val intent = Intent(activity, PreShoppingCartActivity::class.java)
        // With CLEAR_TOP, an existing pre-shopping-cart screen in the task is brought forward, and
        // the activities above it, including this one, are finished instead of a second copy being
        // created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        activity.startActivity(intent)
    }

    override fun goToEditAddress(address: Address) {
        val intent = Intent(activity , AddEditAddressActivity::class.java)
        intent.putExtra("address", address)
        intent.putExtra("isEditing", true)
        activity.startActivity(intent)
    }

    /**
     * This overload adds the address and isEditing so the confirmation screen works on an existing
     * entry.
     */
    override fun goToConfirmLocation(address: Address) {
        val intent = Intent(activity, LocationConfirmationActivity::class.java)
        intent.putExtra("address", address)
        intent.putExtra("isUserLoggenOn", true)
        intent.putExtra("isEditing", true)
        activity.startActivity(intent)
    }
    override fun goToAddAddress(shouldPreventBack: Boolean) {
        val intent = Intent(activity, AddEditAddressActivity::class.java)
        // The shouldPreventBack value travels under the isFromMyAddresses key.
        intent.putExtra("isFromMyAddresses", shouldPreventBack)
        intent.putExtra("isFromShoppingCart", isFromShoppingCart())

        // A null session or null behavior never equals the Stores type, so those cases take the
        // plain startActivity branch.
        var eventSession : EventSession? = EventSessionRepository.eventSession

        // Stores channel waits for a result from the add-address screen
        if(eventSession?.channelBehavior?.behavior == HomeMenuBehavior.Stores.type){
            activity.startActivityForResult(intent, CHANGE_STORE_REQUEST)
        }else{
            activity.startActivity(intent)
        }

    }

    override fun isFromShoppingCart(): Boolean {
        // Returns false when this activity was started without the extra.
        return activity.intent.getBooleanExtra("isFromShoppingCart", false)
    }
    override fun goToStoreSelection(stores: List<Colmado>) {
        var intent = Intent(activity , StoreListActivity::class.java)
        // The list is wrapped in an ArrayList because putParcelableArrayListExtra accepts only
        // ArrayList.
        intent.putParcelableArrayListExtra("stores", ArrayList(stores))
        intent.putExtra("isCheckin", true)
        // Assigning flags replaces any earlier flags. NO_HISTORY keeps the store list off the back
        // stack once the user leaves it.
        intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
        UIUtility.startSubActivity(activity,intent)
    }

    override fun goToHome() {
        UIUtility.startActivity(activity, EventHomeActivity::class.java)
    }
}
