/*
 * Supplies pre-home menu rows to a RecyclerView: each position's HomeMenu is bound into a
 * PreHomeMenuViewHolder, and every holder shares the one PreHomeOptionListener passed in, which
 * receives the menus that taps produce.
 */
package net.norlario.colmapp.clean.features.prehome

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import net.norlario.colmapp.adapters.AbstractAdapter
import net.norlario.colmapp.adapters.view_holder.AbstractViewHolder
import net.norlario.colmapp.model.entities.HomeMenu

class PreHomeOptionsAdapter(
    context: Context,
    layout: Int,
    elements: List<HomeMenu>,
    private val listener: PreHomeOptionListener
) : AbstractAdapter<HomeMenu>(context, layout, elements.toMutableList()) {

    /**
     * Count and lookup read this list, the one passed in, not the mutable copy handed to the base
     * class.
     */
    private val categoriesMenus: List<HomeMenu> = elements

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<HomeMenu> {
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return PreHomeMenuViewHolder(context, view, viewType, listener)
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<HomeMenu>, position: Int) {
        // The cast holds because onCreateViewHolder only creates PreHomeMenuViewHolder.
        val viewHolder = holder as PreHomeMenuViewHolder
        getElement(position)?.let { viewHolder.bindElement(this, it) }
        viewHolder.itemPosition = position
    }

    private fun getElement(position: Int): HomeMenu? {
        return categoriesMenus[position]
    }

    override fun getItemCount(): Int {
        return categoriesMenus.size
    }
}
