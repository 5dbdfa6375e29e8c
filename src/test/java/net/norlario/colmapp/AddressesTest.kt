package net.norlario.colmapp

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.databind.JsonNode
import java.time.Duration
import net.norlario.colmapp.clean.data.models.prehome.ChannelBehavior
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuBehavior
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.features.addeditaddress.AddEditAddressActivity
import net.norlario.colmapp.clean.features.addresslist.AddressListActivity
import net.norlario.colmapp.clean.features.confirmationlocation.LocationConfirmationActivity
import net.norlario.colmapp.clean.features.event.EventHomeActivity
import net.norlario.colmapp.clean.features.prehome.PreHomeActivity
import net.norlario.colmapp.host.Start
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class AddressesTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun openApp() {
        TestHost.afterTheSplash()
        TestHost.allowTheStart()
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET) // as a device does when it installs the app
        Start.startProviders(app) // WorkManager, which the event home schedules with
        EventSessionRepository.eventSession = null
    }

    /** Signs in on the log-in screen, whose router opens the customer's addresses. */
    private fun signIn(email: String, password: String): AddressListActivity =
        Robolectric.buildActivity(AddressListActivity::class.java, TestHost.signIn(email, password)).setup().get()

    /** Opens the next screen that the app starts, which must be [screen]. */
    private fun <T : Activity> open(screen: Class<T>): T =
        Robolectric.buildActivity(screen, TestHost.nextScreen(screen)).setup().get()

    private fun row(list: AddressListActivity, label: String): View =
        TestHost.await("the row of $label") { shown(list.findViewById(R.id.addressList), label) }

    private fun shown(rows: RecyclerView, label: String): View? =
        (0 until rows.childCount).map { rows.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.recipientName).text == label }

    private fun addressesOnTheServer(customerId: String): List<JsonNode> =
        synchronized(TestHost.backend) { TestHost.backend.data["addresses"].filter { it["customer_id"].asText() == customerId } }

    private fun fillIn(form: AddEditAddressActivity, name: String, street: String, building: String, hint: String) {
        form.findViewById<EditText>(R.id.editAddressName).setText(name)
        form.findViewById<EditText>(R.id.editStreetName).setText(street)
        form.findViewById<EditText>(R.id.editBuildingName).setText(building)
        form.findViewById<EditText>(R.id.deliveryHint).setText(hint)
        form.findViewById<View>(R.id.saveButton).performClick()
    }

    /** The row's menu, and in it the option [option]. */
    private fun choose(row: View, option: Int) {
        row.findViewById<View>(R.id.dropdown_menu).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(option))
    }

    /** Drags the row to the right across the list, as a finger does, and lets the list settle. */
    private fun swipeRight(list: AddressListActivity, row: View) {
        val rows = list.findViewById<RecyclerView>(R.id.addressList)
        val y = row.top + row.height / 2f
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float, at: Long) = rows.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, 10f, down)
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, 10f + step * rows.width / 10f, down + step * 16)
        touch(MotionEvent.ACTION_UP, rows.width.toFloat(), down + 176)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun aCustomerPicksTheAddressToUseAndGoesToTheHomeThatItsStoresOffer() {
        val list = signIn("direcciones-marta@correo.example", "Marta5678")

        // Only delivery reaches the office in Santiago, so there is nothing to choose: the event home opens.
        // Several channels reach the house: the pre-home offers them.
        for ((label, home) in listOf("Oficina en Santiago" to EventHomeActivity::class.java, "Casa de Marta" to PreHomeActivity::class.java)) {
            row(list, label).performClick()
            val screen = Robolectric.buildActivity(home, TestHost.nextScreen(home)).setup()
            shadowOf(Looper.getMainLooper()).idle() // it loads and lays out its tabs
            assertEquals(label, addressesOnTheServer("571").single { it["default"].asBoolean() }["address_label"].asText())
            screen.pause().stop().destroy() // back to the list
        }
    }

    @Test
    fun aCustomerAddsEditsAndRemovesAddresses() {
        val list = signIn("direcciones-tomas@correo.example", "Tomas5678")

        // Add: the list's button opens the location screen, whose Continue opens the form.
        list.findViewById<View>(R.id.btnAddNewAddress).performClick()
        TestHost.pickAndContinue(open(LocationConfirmationActivity::class.java), "agora", "Ágora Mall")
        val newForm = open(AddEditAddressActivity::class.java)
        fillIn(newForm, "Trabajo de Tomás", "Av. Abraham Lincoln", "1001", "Torre B")
        TestHost.await("the form to close") { newForm.isFinishing.takeIf { it } }
        val added = addressesOnTheServer("572").single { it["address_label"].asText() == "Trabajo de Tomás" }
        assertEquals("18.4843", added["latitude"].asText())
        assertEquals("Av. Abraham Lincoln", added["street"].asText()) // the sector, left empty, puts in no prefix

        // Edit: the row's menu opens the location screen at the address, and its Continue the filled-in form.
        choose(row(list, "Donde mi mamá"), R.id.edit_option)
        open(LocationConfirmationActivity::class.java).findViewById<View>(R.id.continueButton).performClick()
        val form = open(AddEditAddressActivity::class.java)
        assertEquals("Donde mi mamá", form.findViewById<EditText>(R.id.editAddressName).text.toString())
        fillIn(form, "Casa de mi mamá", "Av. Bolívar", "300", "Segundo piso")
        val answer = TestHost.await("the answer") {
            ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it !is ProgressDialog }?.let { shadowOf(it).message?.toString() }
        }
        assertEquals("Dirección actualizada", answer)
        val edited = addressesOnTheServer("572").single { it["entity_id"].asText() == "774" }
        assertEquals("Casa de mi mamá", edited["address_label"].asText())
        assertEquals("18.468", edited["latitude"].asText())

        // Remove: a right swipe takes the address away; the default one can't be swiped.
        val addresses = open(AddressListActivity::class.java)
        val rows = addresses.findViewById<RecyclerView>(R.id.addressList)
        // The list is loaded twice (onCreate, onResume), each load putting in new rows with an adapter of their own; both
        // come while the screen opens. A drag made while a load puts in new rows is lost, so the removal swipes again.
        val loaded = TestHost.await("the list") { rows.adapter }
        TestHost.await("the removal") {
            shown(rows, "Casa de mi mamá")?.let { swipeRight(addresses, it) } ?: shadowOf(Looper.getMainLooper()).idle()
            (rows.adapter!!.itemCount == 2 && addressesOnTheServer("572").none { it["entity_id"].asText() == "774" }).takeIf { it }
        }
        // The removal loads the list again (a new adapter), which replaces its rows: the next swipe waits for that load.
        TestHost.await("the list loaded after the removal") { rows.adapter?.takeIf { it !== loaded } }
        swipeRight(addresses, row(addresses, "Trabajo de Tomás"))
        TestHost.await("the default row back in the list") { rows.adapter!!.itemCount.takeIf { it == 2 } }
        assertEquals(listOf("Casa de Tomás", "Trabajo de Tomás"), addressesOnTheServer("572").map { it["address_label"].asText() })
    }

    @Test
    fun inAStoresChannelAnAddressWithNoStoresGoesBackToTheListToSaySo() {
        val list = signIn("direcciones-eva@correo.example", "Eva5678")
        EventSessionRepository.eventSession = EventSession(channelBehavior = ChannelBehavior("Carnaval", "main_carnival", HomeMenuBehavior.Stores.type))
        list.findViewById<View>(R.id.btnAddNewAddress).performClick()
        TestHost.pickAndContinue(open(LocationConfirmationActivity::class.java), "agora", "Ágora Mall")
        val form = open(AddEditAddressActivity::class.java)
        fillIn(form, "Trabajo de Eva", "Av. Abraham Lincoln", "1001", "Torre B")
        TestHost.await("the form to close") { form.isFinishing.takeIf { it } }
        assertEquals(true, shadowOf(form).resultIntent.getBooleanExtra("shouldShowDialog", false))
        EventSessionRepository.eventSession = null
    }
}
