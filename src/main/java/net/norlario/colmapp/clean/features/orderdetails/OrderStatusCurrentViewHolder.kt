/*
 * Binds the row for the latest status entry: its label, its creation time reformatted, and a
 * coloured icon chosen from the status code and the order's delayed flag.
 */
package net.norlario.colmapp.clean.features.orderdetails

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import net.norlario.colmapp.R
import net.norlario.colmapp.model.entities.OrderStatusHistory
import net.norlario.colmapp.utils.date.DateUtility

class OrderStatusCurrentViewHolder(
    view: View,
    private val orderDelayed : Boolean = false
) : OrderStatusViewHolder(view) {

    /**
     * Lookups are nullable, so a layout without one of these ids leaves that field null and its
     * update is skipped.
     */
    private val dateLabel: TextView? = view.findViewById(R.id.statusDate)
    private val statusLabel: TextView? = view.findViewById(R.id.orderCurrentStatus)
    private val statusImage: ImageView? = view.findViewById(R.id.statusImage)

    override fun bind(orderStatus: OrderStatusHistory?) {
        statusLabel?.text = orderStatus?.statusLabel
        // created_at is read with the 24-hour pattern and written with hh and a, a 12-hour clock
        // with an AM/PM marker; a null entry passes null into DateUtility.
        dateLabel?.text = DateUtility.getDateFormatted(
            DateUtility.getDate(
                orderStatus?.created_at,
                "yyyy-MM-dd HH:mm:ss"
            ),
            "yyyy-MM-dd hh:mm a"
        )
        // Codes are lowercased before matching, so "PENDING" and "pending" pick the same icon.
        val status = orderStatus?.status?.toLowerCase()
        // A null entry or status and any unlisted code give yellow; pending is yellow only when
        // the order is delayed and green otherwise.
        val drawableId = if (status == null) R.drawable.ic_order_status_yellow
        else when(status) {
            "orden_recibida",
            "orden_despachada",
            "orden_entregada" -> R.drawable.ic_order_status_green
            "canceled",
            "orden_no_recibida" -> R.drawable.ic_order_status_red
            "pending" -> if (orderDelayed) R.drawable.ic_order_status_yellow else R.drawable.ic_order_status_green
            else -> R.drawable.ic_order_status_yellow
        }
        statusImage?.setImageResource(drawableId)
    }
}
