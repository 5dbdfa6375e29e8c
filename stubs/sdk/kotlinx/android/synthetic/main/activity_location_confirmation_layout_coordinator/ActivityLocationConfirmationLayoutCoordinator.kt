// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_location_confirmation_layout_coordinator (the plugin cannot run here): each property finds the view with the same id.
package kotlinx.android.synthetic.main.activity_location_confirmation_layout_coordinator

import android.app.Activity
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView
import net.norlario.colmapp.R
import net.norlario.colmapp.view.components.MapWrapperLayout

val Activity.addressSearchBar get() = findViewById<AutoCompleteTextView>(R.id.addressSearchBar)
val Activity.alreadyUserButton get() = findViewById<View>(R.id.alreadyUserButton)
val Activity.continueButton get() = findViewById<View>(R.id.continueButton)
val Activity.layoutAvailableProduct get() = findViewById<View>(R.id.layoutAvailableProduct)
val Activity.mapLayout get() = findViewById<MapWrapperLayout>(R.id.mapLayout)
val Activity.noCoverageStore get() = findViewById<View>(R.id.noCoverageStore)
val Activity.notificationButton get() = findViewById<View>(R.id.notificationButton)
val Activity.searBarAction get() = findViewById<ImageView>(R.id.searBarAction)
val Activity.toolbar get() = findViewById<View>(R.id.toolbar)
val Activity.toolbarTitle get() = findViewById<TextView>(R.id.toolbarTitle)
