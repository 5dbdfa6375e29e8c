/*
 * Shows the selectable payment methods in a RecyclerView and picks one of three row layouts and
 * view holders from each method's id. getItemViewType maps the cash and credit-card ids to their
 * own view types. onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder
 * passes each holder this adapter and its element. The creditCards list is shared state that the
 * credit-card holder reads to fill its nested card list. setAsSelected marks as selected every
 * element whose id matches, clears the rest, and redraws all rows.
 */
package net.norlario.colmapp.clean.features.finances.paymentmethod

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.AbstractAdapter
import net.norlario.colmapp.adapters.view_holder.AbstractViewHolder
import net.norlario.colmapp.clean.base.Constants

class FinancesPaymentMethodAdapter(context: Context,
                                   layout: Int, elements: MutableList<SelectablePaymentMethod>,
                                   var creditCards: MutableList<SelectableCreditCard>,
                                   val listener: PaymentMethodSelectListener
) : AbstractAdapter<SelectablePaymentMethod>(context, layout, elements) {
    /**
     * Returned for any id other than the cash or credit-card ids; only this class can change it.
     */
    var DEFAULT_VIEW_TYPE = 0
        private set
    val CASH_VIEW_TYPE = 1
    val CREDIT_CARD_VIEW_TYPE = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : AbstractViewHolder<SelectablePaymentMethod> {
        val layoutId : Int
        // The layout choice here and the holder choice below test the same view types in the same
        // order, so they must stay in step or a holder would get a layout missing its views.
        if (viewType == CASH_VIEW_TYPE) {
            layoutId = R.layout.cash_payment_method_list_item
        } else if (viewType == CREDIT_CARD_VIEW_TYPE) {
            layoutId = R.layout.credit_card_payment_method_list_item
        } else {
            layoutId = R.layout.default_payment_method_list_item
        }
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return if (viewType == CASH_VIEW_TYPE) {
            FinancesPaymentMethodCashViewHolder(context, view, listener)
        } else if (viewType == CREDIT_CARD_VIEW_TYPE) {
            FinancesPaymentMethodCreditCardViewHolder(context, view, listener)
        } else {
            FinancesPaymentMethodViewHolder(context, view, listener)
        }
    }

    /**
     * For example, an element whose id equals CASH_PAYMENT_METHOD_ID yields 1, the credit-card
     * token id yields 2, and any other id yields 0.
     */
    override fun getItemViewType(position: Int): Int {
        val paymentMethod = elements[position].paymentMethod
        when (paymentMethod.id) {
            Constants.CASH_PAYMENT_METHOD_ID -> // Id del paymentMethod de la opción de efectivo
                return CASH_VIEW_TYPE
            Constants.CREDIT_CARD_TOKEN_PAYMENT_METHOD_ID -> // Id del paymentMethod de la opción de CreditCard
                return CREDIT_CARD_VIEW_TYPE
        }
        return DEFAULT_VIEW_TYPE
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<SelectablePaymentMethod>, position: Int) {
        val paymentMethodSelectable = elements[position]
        // Passing this adapter lets the credit-card holder reach creditCards.
        holder.bindElement(this, paymentMethodSelectable)
    }

    override fun getItemCount(): Int {
        return elements.size
    }

    fun setAsSelected(selectablePaymentMethod: SelectablePaymentMethod) {
        for (paymentMethod in elements) {
            paymentMethod.isSelected = (paymentMethod.paymentMethod.id == selectablePaymentMethod.paymentMethod.id)
        }
        // Any row's selection flag may have flipped, so every row is redrawn.
        notifyDataSetChanged()
    }
}
