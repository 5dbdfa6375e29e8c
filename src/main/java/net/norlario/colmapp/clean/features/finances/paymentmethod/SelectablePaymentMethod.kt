/*
 * Pairs a PaymentMethod with an isSelected flag that can be changed in place, while the method
 * reference stays fixed.
 */
package net.norlario.colmapp.clean.features.finances.paymentmethod

import net.norlario.colmapp.model.entities.PaymentMethod

data class SelectablePaymentMethod(var isSelected: Boolean, val paymentMethod: PaymentMethod)
