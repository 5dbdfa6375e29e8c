// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_main (the plugin cannot run here): each property finds the view with the same id.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import net.norlario.colmapp.R

val Activity.navigation get() = findViewById<BottomNavigationView>(R.id.navigation)
val Activity.viewPager get() = findViewById<ViewPager>(R.id.viewPager)
