/*
 * Shows one store per list row and returns the tapped store to the calling screen. bindElement
 * fills the name and price labels, then builds Location objects for the store and for the
 * reference point, and finally wires the row container's click to hand the store back. The hosting
 * context must be an Activity, because the click handler sets that Activity's result and finishes
 * it.
 */
package net.norlario.colmapp.clean.features.storelist

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.view_holder.AbstractViewHolder
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.utils.ColmappPreferences
import net.norlario.colmapp.utils.location.LocationUtility

class StoreViewHolder(
        context: Context,
        itemView: View,
) : AbstractViewHolder<Colmado>(context, itemView) {

    private val TAG = StoreViewHolder::class.java.simpleName

    private val storeName: TextView? = itemView.findViewById(R.id.storeName)
    private val storePrice: TextView? = itemView.findViewById(R.id.storeTotalPrice)
    private val storeItemContainerLayout: LinearLayout? = itemView.findViewById(R.id.storeItemContainerLayout)

    override fun bindElement(adapter: RecyclerView.Adapter<*>, element: Colmado) {

        storeName?.text = element.name

        // A null, zero or negative cost leaves the price blank; a cost of 150.0 shows the currency
        // text, a line break, then 150.0.
        if (element.cost != null && (element.cost ?: 0.0) > 0) {
            storePrice?.text = ColmappPreferences.CURRENCY.property + " \n "+ element.cost

        } else {
            storePrice?.text = ""
        }

        // A false availability or open flag replaces any price text set above, even when a cost
        // exists.
        if (element.isAvailability_status == false || element.is_store_open == false) {
            storePrice?.text = "No Disponible"
        }

        // builds the store location and the selected location
        try {
            // A null store latitude or longitude makes !! throw; the catch below logs it, so the
            // row still binds and stays clickable.
            val storeLocation = Location("")
            storeLocation.latitude = element.latitude!!.toDouble()
            storeLocation.longitude = element.longtitude!!.toDouble()

            // The reference point is the selected address if there is one, else the current
            // location, else the default location. A selected address whose coordinate does not
            // parse as a number falls back to 0.0.
            val selectedLocation = Location("")
            selectedLocation.latitude = if (LocationUtility.getSelectedAddress() != null) LocationUtility.getSelectedAddress()?.latitude?.toDoubleOrNull() ?: 0.0
                else if (LocationUtility.getCurrentLocation() != null) LocationUtility.getCurrentLocation().latitude
                else LocationUtility.getDefaultLocation().latitude

            selectedLocation.longitude = if (LocationUtility.getSelectedAddress() != null) LocationUtility.getSelectedAddress()?.longitude?.toDoubleOrNull() ?: 0.0
                else if (LocationUtility.getCurrentLocation() != null) LocationUtility.getCurrentLocation().longitude
                else LocationUtility.getDefaultLocation().longitude
        } catch (exception: Exception) {
            Log.d(TAG, exception.message, exception)
        }
        // The store is sent back under the key "store", with PICK_STORE_REQUEST_CODE passed as the
        // result code. The cast to Parcelable throws if Colmado does not implement it.
        storeItemContainerLayout?.setOnClickListener {
            val output = Intent()
            element.isSelected = true
            output.putExtra("store", element as Parcelable)
            (context as Activity).setResult(StoreListActivity.PICK_STORE_REQUEST_CODE, output)
            (context as Activity).finish()
        }
    }
}
