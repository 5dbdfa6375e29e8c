/*
 * Binds one Colmado to a list row that shows its name, formatted distance and phone, and wires up
 * a call button. When the button is tapped, the handler builds an ACTION_CALL intent for the
 * store's phone. If CALL_PHONE is already granted, the handler starts that intent. Otherwise it
 * asks the hosting activity for the permission, and that tap does not place the call.
 */
package net.norlario.colmapp.clean.features.storelist

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView

import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.view_holder.AbstractViewHolder
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.utils.store.StoreUtility

class CNDStoreViewHolder(
    context: Context,
    itemView: View
) : AbstractViewHolder<Colmado>(context, itemView) {

    /**
     * Each view is looked up once per holder and may be null if the layout lacks the id, so every
     * use below goes through ?. and a missing view is simply skipped.
     */
    private val storeName: TextView? = itemView.findViewById(R.id.storeName)
    private val storeDistance: TextView? = itemView.findViewById(R.id.storeDistance)
    private val storePhonenumber: TextView? = itemView.findViewById(R.id.storePhone)
    private val callStoreButton : TextView? = itemView.findViewById(R.id.callStoreButton)

    override fun bindElement(adapter: RecyclerView.Adapter<*>?, store: Colmado?) {
        storeName?.text = store?.name
        // A null store or a null distance is formatted as 0.0, so the field is never left blank.
        storeDistance?.text = StoreUtility.getDistanceFormatted(context, store?.distance ?: 0.0)
        storePhonenumber?.text= store?.phone

        // setting a new listener replaces the one from an earlier bind, so a recycled row calls
        // the store bound most recently.
        callStoreButton?.setOnClickListener {
            val intent = Intent(Intent.ACTION_CALL)
            intent.data = Uri.parse("tel:${store?.phone}")

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
                // The request is made on the holder's context as an Activity, so the result goes
                // to that activity; 1 is the request code it will see.
                ActivityCompat.requestPermissions(context as Activity,    arrayOf(Manifest.permission.CALL_PHONE), 1)
            } else {
                context.startActivity(intent)
            }
        }

    }
}
