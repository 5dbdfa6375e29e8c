/*
 * Uses the same placeholder-at-position-0 pattern as the row adapter, but over plain seat numbers.
 * Position 0 stands for no seat and is drawn grey with a localized label. Position p shows
 * sections[p - 1] as text and is passed to onSelected when chosen.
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

class BaseballSeatsAdapter(
    context: Context,
    val sections: Array<Int>,
    private val onSelected: (Int) -> Unit
) : ArrayAdapter<Int>(context, android.R.layout.simple_spinner_dropdown_item),
    AdapterView.OnItemSelectedListener {
    val placeholderType = 0L
    val defaultItemType = 1L

    override fun getCount() = sections.size + 1

    override fun getItem(position: Int): Int {
        // -1 marks no seat, and the activity's listener treats it as empty. For example, position
        // 0 gives -1, while position 3 on [10, 11, 12] gives 12.
        return  if (position == 0) -1 else sections[position - 1]
    }

    override fun getItemId(position: Int): Long {
        return  if (position == 0) {
            placeholderType
        } else {
            defaultItemType
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: TextView = super.getView(position, convertView, parent) as TextView
        view.setTextColor((if (position == 0) Color.GRAY else Color.BLACK))
        // Text for position 0 comes from the resource instead of toString, so -1 is never
        // displayed.
        view.text =
            if (position == 0) {
                context.getString(R.string.baseball_seat_dropdown_placeholder)
            } else {
                getItem(position).toString()
            }
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: TextView = super.getDropDownView(position, convertView, parent) as TextView
        view.setTextColor((if (position == 0) Color.GRAY else Color.BLACK))
        view.text =
            if (position == 0) {
                context.getString(R.string.baseball_seat_dropdown_placeholder)
            } else {
                getItem(position).toString()
            }
        return view
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        onSelected(getItem(position))
    }

    override fun onNothingSelected(parent: AdapterView<*>?) { }

    /**
     * Blocks choosing the placeholder from the dropdown, so an empty seat array leaves only this
     * disabled entry.
     */
    override fun isEnabled(position: Int) = position != 0
}
