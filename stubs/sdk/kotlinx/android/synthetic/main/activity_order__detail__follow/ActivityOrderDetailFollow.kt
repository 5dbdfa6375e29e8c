// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_order__detail__follow (the plugin cannot run here): each property finds the view with the same id.
package kotlinx.android.synthetic.main.activity_order__detail__follow

import android.app.Activity
import android.view.View
import android.widget.TextView
import net.norlario.colmapp.R

val Activity.action1 get() = findViewById<View>(R.id.action1)
val Activity.action2 get() = findViewById<View>(R.id.action2)
val Activity.backButton get() = findViewById<View>(R.id.backButton)
val Activity.callStore get() = findViewById<View>(R.id.callStore)
val Activity.cancelBtn get() = findViewById<TextView>(R.id.cancelBtn)
val Activity.changeStoreBtn get() = findViewById<TextView>(R.id.changeStoreBtn)
val Activity.chatButtonLayout get() = findViewById<View>(R.id.chatButtonLayout)
val Activity.repurchaseButton get() = findViewById<View>(R.id.repurchaseButton)
val Activity.toolbarTitle get() = findViewById<TextView>(R.id.toolbarTitle)
