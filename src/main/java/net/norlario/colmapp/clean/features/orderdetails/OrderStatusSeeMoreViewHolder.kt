/*
 * Binds the toggle row that expands or collapses the status list: the label and arrow angle follow
 * the collapsed state given at construction, and a click runs the adapter's callback.
 */
package net.norlario.colmapp.clean.features.orderdetails

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import net.norlario.colmapp.R
import net.norlario.colmapp.model.entities.OrderStatusHistory

class OrderStatusSeeMoreViewHolder(view: View, val collapsedStatus : Boolean, val action: () -> Unit) : OrderStatusViewHolder(view) {

    private val seeMoreLabel = view.findViewById<TextView>(R.id.seeMoreLabel)
    private val seeMoreArrow = view.findViewById<ImageView>(R.id.seeMoreArrow)

    override fun bind(orderStatus: OrderStatusHistory?) {
        // The entry argument is ignored; the adapter passes null for this row.
        seeMoreLabel.text = view.context.getString(if (collapsedStatus) R.string.orders_see_more_label else R.string.orders_see_less_label)
        // The arrow is unrotated while collapsed and turned 90 degrees when expanded.
        seeMoreArrow.rotation = if (collapsedStatus) 0.0f else 90.0f
        // Each bind replaces the view's click listener rather than adding another.
        view.setOnClickListener {
            action()
        }
    }
}
