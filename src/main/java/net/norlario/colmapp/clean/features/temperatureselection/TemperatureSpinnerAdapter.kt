/*
 * Feeds a spinner whose rows each pair a temperature label with an icon, matched by index across
 * the two lists. The label list sets the count, so the image list must be at least as long.
 */
package net.norlario.colmapp.clean.features.temperatureselection

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import net.norlario.colmapp.R

class TemperatureSpinnerAdapter(
    context: Context,
    val listTemperature: List<String>,
    val imgSRC: List<Int>
): BaseAdapter() {

    /**
     * Created once from the constructor's context and reused for every row.
     */
    val inflater: LayoutInflater = LayoutInflater.from(context)

    private fun createItemView(position: Int): View {
        // Each call inflates a new view with no parent and ignores convertView. BaseAdapter's
        // dropdown view also goes through getView, so dropdown rows are built the same way.
        val view = inflater.inflate(R.layout.temperature_item_spinner, null)
        val txtPrincipal = view.findViewById<TextView>(R.id.txtTemperature)
        txtPrincipal.text = listTemperature[position]
        val imgTemp = view.findViewById<ImageView>(R.id.imgTemp)
        imgTemp.setImageResource(imgSRC[position])

        return view
    }

    override fun getCount(): Int {
        return listTemperature.size
    }

    override fun getItem(position: Int): Any {
        return listTemperature[position]
    }

    /**
     * The id is the position, so ids follow list order rather than content.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return createItemView(position)
    }
}
