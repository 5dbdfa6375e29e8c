// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_products (the plugin cannot run here): each property finds the view with the same id.
package kotlinx.android.synthetic.main.activity_products

import android.app.Activity
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.norlario.colmapp.R

/**
 * Unlike the plugin's synthetic properties, which keep the views they find in a per-activity
 * cache, these getters search the view tree again on each access.
 */
val Activity.address_default_selected_layout get() = findViewById<View>(R.id.address_default_selected_layout)
val Activity.addressTextView get() = findViewById<TextView>(R.id.addressTextView)
val Activity.autoCompleteTextView get() = findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView)
val Activity.backButton get() = findViewById<View>(R.id.backButton)
val Activity.btnSuggestProduct get() = findViewById<View>(R.id.btnSuggestProduct)
val Activity.confirmSuggestBtn get() = findViewById<View>(R.id.confirmSuggestBtn)
val Activity.editLocationImageView get() = findViewById<View>(R.id.editLocationImageView)
val Activity.noresultmsg get() = findViewById<TextView>(R.id.noresultmsg)
val Activity.noresultstext get() = findViewById<TextView>(R.id.noresultstext)
val Activity.productDescription get() = findViewById<TextView>(R.id.productDescription)
val Activity.productList get() = findViewById<RecyclerView>(R.id.productList)
val Activity.productNotFound get() = findViewById<View>(R.id.productNotFound)
val Activity.productNotFoundSearch get() = findViewById<View>(R.id.productNotFoundSearch)
val Activity.productSuggestName get() = findViewById<TextView>(R.id.productSuggestName)
val Activity.suggest_cont get() = findViewById<View>(R.id.suggest_cont)
val Activity.toolbarTitle get() = findViewById<TextView>(R.id.toolbarTitle)
