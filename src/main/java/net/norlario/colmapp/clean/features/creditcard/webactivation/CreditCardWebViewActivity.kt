package net.norlario.colmapp.clean.features.creditcard.webactivation

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.data.source.local.PreferencesManager
import net.norlario.colmapp.clean.data.source.repositories.SettingsRepository
import net.norlario.colmapp.clean.features.creditcard.activation.CreditCardActivationActivity
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.view.custom_components.CustomTextView

/**
 * Shows the card capture form that the init load provides. The first time it is opened it shows
 * the capture tutorial page instead (which falls back to the form itself when there is none).
 *
 * When the page closes itself (window.close()), the card has been captured: the screen hands on
 * to CreditCardActivationActivity, which loads the newest card, and forwards its own extras
 * ("fromFinances", "IS_NEW_CARD_FROM_SHOPPING_CART"). When this screen was started for a result,
 * that result is forwarded: the caller hears from the activation screen when it closes.
 * Back walks back through the form's pages, then leaves with no result.
 */
class CreditCardWebViewActivity : BaseActivity() {

    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_credit_card_web_view)

        findViewById<CustomTextView>(R.id.toolbarTitle)?.text = "Agregar Tarjeta"
        webView = findViewById(R.id.creditCardWebView)
        progressBar = findViewById(R.id.creditCardWebViewProgress)

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true

        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                progressBar.visibility = View.VISIBLE
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView, url: String?) {
                progressBar.visibility = View.GONE
                super.onPageFinished(view, url)
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onCloseWindow(window: WebView?) {
                goToActivation()
            }
        }

        val preferencesManager = PreferencesManager(this)
        val url = if (preferencesManager.shouldShowCreditCardTutorial()) {
            SettingsRepository.creditCardTutorial ?: SettingsRepository.crediCartWebViewUrl
        } else {
            SettingsRepository.crediCartWebViewUrl
        }

        if (url.isNullOrBlank()) {
            // The URL comes with the init load; without it there is no form to show.
            progressBar.visibility = View.GONE
            UIUtility.showAlertWithoutTheme(this, "No es posible agregar una tarjeta en este momento, intente mas tarde.", "Información")
            return
        }
        if (url == SettingsRepository.creditCardTutorial) {
            preferencesManager.setShouldShowCreditCardTutorial(false)
        }
        webView.loadUrl(url)
    }

    private fun goToActivation() {
        val intent = Intent(this, CreditCardActivationActivity::class.java)
        intent.putExtras(this.intent)
        if (callingActivity != null) {
            intent.putExtra("IS_ACTIVATION_CREDIT_CARD_FROM_PAYMENT_METHOD", true)
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
        }
        startActivity(intent)
        finish()
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }
}
