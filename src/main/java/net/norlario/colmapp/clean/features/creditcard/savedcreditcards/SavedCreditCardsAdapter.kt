/*
 * Backs a RecyclerView of saved cards, where each row shows one card with a radio button for
 * picking the default. The adapter keeps the selected index and each card's defaultCard flag in
 * step. Rows report radio clicks through SelectableItems, which is the adapter itself, and send
 * removals straight to the screen's view. Binding a card that is already flagged as default
 * records its position as the selection, so the saved default starts out checked.
 */
package net.norlario.colmapp.clean.features.creditcard.savedcreditcards

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.AbstractAdapter
import net.norlario.colmapp.adapters.view_holder.AbstractViewHolder
import net.norlario.colmapp.clean.features.creditcard.utils.CreditCardUtils
import net.norlario.colmapp.model.dto.CreditCard

class SavedCreditCardsAdapter(context: Context, layout: Int, elements: MutableList<CreditCard>,
                      private val parentView: SavedCreditCardsContract.View)
    : AbstractAdapter<CreditCard>(context, layout, elements), SelectableItems {

    /**
     * -1 means no card is selected, and selectedCard is then null. Any other value indexes
     * elements.
     */
    override var selectedItem: Int = -1
        get() = field

    /**
     * getOrNull yields null for -1 and also for any index past the end of elements.
     */
    override val selectedCard: CreditCard?
        get() = elements.getOrNull(selectedItem)


    /**
     * Moves the default flag to position, which must be a valid index. With a prior selection only
     * that card is cleared: for example, selectedItem 2 then selectCard(0) clears card 2 and flags
     * card 0. With no selection every flag is cleared first, because flags that came with the data
     * are not tracked by index.
     */
    override fun selectCard(position: Int) {
        if(selectedItem > -1) {
            elements[selectedItem].defaultCard = false
            elements[position].defaultCard = true
            selectedItem = position
        }
        else {
            elements.forEach { it.defaultCard = false }
            selectedItem = position
            elements[position].defaultCard = true
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<CreditCard> {
        // attachToRoot is false because RecyclerView adds the row itself; parent still supplies
        // the layout params.
        var view: View = LayoutInflater.from(parent.context).inflate(layout, parent, false)

        // The adapter is passed as the SelectableItems listener, so radio clicks change this
        // adapter's own selection.
        return CreditCardViewHolder(context, view, parentView, this)
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<CreditCard>, position: Int) {
        holder.bindElement(this, elements[position])
    }

    override fun getItemCount(): Int {
        return elements.size
    }

    inner class CreditCardViewHolder(context: Context, itemView: View,
                                val parentView: SavedCreditCardsContract.View, val listener: SelectableItems):
            AbstractViewHolder<CreditCard>(context, itemView) {

        /**
         * These views are nullable and used through safe calls, so a layout that lacks one of them
         * still binds.
         */
        private val cardType: TextView? = itemView.findViewById(R.id.tvCardType)
        private val cardOwner: TextView? = itemView.findViewById(R.id.tvCardOwner)
        private val brandLogo: ImageView? = itemView.findViewById(R.id.ivBrandLogo)
        private val cardExpiration: TextView? = itemView.findViewById(R.id.tvCardExpiration)
        private val cardStatus: TextView? = itemView.findViewById(R.id.tvCardStatus)
        private val lastFour: TextView? = itemView.findViewById(R.id.tvLastFour)
        private val selectCardRadioButton: RadioButton? = itemView.findViewById(R.id.selectCardRadioButton)
        private val removeCardButton: ImageButton? = itemView.findViewById(R.id.removeCardButton)
        private val divider: View = itemView.findViewById(R.id.divider)

        override fun bindElement(adapter: RecyclerView.Adapter<*>, element: CreditCard?) {
            divider?.visibility = View.VISIBLE
            selectCardRadioButton?.visibility = View.VISIBLE
            // Any type other than "CreditCard", including a null type, is shown as debit.
            if ((element?.type ?: "") == "CreditCard")
                cardType?.text = "Credito"
            else
                cardType?.text = "Debito"
            cardOwner?.setTextColor(Color.BLACK)
            cardOwner?.text = element?.cardOwner
            cardExpiration?.text = CreditCardUtils.formatDate(element?.expiration ?: "")
            cardStatus?.let { CreditCardUtils.setStatus(context, it, element) }
            lastFour?.text = element?.lastFour.toString()
            if (element?.defaultCard == true) {
                selectedItem = adapterPosition
                listener.selectedItem = adapterPosition
            }
            selectCardRadioButton?.isChecked = element?.defaultCard == true
            // Listeners are set again on every bind because holders are recycled, and each lambda
            // captures the element bound now. A card with no id does nothing when removed.
            removeCardButton?.setOnClickListener {
                element?.id?.let {
                    parentView.removeCard(it)
                }
            }
            brandLogo?.setImageDrawable(CreditCardUtils.getCardLogo(context, element?.brand))
            selectCardRadioButton?.setOnClickListener {
                listener.selectCard(adapterPosition)
                // The whole list is rebound so the previously checked row unchecks and only the
                // new default shows as checked.
                notifyDataSetChanged()
            }
        }

    }

}
