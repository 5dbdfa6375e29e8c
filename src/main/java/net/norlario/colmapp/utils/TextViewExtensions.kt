package net.norlario.colmapp.utils

import android.widget.TextView
import androidx.core.text.HtmlCompat

/**
 * Shows the HTML as styled text; null shows nothing.
 */
fun TextView.setHtmlText(html: String?) {
    text = HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
}
