/*
 * Lets the user swipe address rows left or right but never drag them. Each swipe maps the holder's
 * position to an Address through the adapter and passes it to OnSwipingAction. A right swipe also
 * removes the entry from the adapter, and getSwipeDirs turns swiping off for the default address.
 */
package net.norlario.colmapp.clean.features.addresslist

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import net.norlario.colmapp.model.entities.Address

class SwipingAddressBehavior(var adapter:AddressListAdapter,  var swipeAction: OnSwipingAction): ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Drag directions are 0, so no row ever moves.
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

        val address: Address = adapter.getAddress(viewHolder.adapterPosition)

        if(ItemTouchHelper.LEFT == direction){
            swipeAction.swipeLeft(address)
        }else {
            swipeAction.swipeRight(address)
            // Only a right swipe removes the row here. notifyDataSetChanged then rebinds the
            // remaining rows.
            adapter.remove(address)
        }


    }

    // The default address cannot be swiped
    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val address = adapter.getAddress(viewHolder.adapterPosition)
        if (address.isDefaultAddress!!){
            return 0
        }
        // The superclass returns the LEFT and RIGHT flags given to the constructor.
        return super.getSwipeDirs(recyclerView, viewHolder)
    }

    interface OnSwipingAction{
        fun swipeLeft(address: Address)
        fun swipeRight(address: Address)
    }

}
