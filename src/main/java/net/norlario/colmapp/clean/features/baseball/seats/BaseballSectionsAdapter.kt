/*
 * Spinner adapter that puts a gray, disabled placeholder at position 0 ahead of the baseball
 * sections. Every later position is shifted by one, so position n shows sections[n-1]. The adapter
 * is also the spinner's selection listener and passes each selected item to the callback.
 */
package net.norlario.colmapp.clean.features.baseball.seats

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import net.norlario.colmapp.R
import net.norlario.colmapp.clean.data.models.baseball.dto.BaseballSeats

class BaseballSectionsAdapter(
    context: Context,
    val sections: Array<BaseballSeats>,
    private val onSelected: (BaseballSeats?) -> Unit
) : ArrayAdapter<BaseballSeats?>(context, android.R.layout.simple_spinner_dropdown_item), AdapterView.OnItemSelectedListener {
    var placeholderType: Long = 0
        private set
    val defaultItemType: Long = 1

    /**
     * Example: three sections give a count of 4, and position 2 returns sections[1].
     */
    override fun getCount(): Int = sections.size + 1

    override fun getItem(position: Int): BaseballSeats? {
        return if (position == 0) defaultValue
        else sections[position-1]
    }

    override fun getItemId(position: Int): Long {
        // Only two ids exist: 0 for the placeholder and 1, shared by every section.
        return if (position == 0) placeholderType else defaultItemType
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent) as TextView
        // Only the placeholder is gray; getDropDownView repeats this for the open list.
        view.setTextColor(if (position == 0) Color.GRAY else Color.BLACK)
        val section = getItem(position)?.name ?: ""
        view.text = section
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent) as TextView
        view.setTextColor(if (position == 0) Color.GRAY else Color.BLACK)
        val section = getItem(position)?.name ?: ""
        view.text = section
        return view
    }

    /**
     * A disabled placeholder can't be picked from the dropdown, though it shows as the first
     * selection.
     */
    override fun isEnabled(position: Int): Boolean {
        return position != 0
    }

    private val defaultValue: BaseballSeats
        get() {
            val seats = BaseballSeats()
            seats.name = context.getString(R.string.baseball_section_dropdown_placeholder)
            return seats
        }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Position 0 passes the placeholder object, not null, so the callback has to tell it apart
        // from a real section.
        onSelected(getItem(position))
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // Leave as blank
    }
}
