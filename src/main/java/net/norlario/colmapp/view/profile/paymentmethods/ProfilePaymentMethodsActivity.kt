/*
 * Shows a menu under the profile finances title with two entries: online payment methods and
 * benefits. Each entry opens its screen through UIUtility.startSubActivity. The back button
 * finishes the activity. No state is kept; all wiring happens once in onCreate.
 */
package net.norlario.colmapp.view.profile.paymentmethods

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import net.norlario.colmapp.R
import net.norlario.colmapp.clean.features.finances.paymentmethod.FinancesPaymentMethodActivity
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.view.benefits.BenefitActivity
import net.norlario.colmapp.view.custom_components.CustomTextView

class ProfilePaymentMethodsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_methods)
        val toolbarTitle = findViewById<CustomTextView>(R.id.toolbarTitle)
        toolbarTitle.text = getText(R.string.profile_fragment_finances_option_title)

        findViewById<RelativeLayout>(R.id.onlinePayments).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The target class is passed directly, so no extras reach
                // FinancesPaymentMethodActivity.
                UIUtility.startSubActivity(this@ProfilePaymentMethodsActivity, FinancesPaymentMethodActivity::class.java)
            }
        })
        findViewById<RelativeLayout>(R.id.benefits).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                UIUtility.startSubActivity(this@ProfilePaymentMethodsActivity, BenefitActivity::class.java)
            }
        })

        // Finishing only closes this menu and returns to whichever screen launched it.
        findViewById<ImageButton>(R.id.backButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

    }
}
