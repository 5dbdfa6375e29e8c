/*
 * Shows the app's About screen. It binds views with ButterKnife, fills the toolbar title and two
 * HTML-formatted link texts, and wires click handlers for a rating dialog, three social profiles,
 * and the privacy and terms pages. onCreate sets the order: layout, binding, setupUI, link texts,
 * setupEvents, then a page-view log event.
 */
package net.norlario.colmapp.clean.features.about

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import butterknife.BindView
import butterknife.ButterKnife

import com.codemybrainsout.ratingdialog.RatingDialog

import net.norlario.colmapp.R
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.user.UserUtility
import net.norlario.colmapp.view.custom_components.CustomTextView

class AboutActivity : AppCompatActivity() {

    @JvmField
    @BindView(R.id.facebookBtn)
    var fbBtn: CardView? = null
    @JvmField
    @BindView(R.id.instagramBtn)
    var instBtn: CardView? = null
    @JvmField
    @BindView(R.id.twitterBtn)
    var twtBtn: CardView? = null
    @JvmField
    @BindView(R.id.privacyBtn)
    var privacyBtn: LinearLayout? = null
    @JvmField
    @BindView(R.id.termsAndConditions)
    var termsAndConditions: TextView? = null
    @JvmField
    @BindView(R.id.privacyBtnText)
    var privacyBtnText: TextView? = null
    @JvmField
    @BindView(R.id.backBtn)
    var backButton: ImageButton? = null
    @JvmField
    @BindView(R.id.toolbarTitle)
    var toolbarTitle: CustomTextView? = null
    @JvmField
    @BindView(R.id.evaluarBtn)
    var evaluar: CardView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        // Binding must come before setupUI and setupEvents, because the bound fields stay null
        // until now and every use goes through ?., which would quietly skip them.
        ButterKnife.bind(this)
        setupUI()
        // The string resources hold HTML markup, so Html.fromHtml turns it into styled text before
        // it is shown.
        privacyBtnText?.text = Html.fromHtml(getText(R.string.about_privacy_policy_title_btn).toString())
        termsAndConditions?.text = Html.fromHtml(getText(R.string.about_terms_and_conditions_title_btn).toString())
        setupEvents()
        LogEventUtility.logPageViewEvent(LogEventUtility.PageViewEvent.ABOUT)
    }

    private fun setupUI() {
        toolbarTitle?.text = resources.getString(R.string.about_title)
        // Looks the view up again and casts it with as, which throws if the view is missing or not
        // a TextView; onCreate then sets the HTML text on this reference.
        privacyBtnText = findViewById<View>(R.id.privacyBtnText)as TextView

    }

    private fun setupEvents() {
        backButton?.setOnClickListener { finish() }
        evaluar?.setOnClickListener {
            // A new RatingDialog is built and shown on every tap, with a threshold of 3 and its
            // own texts for the feedback form.
            val ratingDialog = RatingDialog.Builder(this@AboutActivity).title("Que le parece Colmapp?")
                    .negativeButtonText("Talves Despues")
                    .threshold(3f)
                    .formTitle("Dinos que te molesta")
                    .formHint("En que podemos mejorar?")
                    .formSubmitText("Enviar")
                    .formCancelText("Cancelar")
                    .onRatingBarFormSumbit { _ ->
                    }.build()
            ratingDialog.show();

        }
        instBtn?.setOnClickListener {
            // Each social button passes three string resources to the same helper: a package name,
            // an app URI string and a public URL.
            UIUtility.openSocialMediaProfile(this, R.string.about_instagram_package_name, R.string.about_instagram_uri_string, R.string.about_instagram_public_url)
        }

        fbBtn?.setOnClickListener {
            UIUtility.openSocialMediaProfile(this, R.string.about_facebook_package_name, R.string.about_facebook_uri_string, R.string.about_facebook_public_url)
        }
        
        twtBtn?.setOnClickListener {
            UIUtility.openSocialMediaProfile(this, R.string.about_twitter_package_name, R.string.about_twitter_uri_string, R.string.about_twitter_public_url)
        }
        
        privacyBtn?.setOnClickListener {
            // Privacy and terms both open the HTML display screen, with a title from resources and
            // the body text from UserUtility.
            UIUtility.loadHtmlDisplayActivity(this, this.resources.getString(R.string.about_privacy_policy_title), UserUtility.getPrivacyText())
        }
        
        termsAndConditions?.setOnClickListener {
            UIUtility.loadHtmlDisplayActivity(this, this.resources.getString(R.string.about_terms_and_conditions_title), UserUtility.getTermsText())
        }
    }

    override fun onBackPressed() {
        // When this activity is the root of its task, back sends the whole task to the background
        // instead of finishing it, so the screen is still there when the app is reopened.
        if (isTaskRoot) {
            moveTaskToBack(false)
        } else {
            super.onBackPressed()
        }
    }
}
