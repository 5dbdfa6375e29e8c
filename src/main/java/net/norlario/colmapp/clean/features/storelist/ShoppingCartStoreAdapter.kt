/*
 * Uses the layout given to the StoreAdapter base for every row and pairs it with a
 * StoreViewHolder, so all stores in this list share one row type.
 */
package net.norlario.colmapp.clean.features.storelist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import net.norlario.colmapp.adapters.StoreAdapter
import net.norlario.colmapp.adapters.view_holder.AbstractViewHolder
import net.norlario.colmapp.adapters.view_holder.StoreViewHolder
import net.norlario.colmapp.model.entities.Colmado

class ShoppingCartStoreAdapter (context: Context, layout: Int, elements: List<Colmado>,
                                presenter: StoreListPresenter) : StoreAdapter(context, layout, elements) {

    /**
     * There is no getItemViewType override here, so viewType is ignored and each position is
     * inflated and bound the same way.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<Colmado> {
        val view : View = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return StoreViewHolder(context, view)
    }
}
