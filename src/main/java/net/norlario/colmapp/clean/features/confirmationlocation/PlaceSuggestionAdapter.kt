/*
 * Adapts a list of suggested places into rows showing a name and an address, and reports the
 * tapped place to a listener. Row count and row contents come from the suggestedPlaceList
 * property, not from the superclass's copy of the list.
 */
package net.norlario.colmapp.clean.features.confirmationlocation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import net.norlario.colmapp.R
import net.norlario.colmapp.clean.data.models.locationconfirmation.SuggestedPlace

class PlaceSuggestionAdapter// constructor
    (
    context: Context,
    resource: Int,
    var suggestedPlaceList: List<SuggestedPlace>,
    var listener: OnPlaceSuggestionClickedListener
) : ArrayAdapter<SuggestedPlace?>(context, resource, suggestedPlaceList)
{

    interface OnPlaceSuggestionClickedListener {
        fun onSelectSuggestedPlace(place: SuggestedPlace)
    }

    // Because suggestedPlaceList is a var, reassigning it changes this count, while the list given
    // to the ArrayAdapter constructor stays the original one.
    override fun getCount(): Int {
        return suggestedPlaceList.size
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val layoutInflater = LayoutInflater.from(context)

        // A new row is inflated on every call; convertView is not reused.
        val view =
            layoutInflater.inflate(R.layout.place_suggestion_layout, parent, false)

        val placeName = view?.findViewById<TextView>(R.id.addressNameTitle)
        placeName?.text = suggestedPlaceList[position].name


        val placeAddress = view.findViewById<TextView>(R.id.autoCompleteItem)
        placeAddress.text = suggestedPlaceList[position].address

        // The lambda captures position and reads the list when tapped, so a reassigned list yields
        // the place now at that index.
        view.setOnClickListener {
            listener.onSelectSuggestedPlace(
                suggestedPlaceList[position]
            )
        }
        return view
    }
}
