package net.norlario.colmapp.clean.features.shoppingcart

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swipe handling for the cart sheet rows. Rows never reorder; swiping a row away removes its
 * product exactly as its remove button does (same cart update, logging and listener calls).
 */
class ItemTouchHelperCallback(dragDirs: Int, swipeDirs: Int) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        (viewHolder as? ShoppingCartBarProductViewHolder)?.removeProductButton?.performClick()
    }
}
