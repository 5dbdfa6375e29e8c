/*
 * Lists saved cards as rows with a radio button and tracks which one is selected by position.
 * selectedItem holds that index, and selectedCard reads the card at it. selectCard moves the
 * defaultCard flag from the old row to the new one. Each view holder passes row clicks to the
 * adapter, which then redraws every row. When a bound card already has defaultCard set, binding
 * records its position, so a card flagged by the server starts selected.
 */
package net.norlario.colmapp.clean.features.paymentmethod.changecurrentorderpayment

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.AbstractAdapter
import net.norlario.colmapp.adapters.view_holder.AbstractViewHolder
import net.norlario.colmapp.clean.features.creditcard.savedcreditcards.SelectableItems
import net.norlario.colmapp.clean.features.creditcard.utils.CreditCardUtils
import net.norlario.colmapp.model.dto.CreditCard

class ChangePaymentMethodAdapter(
    context: Context,
    layout: Int,
    elements: MutableList<CreditCard>,
    private val parentView: ChangeCurrentOrderPaymentMethodContract.View
) : AbstractAdapter<CreditCard>(context, layout, elements), SelectableItems {

    override var selectedItem = -1

    // No card is selected while selectedItem is -1
    override val selectedCard: CreditCard? get() = elements.getOrNull(selectedItem)

    /**
     * Example: with three cards and nothing selected, selecting 1 sets selectedItem to 1 and flags
     * card 1. Selecting 2 next clears card 1's flag, flags card 2 and sets selectedItem to 2.
     * Positions must lie within elements, or the list access throws.
     */
    override fun selectCard(position: Int) {
        if (selectedItem > -1) {
            elements[selectedItem].defaultCard = false
            elements[position].defaultCard = true
            selectedItem = position
        } else {
            selectedItem = position
            elements[position].defaultCard = true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<CreditCard> {
        val itemView = LayoutInflater
            .from(parent.context)
            .inflate(layout, parent, false)

        // The adapter itself is passed as the row's SelectableItems listener.
        return CreditCardViewHolder(context, itemView, parentView, this)
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<CreditCard>, position: Int) {
        holder.bindElement(this, elements[position])
    }

    override fun getItemCount(): Int {
        return elements.size
    }

    inner class CreditCardViewHolder(
        context: Context,
        itemView: View,
        private val parentView: ChangeCurrentOrderPaymentMethodContract.View,
        val listener: SelectableItems
    ) : AbstractViewHolder<CreditCard>(context, itemView) {
        private var cardType: TextView? = itemView.findViewById(R.id.tvCardType)
        private var cardOwner: TextView? = itemView.findViewById(R.id.tvCardOwner)
        private var brandLogo: ImageView? = itemView.findViewById(R.id.ivBrandLogo)
        private var cardExpiration: TextView? = itemView.findViewById(R.id.tvCardExpiration)
        private var cardStatus: TextView? = itemView.findViewById(R.id.tvCardStatus)
        private var lastFour: TextView? = itemView.findViewById(R.id.tvLastFour)
        private var selectCardRadioButton: RadioButton? =
            itemView.findViewById(R.id.selectCardRadioButton)
        private var divider: View? = itemView.findViewById<View>(R.id.divider)

        override fun bindElement(adapter: RecyclerView.Adapter<*>?, element: CreditCard?) {
            divider?.visibility = View.VISIBLE
            selectCardRadioButton?.visibility = View.VISIBLE
            // Only the exact type CreditCard gets the credit label; any other value, or none, is
            // labelled debit.
            if ((element?.type ?: "") == "CreditCard") {
                cardType?.text = "Credito"
            } else {
                cardType?.text = "Debito"
            }
            cardOwner?.setTextColor(Color.BLACK)
            cardOwner?.text = element?.cardOwner
            cardExpiration?.text =
                CreditCardUtils.formatDate(element?.expiration ?: "")
            cardStatus?.let {
                CreditCardUtils.setStatus(context, it, element)
            }

            lastFour?.text = element?.lastFour.toString()
            // selectedItem here is the outer adapter's field, and listener is that same adapter,
            // so both writes set one value.
            if (element?.defaultCard ?: false) {
                selectedItem = adapterPosition
                listener.selectedItem = adapterPosition
            }
            // The checked state follows the flag, so a rebind after selectCard unchecks the old
            // row.
            selectCardRadioButton?.isChecked = element?.defaultCard ?: false
            brandLogo?.setImageDrawable(CreditCardUtils.getCardLogo(context, element?.brand))

            selectCardRadioButton?.setOnClickListener {
                listener.selectCard(adapterPosition)
                // Redrawing every row is what clears the previously checked radio button.
                notifyDataSetChanged()
            }

        }

    }

}
