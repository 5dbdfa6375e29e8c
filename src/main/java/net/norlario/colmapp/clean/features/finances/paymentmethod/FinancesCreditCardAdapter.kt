/*
 * Shows a list of selectable credit cards, one row per card with its type, owner, expiration,
 * status, last four digits and brand logo. Each row has a radio button and a remove button, and
 * both pass the card to the PaymentMethodSelectListener. The radio button also calls setAsSelected
 * on this adapter, which sets isSelected on every card and redraws the list. The checked state of
 * the radio button comes from the card's defaultCard flag and not from isSelected.
 */
package net.norlario.colmapp.clean.features.finances.paymentmethod

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.AbstractAdapter
import net.norlario.colmapp.adapters.view_holder.AbstractViewHolder
import net.norlario.colmapp.clean.features.creditcard.utils.CreditCardUtils

class FinancesCreditCardAdapter(
    context: Context,
    layout: Int,
    elements: MutableList<SelectableCreditCard>,
    val listener: PaymentMethodSelectListener,
) : AbstractAdapter<SelectableCreditCard>(context, layout, elements) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<SelectableCreditCard> {
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return ViewHolder(context, view, listener)
    }

    override fun getItemCount(): Int = elements.size

    override fun onBindViewHolder(holder: AbstractViewHolder<SelectableCreditCard>, position: Int) {
        val element = elements[position]
        holder.bindElement(this, element)
    }

    /**
     * Matches cards by id and not by object, so every element whose card id equals the chosen one
     * ends up selected. If two ids are both null they also count as equal. Redraws the whole list
     * with notifyDataSetChanged.
     */
    fun setAsSelected(selectableCreditCard: SelectableCreditCard) {
        elements.forEach { it.isSelected = it.creditCard.id == selectableCreditCard.creditCard.id }
        notifyDataSetChanged()
    }

    inner class ViewHolder(
        context: Context,
        itemView: View,
        private val listener: PaymentMethodSelectListener,
    ) :
        AbstractViewHolder<SelectableCreditCard>(context, itemView) {

        private var cardType: TextView? = itemView.findViewById(R.id.tvCardType)

        private var cardOwner: TextView? = itemView.findViewById(R.id.tvCardOwner)

        private var brandLogo: ImageView? = itemView.findViewById(R.id.ivBrandLogo)

        private var cardExpiration: TextView? = itemView.findViewById(R.id.tvCardExpiration)

        private var cardStatus: TextView? = itemView.findViewById(R.id.tvCardStatus)

        private var lastFour: TextView? = itemView.findViewById(R.id.tvLastFour)

        private var selectCardRadioButton: RadioButton? = itemView.findViewById(R.id.selectCardRadioButton)

        private var removeCardButton: LinearLayout? = itemView.findViewById(R.id.removeCardButton)

        /**
         * Click listeners are set again on every bind and replace the old ones, so a recycled row
         * always reports the element it currently shows. The radio button is made visible even
         * when the element is null.
         */
        override fun bindElement(adapter: RecyclerView.Adapter<*>, element: SelectableCreditCard?) {
            selectCardRadioButton?.visibility = View.VISIBLE

            element?.let { item ->
                item.creditCard?.let { creditCard ->
                    if (creditCard.type == "CreditCard") {
                        cardType?.text = "Crédito"
                    } else {
                        cardType?.text = "Débito"
                    }
                    cardOwner?.setTextColor(Color.BLACK)
                    cardOwner?.text = creditCard.cardOwner
                    // A null expiration is formatted as an empty string.
                    cardExpiration?.text = CreditCardUtils.formatDate(creditCard.expiration ?: "")
                    cardStatus?.let {
                        CreditCardUtils.setStatus(context, it, creditCard)
                    }
                    lastFour?.text = creditCard.lastFour.toString()
                    // The button is checked only when defaultCard is exactly true. Both false and
                    // null leave it unchecked.
                    selectCardRadioButton?.isChecked = creditCard.defaultCard == true
                }
            }

            removeCardButton?.setOnClickListener {
                element?.let {
                    listener.onCreditCardDeleted(it)
                }
            }

            // Set outside the null checks above, so a null element or card still passes a null
            // brand to getCardLogo.
            brandLogo?.setImageDrawable(CreditCardUtils.getCardLogo(context, element?.creditCard?.brand))

            selectCardRadioButton?.setOnClickListener {
                element?.let {
                    listener.onCreditCardSelected(it)
                    // If the bound adapter is of another type, the listener is notified but no row
                    // is marked as selected.
                    if (adapter is FinancesCreditCardAdapter) {
                        adapter.setAsSelected(it)
                    }
                }
            }
        }
    }
}
