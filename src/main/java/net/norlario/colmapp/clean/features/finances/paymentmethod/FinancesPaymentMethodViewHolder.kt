/*
 * Binds one SelectablePaymentMethod row, showing its label, a radio button checked when it is
 * selected, and a default label that is visible only when selected. Tapping the radio button
 * notifies the listener, and if the adapter is a FinancesPaymentMethodAdapter, also marks the item
 * as selected there.
 */
package net.norlario.colmapp.clean.features.finances.paymentmethod

import android.content.Context
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.view_holder.AbstractViewHolder

open class FinancesPaymentMethodViewHolder constructor(context: Context, view: View, val listener: PaymentMethodSelectListener): AbstractViewHolder<SelectablePaymentMethod>(context, view) {

    /**
     * These views are nullable because findViewById returns null when the layout lacks the id.
     */
    protected val name: TextView?
    protected val radioButton: RadioButton?
    protected val defaultPaymentLabel: TextView?

    init {
        this.name = view.findViewById(R.id.paymentMethodName)
        this.radioButton = view.findViewById(R.id.paymentMethodRadio)
        this.defaultPaymentLabel = view.findViewById(R.id.defaultPaymentLabel)
    }

    override fun bindElement(adapter: RecyclerView.Adapter<*>?, element: SelectablePaymentMethod?) {
        this.name?.text = element?.paymentMethod?.label
        // A null element leaves the radio button unchecked and hides the default label.
        this.radioButton?.isChecked = element?.isSelected == true
        this.defaultPaymentLabel?.visibility = if (element?.isSelected == true) View.VISIBLE else View.GONE
        // The click handler is set again on every bind because holders are reused. With a null
        // element a tap does nothing, and the listener is told before the adapter updates.
        radioButton?.setOnClickListener { element?.let {
            listener.onPaymentMethodSelected(it)
            if (adapter is FinancesPaymentMethodAdapter) {
                adapter.setAsSelected(it)
            }
        }}
    }
}
