/*
 * Common holder type that lets the adapter bind any row kind through one nullable status entry.
 */
package net.norlario.colmapp.clean.features.orderdetails

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import net.norlario.colmapp.model.entities.OrderStatusHistory

abstract class OrderStatusViewHolder(open val view: View) : RecyclerView.ViewHolder(view){

    /**
     * Receives null for the toggle row and for any index outside the history.
     */
    abstract fun bind(orderStatus: OrderStatusHistory?)

}
