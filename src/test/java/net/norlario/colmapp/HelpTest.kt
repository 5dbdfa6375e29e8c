/*
 * Covers the profile's help, suggestions mailbox and about screens. fromProfile loads the
 * settings, taps an entry of the profile tab and opens the screen it started. Outgoing intents are
 * read with nextStartedActivity, which removes each one as it is read, so a check sees only what
 * the latest click started. The about screen's rating dialog is searched without ids:
 * findViewsOfType walks its view tree to find the bar, the text field and the buttons by type and
 * text.
 */
package net.norlario.colmapp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import net.norlario.colmapp.clean.features.about.AboutActivity
import net.norlario.colmapp.clean.usecases.settings.SettingsInteractor
import net.norlario.colmapp.view.general.HtmlDisplayActivity
import net.norlario.colmapp.view.profile.contactus.ContactUsActivity
import net.norlario.colmapp.view.profile.suggestionsmailbox.SuggestionsMailboxListActivity
import net.norlario.colmapp.view.search.SuggestProductsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Marta, in Barahona, opens her profile's help and about entries. */
@RunWith(RobolectricTestRunner::class)
class HelpTest : AppTest() {

    /** The screen that the entry [button] of the profile tab on Marta's delivery home opens. */
    private fun <T : Activity> fromProfile(button: Int, screen: Class<T>): T {
        // blockingGet keeps the legal texts from arriving after the about screen has already read
        // the settings.
        SettingsInteractor().fetchSettings().blockingGet() // as the splash screen does: the legal texts among them
        tapInProfile("ayuda-marta@correo.example", "Marta5678", button)
        return open(screen)
    }

    /**
     * Returns null when nothing was started, which lets a test assert that a click opened nothing.
     */
    private fun nextIntent() = shadowOf(app).nextStartedActivity

    @Test
    fun theContactScreenWritesToSupportByMailAndLeadsToTheProductSuggestion() {
        val contact = fromProfile(R.id.helpButton, ContactUsActivity::class.java)
        contact.findViewById<View>(R.id.sendEmailButton).performClick()
        val chooser = nextIntent()
        assertEquals(Intent.ACTION_CHOOSER to "Enviar correo con…", chooser.action to chooser.getStringExtra(Intent.EXTRA_TITLE))
        // The chooser wraps the real mail intent under EXTRA_INTENT, and the mail's data holds the
        // support mailto address.
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO to Uri.parse("mailto:ayuda@colmapp.example"), mail.action to mail.data)

        contact.findViewById<View>(R.id.suggestProductButton).performClick()
        TestHost.nextScreen(SuggestProductsActivity::class.java)
    }

    @Test
    fun theSuggestionsMailboxSendsAProductSuggestionThatTheServerKeeps() {
        TestHost.chooseDelivery("ayuda-marta@correo.example", "Marta5678")
        // The mailbox is opened by its own intent, after delivery was chosen for the account, not
        // from a profile entry.
        val mailbox = open(SuggestionsMailboxListActivity::class.java, Intent(app, SuggestionsMailboxListActivity::class.java))
        assertEquals("Buzón de sugerencias", mailbox.findViewById<TextView>(R.id.toolbarTitle).text.toString())
        mailbox.findViewById<View>(R.id.suggestProducts).performClick()
        val form = open(SuggestProductsActivity::class.java)
        form.findViewById<EditText>(R.id.autoCompleteTextView).setText("Dulce de coco")
        form.findViewById<EditText>(R.id.productDescription).setText("De Barahona")
        form.findViewById<View>(R.id.confirmProduct).performClick()

        assertEquals("¡Gracias por su sugerencia! Estaremos evaluando para incluir más adelante.", TestHost.message())
        // path gives a missing node instead of null, so records without a customer_id compare as
        // empty text and are skipped; last picks the newest suggestion of customer 942.
        val kept = TestHost.backend.data.path("suggestions").last { it.path("customer_id").asText() == "942" }
        assertEquals("Dulce de coco" to "De Barahona", kept.path("product_name").asText() to kept.path("product_description").asText())
    }

    /** The legal text that the entry [link] of the about screen shows. */
    private fun AboutActivity.legalText(link: Int): HtmlDisplayActivity {
        findViewById<View>(link).performClick()
        return open(HtmlDisplayActivity::class.java)
    }

    private fun HtmlDisplayActivity.shown(id: Int) = (findViewById<View>(id) as TextView).text.toString() // findViewById<T> is erased on the raw ColmappActivity

    @Test
    fun theAboutScreenShowsTheTermsAndPrivacyThatTheSettingsGave() {
        val about = fromProfile(R.id.aboutButton, AboutActivity::class.java)
        val terms = about.legalText(R.id.termsAndConditions)
        assertEquals("Términos y condiciones", terms.shown(R.id.tv_toolbar_title))
        // Passing the shown text as the message makes a failed check print the whole legal text.
        assertTrue(terms.shown(R.id.htmlTextView), terms.shown(R.id.htmlTextView).contains("Los pedidos se pagan al recibirlos o con una tarjeta guardada."))
        val privacy = about.legalText(R.id.privacyBtn)
        assertEquals("Política de privacidad", privacy.shown(R.id.tv_toolbar_title))
        assertTrue(privacy.shown(R.id.htmlTextView).contains("Tus datos se usan solo para entregar tus pedidos."))
    }

    @Test
    fun theAboutScreenOpensTheSocialPagesAndItsRatingSendsAGoodRatingToTheStorePage() {
        val about = fromProfile(R.id.aboutButton, AboutActivity::class.java)
        about.findViewById<View>(R.id.instagramBtn).performClick()
        assertEquals(Uri.parse("https://www.instagram.com/colmapp"), nextIntent().data)

        about.findViewById<View>(R.id.evaluarBtn).performClick()
        val rating = ShadowDialog.getLatestDialog()
        assertTrue(rating.isShowing)
        // A low rating asks what bothers the customer; the form is handed to the app's listener, which sends nothing.
        (rating.findViewById<View>(android.R.id.content) as android.view.ViewGroup).let { content ->
            val bar = content.findViewsOfType(android.widget.RatingBar::class.java).single()
            // The two-star rating is set before the text is typed and Enviar is clicked.
            bar.rating = 2f
            content.findViewsOfType(EditText::class.java).single().setText("Tarda en abrir")
            content.findViewsOfType(android.widget.Button::class.java).single { it.text.toString() == "Enviar" }.performClick()
        }
        // A low rating closes the dialog and starts no activity.
        assertEquals(false, rating.isShowing)
        assertEquals(null, nextIntent())

        about.findViewById<View>(R.id.evaluarBtn).performClick()
        (ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.content) as android.view.ViewGroup)
            .findViewsOfType(android.widget.RatingBar::class.java).single().rating = 5f
        assertEquals(Uri.parse("market://details?id=" + app.packageName), nextIntent().data)
    }

    /**
     * Depth-first: a view of the wanted type is returned without searching its children, a group
     * joins its children's results in child order, and any other view yields nothing.
     */
    private fun <V : View> View.findViewsOfType(type: Class<V>): List<V> = when {
        type.isInstance(this) -> listOf(type.cast(this)!!)
        this is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).findViewsOfType(type) }
        else -> emptyList()
    }
}
