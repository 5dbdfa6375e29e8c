/*
 * Binds a list of coupons to coupon_card rows. Each row gets a CouponViewHolder that receives the
 * same actions and click listener, so cards can run coupon checks or report a selection. The
 * constructor list is copied into a mutable list for the base class. Item count and binding read
 * that copy, `elements`, rather than `coupons`.
 */
package net.norlario.colmapp.clean.features.coupon

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.AbstractAdapter
import net.norlario.colmapp.adapters.view_holder.AbstractViewHolder
import net.norlario.colmapp.model.entities.Coupon

class CouponAdapter(
    context: Context,
    val coupons: List<Coupon>,
    val actions: CouponContract.CouponActions,
    val listener: OnItemClickListener
) : AbstractAdapter<Coupon>(
    context,
    R.layout.coupon_card,
    coupons.toMutableList()
) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<Coupon> {
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return CouponViewHolder(context, view, actions, listener)
    }

    override fun getItemCount(): Int  = elements.size

    override fun onBindViewHolder(holder: AbstractViewHolder<Coupon>, position: Int) {
        holder.bindElement(this, elements[position])
    }

    /**
     * Called with the coupon of the card that was tapped. CouponActivity implements it to start
     * validation of that coupon.
     */
    interface OnItemClickListener {
        fun intemClicked(coupon: Coupon)
    }
}
