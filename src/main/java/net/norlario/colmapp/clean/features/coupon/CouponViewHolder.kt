/*
 * Binds one Coupon into a list row by filling its code, its name and a line of description plus
 * formatted expiry date, and forwards taps on the row to the adapter's listener unless the coupon
 * is read-only.
 */
package net.norlario.colmapp.clean.features.coupon

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.view_holder.AbstractViewHolder
import net.norlario.colmapp.model.entities.Coupon
import net.norlario.colmapp.utils.date.DateUtility

class CouponViewHolder(
    context: Context,
    val view: View,
    val actions: CouponContract.CouponActions,
    val listener: CouponAdapter.OnItemClickListener
) : AbstractViewHolder<Coupon>(context, view) {
    val couponCode: TextView? = view.findViewById(R.id.tvCouponCode)
    val couponContent: TextView? = view.findViewById(R.id.tvCouponDate)
    val couponTitle: TextView? = view.findViewById(R.id.tvCouponTitle)


    override fun bindElement(adapter: RecyclerView.Adapter<*>?, element: Coupon?) {

        // The listener is replaced on every bind, so a recycled row never reports the coupon it
        // showed before.
        itemView?.setOnClickListener(fun(_: View?) {
            // Only a coupon whose readOnly is exactly false forwards the tap, and a null element
            // is ignored.
            if (element != null && element.readOnly == false) {
                listener.intemClicked(element)
            }
        })

        couponCode?.text = element?.code
        couponTitle?.text = element?.name
        couponContent?.text = "${element?.description} Válido hasta: ${DateUtility.getCouponExpDateFormatted(element?.to_date)} ."
    }

}
