/*
 * RecyclerView adapter that shows a list of HomeMenu entries as event tiles. Each row uses the
 * given layout and a PreHomeEventViewHolder that forwards taps to the listener.
 */
package net.norlario.colmapp.clean.features.prehome

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.annotation.LayoutRes

import net.norlario.colmapp.adapters.AbstractAdapter
import net.norlario.colmapp.adapters.view_holder.AbstractViewHolder
import net.norlario.colmapp.model.entities.HomeMenu

class PreHomeEventAdapter(
        context: Context,
        @LayoutRes layout: Int,
        elements: List<HomeMenu>,
        private val listener: PreHomeOptionListener) : AbstractAdapter<HomeMenu>(context, layout, elements.toMutableList()) {

    /**
     * Row count and lookups read this list as passed in; the superclass gets its own copy from
     * toMutableList.
     */
    private val eventsMenus: List<HomeMenu> = elements

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<HomeMenu> {
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)

        return PreHomeEventViewHolder(context, view, viewType, listener)

    }


    override fun onBindViewHolder(holder: AbstractViewHolder<HomeMenu>, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates PreHomeEventViewHolder.
        val preHomeHolder = holder as PreHomeEventViewHolder
        val element = getElement(position)
        if (element != null) {
            preHomeHolder.bindElement(this, element)
        }
    }

    override fun getItemCount(): Int {
        return eventsMenus.size
    }

    /**
     * Throws for a position outside 0 until getItemCount.
     */
    private fun getElement(position: Int): HomeMenu {
        return eventsMenus[position]
    }


}
