/*
 * Feeds an autocomplete dropdown with products: the filter passes the typed text to
 * SearchHelper.searchProductsByName off the UI thread, then publishResults swaps the adapter's
 * items for the matches on the UI thread. Each row and the text put in the field on selection use
 * the product name.
 */
package net.norlario.colmapp.clean.usecases.search

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView

import net.norlario.colmapp.model.entities.Product

class AutoCompleteSearchAdapter(
    context: Context?,
    private val searchHelper: SearchHelper,
    private val resource: Int = android.R.layout.simple_dropdown_item_1line
) : ArrayAdapter<Product>(context!!, resource) {

    // Crear un filtro personalizado
    private val filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A null constraint yields empty results with count 0, so publishResults clears the
            // list.
            return if (constraint != null) {
                // Usar la lógica de búsqueda de SearchHelper
                val results = searchHelper.searchProductsByName(constraint.toString()) as MutableList<Product>
                FilterResults().apply {
                    values = results
                    count = results.size
                }
            } else {
                FilterResults()
            }
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            val resultList = results?.values as List<*>?
            if (results?.count ?: 0 > 0) {
                clear()
                resultList?.forEach {
                    add(it as Product)
                    notifyDataSetChanged()
                }
            } else {
                // When nothing matches, the old suggestions are still removed.
                clear()
                notifyDataSetChanged()
            }
        }

        // The field receives this string when a row is picked, and any value that is not a Product
        // gives an empty string.
        override fun convertResultToString(resultValue: Any?): CharSequence {
            return (resultValue as? Product)?.name ?: ""
        }
    }

    override fun getFilter(): Filter = filter

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The cast needs a resource layout whose root is a TextView, as the default layout's root
        // is.
        val view = super.getView(position, convertView, parent) as TextView

        val product = getItem(position)
        view.text = product?.name

        return view
    }
}
