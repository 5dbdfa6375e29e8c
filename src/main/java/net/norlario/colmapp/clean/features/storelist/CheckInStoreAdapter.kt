/*
 * Picks one of two row layouts and holders per store. Stores whose isColmapp is true use the
 * layout given to the StoreAdapter base and a CheckInStoreViewHolder, which reports selection to
 * the listener. Every other store uses the CND layout with a CNDStoreViewHolder. getItemViewType
 * produces the type that onCreateViewHolder branches on.
 */
package net.norlario.colmapp.clean.features.storelist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.StoreAdapter
import net.norlario.colmapp.adapters.view_holder.AbstractViewHolder
import net.norlario.colmapp.model.entities.Colmado

class CheckInStoreAdapter (context: Context,
                           layout: Int,
                           val stores: List<Colmado>,
                           val listener: StoreListListener) : StoreAdapter(context, layout, stores) {

    /**
     * View-type ids returned by getItemViewType; the only requirement is that the two differ.
     */
    companion object {
        val COLMAPP_STORE = 1
        val CND_STORE = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<Colmado> {
        var view : View
        // Any type other than COLMAPP_STORE, not only CND_STORE, falls to the CND layout here and
        // to the CND holder below.
        if (viewType == COLMAPP_STORE){
            view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        } else {
            view = LayoutInflater.from(parent.context).inflate(R.layout.store_item_list_cnd, parent, false)
        }

        return if (viewType == COLMAPP_STORE) {
            CheckInStoreViewHolder(context, view, listener)
        } else {
            CNDStoreViewHolder(context, view)
        }

    }

    override fun getItemViewType(position: Int): Int {
        // The flag is compared with true, so a null isColmapp counts as a CND store, for example
        // type 2.
        return if (stores[position].isColmapp == true) COLMAPP_STORE else CND_STORE
    }
}
