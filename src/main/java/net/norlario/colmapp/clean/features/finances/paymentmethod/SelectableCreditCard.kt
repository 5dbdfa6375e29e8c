/*
 * Pairs a CreditCard with an isSelected flag that can be changed in place, while the card
 * reference itself stays fixed.
 */
package net.norlario.colmapp.clean.features.finances.paymentmethod

import net.norlario.colmapp.model.dto.CreditCard

data class SelectableCreditCard(var isSelected: Boolean, val creditCard: CreditCard)
