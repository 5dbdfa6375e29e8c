/*
 * Draws the credit-card payment row, which holds a nested list of cards and an add-card button.
 * Each bind first runs the base binding. Then, when the outer adapter is the payment-method
 * adapter, it points its own card adapter at that adapter's creditCards list and refreshes it.
 */
package net.norlario.colmapp.clean.features.finances.paymentmethod

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import net.norlario.colmapp.R

class FinancesPaymentMethodCreditCardViewHolder(context: Context, view: View, listener: PaymentMethodSelectListener) : FinancesPaymentMethodViewHolder(context, view, listener) {

    private val creditCardList = view.findViewById<RecyclerView>(R.id.creditCardList)
    /**
     * Built once per holder with an empty list; its elements are replaced on each bind.
     */
    private val creditCardAdapter = FinancesCreditCardAdapter(context, R.layout.finances_credit_card_item_list, mutableListOf(), listener);
    private val addCreditCard = view.findViewById<LinearLayout>(R.id.addCreditCard)

    override fun bindElement(adapter: RecyclerView.Adapter<*>?, element: SelectablePaymentMethod?) {
        super.bindElement(adapter, element)

        // With any other adapter, the nested list keeps whatever cards it showed before.
        if(adapter is FinancesPaymentMethodAdapter){
            creditCardAdapter.elements = adapter.creditCards
            creditCardList.adapter = creditCardAdapter;
            creditCardList.layoutManager = LinearLayoutManager(context)
            creditCardAdapter.notifyDataSetChanged()
        }

        // Set again on each bind, replacing the previous listener.
        addCreditCard.setOnClickListener{
            listener.onAddCreditCard()
        }
    }

}
