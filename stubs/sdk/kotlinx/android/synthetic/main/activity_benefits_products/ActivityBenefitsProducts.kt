// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_benefits_products (the plugin cannot run here): each property finds the view with the same id.
package kotlinx.android.synthetic.main.activity_benefits_products

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.norlario.colmapp.R

val Activity.backButton get() = findViewById<View>(R.id.backButton)
val Activity.benefitsCartBarConstraintLayout get() = findViewById<View>(R.id.benefitsCartBarConstraintLayout)
val Activity.benefitsCartQty get() = findViewById<TextView>(R.id.benefitsCartQty)
val Activity.benefitsCartTotalPrice get() = findViewById<TextView>(R.id.benefitsCartTotalPrice)
val Activity.empty_state get() = findViewById<View>(R.id.empty_state)
val Activity.noPromoText get() = findViewById<View>(R.id.noPromoText)
val Activity.productLoader get() = findViewById<View>(R.id.productLoader)
val Activity.productRecycle get() = findViewById<RecyclerView>(R.id.productRecycle)
val Activity.toolbarTitle get() = findViewById<TextView>(R.id.toolbarTitle)
