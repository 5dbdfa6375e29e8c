/*
 * Lets a card list expose and change its currently selected card.
 */
package net.norlario.colmapp.clean.features.creditcard.savedcreditcards

import net.norlario.colmapp.model.dto.CreditCard

interface SelectableItems {

    val selectedCard: CreditCard?

    fun selectCard(position: Int)

    var selectedItem: Int
}
