/*
 * Gives cash rows their own holder type, reusing the base payment-method holder's behaviour
 * unchanged.
 */
package net.norlario.colmapp.clean.features.finances.paymentmethod

import android.content.Context
import android.view.View

class FinancesPaymentMethodCashViewHolder(context: Context, view: View, listener: PaymentMethodSelectListener) : FinancesPaymentMethodViewHolder(context, view, listener)
