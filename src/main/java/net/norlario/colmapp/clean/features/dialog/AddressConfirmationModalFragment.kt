/*
 * Builds a confirmation dialog that shows an address label. newInstance puts the texts, the
 * content layout id and the address's label into the arguments Bundle. onCreateView lets the
 * superclass build the view, then writes that label into its addressLabel text view.
 */
package net.norlario.colmapp.clean.features.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import net.norlario.colmapp.R
import net.norlario.colmapp.model.entities.Address

class AddressConfirmationModalFragment : GenericModalFragment() {

    companion object {
        fun newInstance(title: String, description: String, positiveButton: String, negativeButton: String, address: Address?, layoutContentId: Int = R.layout.modal_content_confirm_address): AddressConfirmationModalFragment {
            val fragment = AddressConfirmationModalFragment()
            val args = Bundle()
            args.putString("title", title)
            args.putString("description", description)
            args.putString("positive_button", positiveButton)
            args.putString("negative_button", negativeButton)
            args.putInt("layout_content_id", layoutContentId)
            // A null address or a null label is stored as an empty string, so the "address_name"
            // key is always present.
            args.putString("address_name", address?.address_label ?: "")

            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The safe calls skip the label when the superclass returns no view or the layout has no
        // addressLabel view.
        val labelView = view?.findViewById<TextView>(R.id.addressLabel)
        labelView?.text = arguments?.getString("address_name")
        return view
    }
}
