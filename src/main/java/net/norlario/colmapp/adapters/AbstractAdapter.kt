/*
 * Generic base for RecyclerView adapters that holds a context, a layout resource id and a mutable
 * element list for subclasses to bind.
 */
package net.norlario.colmapp.adapters

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import net.norlario.colmapp.adapters.view_holder.AbstractViewHolder

abstract class AbstractAdapter<T>(
    context: Context,
    protected var layout: Int,
    var elements: MutableList<T> = mutableListOf()
) : RecyclerView.Adapter<AbstractViewHolder<T>>() {

    /**
     * Anyone can read it; only subclasses can replace it.
     */
    var context: Context = context
        protected set

}
