/*
 * Feeds a spinner with an array of rows behind a grey placeholder entry at position 0, and also
 * serves as that spinner's selection listener, passing each selected item, placeholder included,
 * to onSelected. Positions are shifted by one against the array, so position p maps to sections[p
 * - 1].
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
import net.norlario.colmapp.clean.data.models.baseball.dto.BaseballRow

class BaseballRowsAdapter(
    context: Context,
    val sections: Array<BaseballRow>,
    private val onSelected: (BaseballRow) -> Unit
) : ArrayAdapter<BaseballRow>(context, android.R.layout.simple_spinner_dropdown_item),
    AdapterView.OnItemSelectedListener {
    val placeholderType = 0L
    val defaultItemType = 1L

    /**
     * One extra slot for the placeholder, so an empty array still gives a count of 1.
     */
    override fun getCount() = sections.size + 1

    override fun getItem(position: Int): BaseballRow {
        return  if (position == 0) {
            // A new placeholder row is built on every call and holds only the localized
            // placeholder name.
            BaseballRow().apply {
                name = context.getString(R.string.baseball_row_dropdown_placeholder)
            }
        } else {
            sections[position - 1]
        }
    }

    /**
     * Ids only tell the placeholder (0) apart from real rows (1), so every real row shares the
     * same id.
     */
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
        view.text = getItem(position).name ?: ""
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: TextView = super.getDropDownView(position, convertView, parent) as TextView
        view.setTextColor((if (position == 0) Color.GRAY else Color.BLACK))
        view.text = getItem(position).name ?: ""
        return view
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        onSelected(getItem(position))
    }

    override fun onNothingSelected(parent: AdapterView<*>?) { }

    /**
     * The placeholder cannot be picked from the dropdown, though a spinner shows position 0 until
     * another entry is selected.
     */
    override fun isEnabled(position: Int) = position != 0
}
