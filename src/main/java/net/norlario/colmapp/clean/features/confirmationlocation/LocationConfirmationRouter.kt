/*
 * Opens other screens by building an Intent from the held activity and starting it. Only
 * goToAddAddress may also finish the current activity.
 */
package net.norlario.colmapp.clean.features.confirmationlocation

import android.content.Intent
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.features.addeditaddress.AddEditAddressActivity
import net.norlario.colmapp.clean.features.prelogin.PreLoginActivity
import net.norlario.colmapp.model.entities.Address
import net.norlario.colmapp.view.store.SuggestStoreActivity

class LocationConfirmationRouter(
    activity: BaseActivity
) : LocationConfirmationContract.Router
{
    // Serves both as the Intent's Context and as the activity that starts or finishes.
    val activity: BaseActivity

    init {
       this.activity = activity
    }

    override fun goToSuggestStore() {
        val intent = Intent(activity, SuggestStoreActivity::class.java)
        activity.startActivity(intent)
    }

    override fun goToFirstScreen() {
        val intent = Intent(activity, PreLoginActivity::class.java)
        activity.startActivity(intent)
    }

    override fun goToAddAddress(isGuessUser: Boolean) {
        val intent = Intent(activity, AddEditAddressActivity::class.java)
        activity.startActivity(intent)

        // For a non-guess user the current activity finishes, so Back does not return to it; a
        // guess user keeps it. The flag itself is not put into the Intent.
        if (!isGuessUser)
            activity.finish()
    }

    override fun goToEditAddress(address: Address) {
        val intent = Intent(activity, AddEditAddressActivity::class.java)
        // putExtra only accepts Address here if its type is Parcelable or Serializable.
        intent.putExtra("address", address)
        intent.putExtra("isEditing", true)
        activity.startActivity(intent)
    }

}
