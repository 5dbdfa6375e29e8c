/*
 * Binds a Colmado to a selectable store row showing its name, distance, card icon, star rating,
 * ordering minimums, delivery window and open or closed state. Most checks set their views in both
 * branches, so a recycled row is reset rather than keeping the previous store's state. bindElement
 * hands the minimums and delivery window to updateValues. A click handler is attached only when
 * the store is both open and available; it passes the store to the StoreListListener and logs the
 * selection.
 */
package net.norlario.colmapp.clean.features.storelist

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.view_holder.AbstractViewHolder
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility
import net.norlario.colmapp.utils.store.StoreUtility

class CheckInStoreViewHolder(
        context: Context,
        itemView: View,
        val listener: StoreListListener
) : AbstractViewHolder<Colmado>(context, itemView) {

    private val TAG = CheckInStoreViewHolder::class.java.name

    private val storeName: TextView? = itemView.findViewById(R.id.storeName)
    private val storeDistance: TextView? = itemView.findViewById(R.id.storeDistance)
    private val creditImage: ImageView? = itemView.findViewById(R.id.cardImage)
    private val storeClosed: TextView? = itemView.findViewById(R.id.closeStore)
    private val storeRating: RatingBar? = itemView.findViewById(R.id.storeRating)
    private val deliveryTime: TextView? = itemView.findViewById(R.id.tvDeliveryTime)
    private val deliveryTimeLabel: TextView? = itemView.findViewById(R.id.tvDeliveryTimeLabel)
    /**
     * Unlike the nullable views, this one and the other non-null View fields are used without ?.,
     * so the layout must contain their ids; a null result cannot be held in a non-null property.
     */
    private val minPriceContainer: View = itemView.findViewById(R.id.llShoppingCartEmpty)
    private val minPriceLabel: View = itemView.findViewById(R.id.tvMinPriceLabel)
    private val minPriceDelivery: TextView? = itemView.findViewById(R.id.tvMinPriceDelivery)
    private val minPriceCreditCard: TextView? = itemView.findViewById(R.id.tvMinPriceCreditCard)
    private val groupDeliveryAmount: View = itemView.findViewById(R.id.groupDeliveryAmount)
    private val groupCreditCardAmount: View = itemView.findViewById(R.id.groupCreditCardAmount)
    /**
     * The cast is to a non-null Button, so the row layout must contain this id as a Button even
     * though the field is declared nullable.
     */
    private val confirmStoreButton: Button? = itemView.findViewById<View>(R.id.confirmStoreButton) as Button

    override fun bindElement(adapter: RecyclerView.Adapter<*>, store: Colmado?) {
        storeName?.text = store?.name
        storeDistance?.text = StoreUtility.getDistanceFormatted(context, store?.distance ?: 0.0)

        // isTarjetaSupported is only called on a non-null store, and a null store hides the card
        // icon.
        if (store != null && store.isTarjetaSupported()) {
            creditImage?.visibility = View.VISIBLE
        } else {
            creditImage?.visibility = View.GONE
        }

        // Stores flagged is_estadio show neither rating nor distance; a null flag is treated as
        // false.
        if (store?.is_estadio == true) {
            storeRating?.visibility = View.GONE
            storeDistance?.visibility = View.GONE
        } else {
            storeRating?.visibility = View.VISIBLE
            storeDistance?.visibility = View.VISIBLE
            try {
                // If the progress drawable is not a LayerDrawable the cast throws; the catch only
                // prints the trace, so binding goes on and the rating below is still set.
                val stars = storeRating?.progressDrawable as LayerDrawable?
                stars?.getDrawable(2)?.setColorFilter(context
                        .resources
                        .getColor(R.color.colorYellow),
                        PorterDuff.Mode.SRC_ATOP)
                stars?.getDrawable(1)?.setColorFilter(context
                        .resources
                        .getColor(R.color.colorSoftGray),
                        PorterDuff.Mode.SRC_ATOP)
                stars?.getDrawable(0)?.setColorFilter(context
                        .resources
                        .getColor(R.color.colorSoftGray),
                        PorterDuff.Mode.SRC_ATOP)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // A null rating shows zero stars.
            storeRating?.rating = store?.rating ?: 0f
        }

        updateValues(store)

        // Both flags must be exactly true; a null in either one leads to the closed branch.
        if (store?.is_store_open == true && store?.isAvailability_status == true) {
            storeClosed?.visibility = View.GONE
            confirmStoreButton?.setOnClickListener {
                listener.initLoadByStore(store)
                LogEventUtility.logSelectStore(store, true)
            }
        } else {
            storeClosed?.text = if (store?.isAvailability_status == false) {
                context.getString(R.string.notAvailableColmado)
            } else {
                context.getString(R.string.notAvailableColmado)
            }
            storeClosed?.visibility = View.VISIBLE
            // Clearing the listener keeps a recycled row from still carrying the handler of an
            // open store it showed before.
            confirmStoreButton?.setOnClickListener(null)
        }
    }

    /**
     * Null fields default to zero, and zero is treated as not set. Amounts and delivery times are
     * then handled independently, each showing the container when it has something to display.
     */
    private fun updateValues(store: Colmado?) {
        val minimumAmount = store?.orderMinimumAmount ?: 0.0
        val minimumCardAmount = store?.orderMinimumCreditCardAmount ?: 0.0
        val minDeliveryTime = store?.minDeliveryTime ?: 0
        val maxDeliveryTime = store?.maxDeliveryTime ?: 0

        // Example: amounts 0.0 and 0.0 with times 0 and 0 hide the whole container and return
        // before any other view is touched.
        if (minimumAmount == 0.0 && minimumCardAmount == 0.0 && minDeliveryTime == 0 && maxDeliveryTime == 0) {
            minPriceContainer.visibility = View.GONE
            return
        }

        // Each amount group is shown only when its own value is nonzero, while both texts are
        // always formatted. For example, 150.0 and 0.0 show the delivery group and hide the card
        // group.
        if (minimumAmount > 0 || minimumCardAmount > 0) {
            minPriceContainer.visibility = View.VISIBLE
            minPriceLabel.visibility = View.VISIBLE
            if (minimumAmount == 0.0) {
                groupDeliveryAmount.visibility = View.GONE
            } else {
                groupDeliveryAmount.visibility = View.VISIBLE
            }
            if (minimumCardAmount == 0.0) {
                groupCreditCardAmount.visibility = View.GONE
            } else {
                groupCreditCardAmount.visibility = View.VISIBLE
            }

            minPriceDelivery?.text = ShoppingCartUIUtility.getPriceFormatted(context, minimumAmount)
            minPriceCreditCard?.text = ShoppingCartUIUtility.getPriceFormatted(context, minimumCardAmount)
        } else {
            // With no amounts, only the label and groups are hidden; the container stays as it
            // was, since the time check may still need it.
            minPriceLabel.visibility = View.GONE
            groupDeliveryAmount.visibility = View.GONE
            groupCreditCardAmount.visibility = View.GONE
        }

        // The window appears only if both bounds are positive. For example, 20 and 40 show "20 -
        // 40 mins", while 20 and 0 hide both time views.
        if (minDeliveryTime > 0 && maxDeliveryTime > 0) {
            minPriceContainer.visibility = View.VISIBLE
            deliveryTime?.visibility = View.VISIBLE
            deliveryTimeLabel?.visibility = View.VISIBLE
            deliveryTime?.text = "$minDeliveryTime - $maxDeliveryTime mins"
        } else {
            deliveryTime?.visibility = View.GONE
            deliveryTimeLabel?.visibility = View.GONE
        }

    }
}
