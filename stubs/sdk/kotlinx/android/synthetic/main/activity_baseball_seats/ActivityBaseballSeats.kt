// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_baseball_seats (the plugin cannot run here): each property finds the view with the same id.
package kotlinx.android.synthetic.main.activity_baseball_seats

import android.app.Activity
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import net.norlario.colmapp.R

val Activity.acceptButton get() = findViewById<View>(R.id.acceptButton)
val Activity.backButton get() = findViewById<View>(R.id.backButton)
val Activity.rowSpinner get() = findViewById<Spinner>(R.id.rowSpinner)
val Activity.seatSpinner get() = findViewById<Spinner>(R.id.seatSpinner)
val Activity.sectionSpinner get() = findViewById<Spinner>(R.id.sectionSpinner)
val Activity.toolbarTitle get() = findViewById<TextView>(R.id.toolbarTitle)
