/*
 * Builds list rows of Colmado stores with a view type chosen per position, and each row is held by
 * a BaseballStoreViewHolder. The item count is the number of elements that was passed in.
 */
package net.norlario.colmapp.clean.features.baseball

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.annotation.LayoutRes

import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.StoreAdapter
import net.norlario.colmapp.adapters.view_holder.AbstractViewHolder
import net.norlario.colmapp.model.entities.Colmado

class BaseballStoreAdapter(context: Context, elements: List<Colmado>) : StoreAdapter(context, R.layout.store_item_list_baseball, elements) {
    companion object {
        const val BASEBALL_TYPE = 0
        const val STORE_TYPE = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<Colmado> {
        @LayoutRes val layout = when (viewType) {
            BASEBALL_TYPE -> R.layout.store_item_list_baseball
            else -> R.layout.store_item_list
        }

        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        // Both layouts share this holder type.
        return BaseballStoreViewHolder(context, view)
    }

    override fun getItemCount(): Int = elements.size

    /**
     * Every position reports BASEBALL_TYPE, so each row is inflated from store_item_list_baseball.
     */
    override fun getItemViewType(position: Int): Int {
        return BASEBALL_TYPE
    }
}
