/*
 * Holds one row view for a Colmado element. bindElement reads nothing from the element or the
 * adapter, so the row keeps its layout exactly as inflated.
 */
package net.norlario.colmapp.clean.features.baseball

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import net.norlario.colmapp.adapters.view_holder.AbstractViewHolder
import net.norlario.colmapp.model.entities.Colmado

class BaseballStoreViewHolder(context: Context, itemView: View) : AbstractViewHolder<Colmado>(context, itemView) {
    override fun bindElement(adapter: RecyclerView.Adapter<*>?, element: Colmado?) {
    }
}
