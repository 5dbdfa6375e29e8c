/*
 * Shows the benefits screen from its layout, titles the toolbar from a string resource and closes
 * the activity on back; it keeps no state and loads no data.
 */
package net.norlario.colmapp.view.benefits

import android.os.Bundle
import android.view.View
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity

import net.norlario.colmapp.R
import net.norlario.colmapp.view.custom_components.CustomTextView

class BenefitActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_benefit)
        (findViewById<View>(R.id.toolbarTitle) as CustomTextView).setText(this.resources.getText(R.string.finances_payment_method_benefits))
        (findViewById<View>(R.id.backButton) as ImageButton).setOnClickListener { finish() }
    }
}
