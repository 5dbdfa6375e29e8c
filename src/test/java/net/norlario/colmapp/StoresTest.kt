/*
 * Robolectric tests of suggesting a store and of a store's profile, built on AppTest's app and
 * open. suggestionForm goes from delivery sign-in, through a cart with one product, to the
 * pre-cart store choice, and opens the suggestion form; fill enters four fields and submits. What
 * the server keeps is read from TestHost.backend's suggestions, filtered to one customer, so a
 * refused form can be checked by an unchanged count.
 */
package net.norlario.colmapp

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.data.source.repositories.StoreRepository
import net.norlario.colmapp.clean.features.preshoppingcart.PreShoppingCartActivity
import net.norlario.colmapp.utils.ColmappCallBack
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility
import net.norlario.colmapp.utils.product.ProductHelper
import net.norlario.colmapp.view.store.StoreProfileActivity
import net.norlario.colmapp.view.store.SuggestStoreActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Barahona: Rosa's only store is closed, so she suggests another; Inés looks at the profile of hers. */
@RunWith(RobolectricTestRunner::class)
class StoresTest : AppTest() {

    /**
     * Rosa chooses Delivery, puts plantains in her cart and taps the cart bar: the store choice lists only her closed store,
     * so it offers to suggest one, which she taps.
     */
    private fun suggestionForm(): SuggestStoreActivity {
        TestHost.chooseDelivery("sugiere-rosa@correo.example", "Rosa5678")
        // One product, id 1970, is added first. The callback is empty and the test does not wait
        // on it.
        ShoppingCartUIUtility.getInstance().add(ProductHelper.getProductById("1970"), app, ColmappCallBack<Any?> { })
        // The session chooseDelivery left in EventSessionRepository is passed as the extra.
        val intent = Intent(app, PreShoppingCartActivity::class.java).putExtra("eventSession", EventSessionRepository.eventSession)
        val choice = open(PreShoppingCartActivity::class.java, intent)
        // The link becomes visible some time after the screen opens, so the test waits for VISIBLE
        // before clicking.
        val suggest = TestHost.await("the suggestion") { choice.findViewById<View>(R.id.suggestStoretext2).takeIf { it.visibility == View.VISIBLE } }
        suggest.performClick()
        return open(SuggestStoreActivity::class.java)
    }

    private fun SuggestStoreActivity.fill(name: String, address: String, phone: String) {
        findViewById<EditText>(R.id.nameEditText).setText(name)
        findViewById<EditText>(R.id.addressEditText).setText(address)
        findViewById<EditText>(R.id.phoneEditText).setText(phone)
        // The email is always the same, so only name, address and phone vary between calls.
        findViewById<EditText>(R.id.emailEditText).setText("rosa@correo.example")
        findViewById<View>(R.id.suggestStoreButton).performClick()
    }

    /**
     * Jackson's path never returns null, so a suggestion without customer_id reads as empty text
     * and is left out.
     */
    private fun suggestions() = TestHost.backend.data.path("suggestions").filter { it.path("customer_id").asText() == "940" }

    @Test
    fun aCustomerWhoseStoresAreClosedSuggestsOneThatTheServerKeeps() {
        val form = suggestionForm()
        assertEquals("Sugiere una tienda", form.findViewById<TextView>(R.id.toolbar_title).text.toString())
        form.fill("Colmado Don Pedro", "Calle Principal 12, Villa Estela", "8295551234")

        assertEquals("Nos pondremos en contacto con este colmado lo más pronto posible.", TestHost.message())
        val kept = suggestions().last()
        // Form fields map to the server's keys: name to colmado, address to sector and phone to
        // telefono, with type set to colmado.
        assertEquals(listOf("colmado", "Colmado Don Pedro", "Calle Principal 12, Villa Estela", "8295551234", "rosa@correo.example"),
            listOf("type", "colmado", "sector", "telefono", "email").map { kept.path(it).asText() })
        // Confirming the dialog finishes the form with SUGGEST_STORE_REQUEST as its result code.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(SuggestStoreActivity.SUGGEST_STORE_REQUEST, shadowOf(form).resultCode)
        assertEquals(true, form.isFinishing)
    }

    @Test
    fun aPhoneOutsideTheCountrysAreaCodesOrAFieldTooShortIsRefusedWithTheAppsMessage() {
        val form = suggestionForm()
        val before = suggestions().size
        // A name and an address that are too short, and a nine-digit phone, each get their field's
        // error.
        form.fill("Pedro", "Calle 1", "829555123")
        assertEquals(app.getString(R.string.suggest_store_modal_name_min_length_error), form.findViewById<EditText>(R.id.nameEditText).error.toString())
        assertEquals(app.getString(R.string.suggest_store_modal_address_min_length_error), form.findViewById<EditText>(R.id.addressEditText).error.toString())
        assertEquals(app.getString(R.string.validate_phone_not_valid), form.findViewById<EditText>(R.id.phoneEditText).error.toString())

        // Here every field passes the form's checks, but the ten-digit number is refused with a
        // message. The unchanged count shows nothing reached the server's list.
        form.fill("Colmado Don Pedro", "Calle Principal 12, Villa Estela", "3055551234")
        assertEquals("El telefono introducido no tiene un formato válido", TestHost.message())
        assertEquals(before, suggestions().size)
    }

    @Test
    fun aStoresProfileShowsItsScheduleAndCommentsFromTheServer() {
        TestHost.chooseDelivery("perfil-ines@correo.example", "Ines5678")
        // single throws unless exactly one store has id 941, so a duplicate or missing store fails
        // here.
        val store = StoreRepository.getStoresList().single { it.id == "941" }
        val intent = Intent(app, StoreProfileActivity::class.java).putExtra("store", store)
        val profile = open(StoreProfileActivity::class.java, intent)
        assertEquals(listOf("Perfil De Tienda", "Colmado Enriquillo", "Avenida Enriquillo 41", "8095559941"),
            listOf(R.id.title, R.id.storeName, R.id.storeAddress, R.id.storePhone).map { profile.findViewById<TextView>(it).text.toString() })
        // The schedule is filled in after the screen opens, so the test waits for the expected
        // text rather than reading it at once.
        TestHost.await("the schedule") { profile.findViewById<TextView>(R.id.storeSchedule).text.toString().takeIf { it == "07:00 - 21:00" } }
        // The comment row is located by its text, and its time and rating are then read from the
        // same row.
        val comment = TestHost.row(profile.findViewById<RecyclerView>(R.id.commentList), R.id.commentText, "Faltó el hielo")
        assertEquals("2026-12-03" to 3f, comment.findViewById<TextView>(R.id.commentTime).text.toString() to comment.findViewById<RatingBar>(R.id.commentRating).rating)
    }
}
