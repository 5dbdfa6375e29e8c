/*
 * Shows the suggestions mailbox menu, which has a single entry. That entry logs an analytics event
 * and then opens SuggestProductsActivity. A back button closes the screen.
 */
package net.norlario.colmapp.view.profile.suggestionsmailbox

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import net.norlario.colmapp.R
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.view.custom_components.CustomTextView
import net.norlario.colmapp.view.search.SuggestProductsActivity

class SuggestionsMailboxListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suggestions_mailbox_list)
        val toolbarTitle = findViewById<CustomTextView>(R.id.toolbarTitle)
        toolbarTitle.text = getText(R.string.profile_suggestions_mailbox_option_title)
        findViewById<ImageButton>(R.id.backButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<RelativeLayout>(R.id.suggestProducts).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The event is logged on every tap, before navigation. The suggest button in
                // ContactUsActivity opens the same screen without logging.
                LogEventUtility.logEvent("Clicked Suggest Product")
                UIUtility.startSubActivity(this@SuggestionsMailboxListActivity, SuggestProductsActivity::class.java)
            }
        })

    }
}
