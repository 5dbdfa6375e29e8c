/*
 * Binds an earlier status row, showing only the entry's label and its creation time converted from
 * the stored 24-hour pattern to a 12-hour one with an AM/PM marker.
 */
package net.norlario.colmapp.clean.features.orderdetails

import android.view.View
import android.widget.TextView
import net.norlario.colmapp.R
import net.norlario.colmapp.model.entities.OrderStatusHistory
import net.norlario.colmapp.utils.date.DateUtility

class OrderStatusFinishedViewHolder(view: View) : OrderStatusViewHolder(view) {

    /**
     * Either lookup is null when the layout lacks the id, and the bind then skips that view.
     */
    private val orderStatusLabel: TextView? = view.findViewById(R.id.oldorderStatus)
    private val statusDateLabel: TextView? = view.findViewById(R.id.statusDate)

    override fun bind(orderStatus: OrderStatusHistory?) {
        orderStatusLabel?.text = orderStatus?.statusLabel
        statusDateLabel?.text = DateUtility.getDateFormatted(
            DateUtility.getDate(orderStatus?.created_at, "yyyy-MM-dd HH:mm:ss"),
            "yyyy-MM-dd hh:mm a"
        )
    }
}
