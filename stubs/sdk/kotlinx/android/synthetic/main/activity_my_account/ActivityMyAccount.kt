// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_my_account (the plugin cannot run here): each property finds the view with the same id.
package kotlinx.android.synthetic.main.activity_my_account

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import net.norlario.colmapp.R

/**
 * Each getter runs findViewById on every read. The Kotlin Android Extensions plugin instead keeps
 * each view it finds in a per-activity cache, so repeated reads there cost one lookup.
 */
val Activity.changePasswordTextView get() = findViewById<View>(R.id.changePasswordTextView)
val Activity.cityContainer get() = findViewById<View>(R.id.cityContainer)
val Activity.cityName get() = findViewById<TextView>(R.id.cityName)
val Activity.citySpinner get() = findViewById<Spinner>(R.id.citySpinner)
val Activity.genderContainer get() = findViewById<View>(R.id.genderContainer)
val Activity.genderName get() = findViewById<TextView>(R.id.genderName)
val Activity.genderSpinner get() = findViewById<Spinner>(R.id.genderSpinner)
val Activity.notificationSwitch get() = findViewById<CompoundButton>(R.id.notificationSwitch)
val Activity.passportRadio get() = findViewById<View>(R.id.passportRadio)
val Activity.profileBirthday get() = findViewById<EditText>(R.id.profileBirthday)
val Activity.profileEmail get() = findViewById<EditText>(R.id.profileEmail)
val Activity.profileIdentifier get() = findViewById<EditText>(R.id.profileIdentifier)
val Activity.profileImage get() = findViewById<ImageView>(R.id.profileImage)
val Activity.profileLastName get() = findViewById<EditText>(R.id.profileLastName)
val Activity.profileName get() = findViewById<EditText>(R.id.profileName)
val Activity.profilePhone get() = findViewById<EditText>(R.id.profilePhone)
val Activity.saveButton get() = findViewById<View>(R.id.saveButton)
val Activity.sectorContainer get() = findViewById<View>(R.id.sectorContainer)
val Activity.sectorName get() = findViewById<TextView>(R.id.sectorName)
val Activity.sectorSpinner get() = findViewById<Spinner>(R.id.sectorSpinner)
val Activity.socialIdRadio get() = findViewById<View>(R.id.socialIdRadio)
