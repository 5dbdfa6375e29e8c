/*
 * Shows a mutable list of Address entities in a RecyclerView, highlights the default one and
 * forwards row actions to an AddressListContract.AddressListItemListener. The adapter holds the
 * list by reference: addAddress swaps it, while removeAt and remove change it in place, and each
 * of these calls notifyDataSetChanged so every visible row is rebound. onBindViewHolder sets the
 * background and click listeners again on each bind because holders are recycled. getAddress lets
 * SwipingAddressBehavior turn a swiped position back into its Address.
 */
package net.norlario.colmapp.clean.features.addresslist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import net.norlario.colmapp.R
import net.norlario.colmapp.model.entities.Address

/**
 * Removals change the same MutableList instance that was passed in or last given to addAddress.
 */
class AddressListAdapter( private var addresses: MutableList<Address>, val listener: AddressListContract.AddressListItemListener) :
    RecyclerView.Adapter<AddressListAdapter.ViewHolder>() {

    override fun getItemCount(): Int = addresses.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.fragment_address,parent,false)
        return ViewHolder(view)
    }

    fun addAddress(addressList: MutableList<Address>){
        addresses = addressList
        this.notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val address = addresses[position]

        // A null isDefaultAddress counts as not default, so that row gets the plain background.
        if(address.isDefaultAddress != null && address.isDefaultAddress!!){
            holder.selectedAddress?.setBackgroundResource(R.drawable.ic_selected_address)
        } else {
            // Restoring the background captured when the holder was created undoes the selected
            // drawable left by an earlier default address on a recycled row.
            holder.selectedAddress?.background = holder.defaultBackground
        }

        holder.addressName?.text = address.address_label
        holder.streetAddress?.text = address.street

        // The listener captures this bind's address, so tapping anywhere on the row asks the
        // listener to make that address the default.
        holder.addresLayout.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                listener.setDefaultAddress(address)
            }
        })

        // Only non-default addresses get the edit/delete menu
        if(address.isDefaultAddress != null && !address.isDefaultAddress!!){
            holder.dropDownMenu?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    PopupMenu(holder.itemView.context, holder.dropDownMenu).apply {
                        inflate(R.menu.address_options)
                        // The listener returns true for the edit and delete items it handles and
                        // false for any other item, leaving those unconsumed.
                        setOnMenuItemClickListener {
                            when(it.itemId){
                                R.id.edit_option -> {
                                    listener.goToEditAddress(address)
                                    true
                                }
                                R.id.delete_option -> {
                                    listener.removeAddress(address)
                                    true
                                }
                                else -> false
                            }
                        }
                        show()
                    }
                }
            })
        } else {
            // Clearing the listener stops a recycled row from keeping an earlier address's menu.
            // Rows whose isDefaultAddress is true or null land here.
            holder.dropDownMenu?.setOnClickListener(null)
        }
    }

    /**
     * SwipingAddressBehavior calls this with a holder's adapter position.
     */
    fun getAddress(position: Int): Address{
        return addresses.get(position)
    }

    fun removeAt(position: Int){
        addresses.removeAt(position)
        notifyDataSetChanged()
    }

    fun remove(address: Address){
        addresses.remove(address)
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val selectedAddress: View? = itemView.findViewById(R.id.img_selected_address)
        /**
         * This is read once from the inflated layout, before any bind changes it, so
         * onBindViewHolder can restore it later.
         */
        val defaultBackground = selectedAddress?.background
        val addressName: TextView? = itemView.findViewById(R.id.recipientName)
        val address: AppCompatImageView? = itemView.findViewById(R.id.address)
        val dropDownMenu: ImageButton? = itemView.findViewById(R.id.dropdown_menu)
        val streetAddress: TextView? = itemView.findViewById(R.id.address_Street)
        var addresLayout = itemView.findViewById<ConstraintLayout>(R.id.AddresLayout)

    }
}
