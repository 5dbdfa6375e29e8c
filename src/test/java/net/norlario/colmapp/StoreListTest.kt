/*
 * Robolectric tests of check-in from the store list that the pre-home's check-in tile opens.
 * @Before signs the customer in and resets shared statics. checkInList then runs the tile's init
 * load and store lookup, opens the list with those stores plus any given ones in front, and
 * confirms the address modal. rows scrolls each row into view and message waits for a text alert.
 * The tests read rows, started intents and repositories to check the outcome.
 */
package net.norlario.colmapp

import android.Manifest
import android.app.ProgressDialog
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuBehavior
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuEvent
import net.norlario.colmapp.clean.data.source.repositories.AddressRepository
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.data.source.repositories.ProductsRepository
import net.norlario.colmapp.clean.features.event.EventHomeActivity
import net.norlario.colmapp.clean.features.storelist.StoreListActivity
import net.norlario.colmapp.clean.usecases.settings.InitLoadInteractor
import net.norlario.colmapp.clean.usecases.store.StoreInteractor
import net.norlario.colmapp.clean.usecases.user.AuthenticationInteractor
import net.norlario.colmapp.core.ColmappApplication
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.utils.product.ProductHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Check-in at a store from the list that the pre-home's check-in tile opens (Marta's house in Puerto Plata). */
@RunWith(RobolectricTestRunner::class)
class StoreListTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        TestHost.server
        // Set by hand because these tests open their screens without passing through the splash,
        // which sets it in StartTest.
        ColmappApplication.open = true
        // Addresses and the event session are statics shared across tests. Resetting them keeps an
        // earlier test's values out of the address modal and the check-in.
        AddressRepository.addresses = mutableListOf()
        EventSessionRepository.eventSession = null
        assertTrue(AuthenticationInteractor().getNormalLoginCall("checkin-marta@correo.example", "Marta5678").blockingGet().isSuccess)
    }

    /**
     * The check-in tile as PreHomePresenter runs it (the tile's init load, then colmado/checkin where the customer
     * is), then the list screen with the extras of PreHomeRouter.goToCheckIn; [extra] stores are listed too.
     */
    private fun checkInList(vararg extra: Colmado): StoreListActivity {
        // The init load must succeed before the store lookup, in the order the tile uses.
        assertTrue(InitLoadInteractor().fetchInitLoad("main_checking").blockingGet().isSuccess)
        val session = EventSession("main_checking", HomeMenuEvent.Checkin, HomeMenuBehavior.Checkin)
        // Stored before the activity is built, so the screen finds the same session in the
        // repository as in its extras.
        EventSessionRepository.eventSession = session
        val stores = StoreInteractor().getStoresByLocation("19.7930", "-70.6880").blockingGet().stores
        // Extras come first: with one extra store the list has four rows, with the extra at
        // position 0.
        val intent = Intent(app, StoreListActivity::class.java)
            .putParcelableArrayListExtra("stores", ArrayList(extra.toList() + stores))
            .putExtra("isCheckin", true)
            .putExtra("eventSession", session)
            .putExtra("isFromPreHome", true)
        val screen = Robolectric.buildActivity(StoreListActivity::class.java, intent).setup().get()
        // "Is this the address?" - yes.
        val modal = screen.supportFragmentManager.findFragmentByTag("address_confirmation_modal_fragment") as DialogFragment
        assertEquals("Casa de Marta", modal.requireView().findViewById<TextView>(R.id.addressLabel).text.toString())
        modal.requireView().findViewById<Button>(R.id.btnPositive).performClick()
        return screen
    }

    /** The list's rows, each scrolled into view in turn. */
    private fun rows(screen: StoreListActivity): List<View> {
        val list = screen.findViewById<RecyclerView>(R.id.storeList)
        TestHost.await("the stores") { list.getChildAt(0) }
        return (0 until list.adapter!!.itemCount).map {
            // RecyclerView binds only rows near the visible area, so each position is scrolled to
            // before its holder is looked up.
            list.scrollToPosition(it)
            TestHost.await("row $it") { list.findViewHolderForAdapterPosition(it)?.itemView }
        }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun message() = TestHost.await("the message") {
        // ProgressDialog is an AlertDialog too, so a loading spinner shown last is skipped. The
        // lambda gives null until a dialog with a message exists.
        ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it !is ProgressDialog }?.let { shadowOf(it).message?.toString() }
    }

    @Test
    fun aCustomerChecksInAtAStoreFromTheList() {
        val screen = checkInList()
        assertEquals("Colmados cercanos", screen.findViewById<TextView>(R.id.title).text.toString())

        val rows = rows(screen)
        assertEquals(listOf("Colmado El Malecón", "Colmado Doña Luz", "Colmado La Loma"), rows.map { it.text(R.id.storeName) })
        rows[0].findViewById<Button>(R.id.confirmStoreButton).performClick()

        // The store's products (event/products) and the event's banners are loaded, and the home opens at that store.
        val next = TestHost.nextScreen(EventHomeActivity::class.java)
        assertEquals("15", next.getParcelableExtra<EventSession>("eventSession")!!.store!!.id)
        // Products and prices come from the chosen store. StadiumTest expects other prices for the
        // same names at the stadium.
        assertEquals(listOf("Cerveza grande" to 65.0, "Refresco de cola" to 48.0, "Agua" to 30.0),
            ProductHelper.getProductsCheckin().map { it.name to it.price })
        assertEquals(listOf("Pide desde el colmado"), ProductsRepository.eventBanners.map { it.bannerName })
    }

    @Test
    fun aClosedStoreSaysSoAndCannotBePickedAndAStoreOutsideColmappIsCalled() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        // Rows come in the order of the first test: the first store is open, the second is one the
        // customer calls instead, and the third is closed.
        val (open, outside, closed) = rows(checkInList())

        assertEquals("0.27 km", open.text(R.id.storeDistance))
        assertEquals("RD$100.00", open.text(R.id.tvMinPriceDelivery))
        assertEquals("RD$300.00", open.text(R.id.tvMinPriceCreditCard))
        assertEquals("15 - 30 mins", open.text(R.id.tvDeliveryTime))
        assertEquals(View.VISIBLE, open.findViewById<View>(R.id.cardImage).visibility)
        assertEquals(View.GONE, open.findViewById<View>(R.id.closeStore).visibility)

        assertEquals(app.getString(R.string.notAvailableColmado), closed.text(R.id.closeStore))
        closed.findViewById<Button>(R.id.confirmStoreButton).performClick()
        TestHost.await("the click") { true }
        assertNull(shadowOf(app).nextStartedActivity)

        assertEquals("8095551717", outside.text(R.id.storePhone))
        // CALL_PHONE is granted at the start of the test, and the tap starts an ACTION_CALL intent
        // for the row's number.
        outside.findViewById<View>(R.id.callStoreButton).performClick()
        val call = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:8095551717", call.dataString)
    }

    @Test
    fun aStoreTheServerNoLongerHasEndsInItsMessageAndRefreshingListsTheCurrentStores() {
        // A premium, available store the server no longer has, placed first by checkInList.
        val gone = Colmado().apply { id = "99"; name = "Colmado Ya Cerrado"; isPremium = true; isAvailability_status = true }
        val screen = checkInList(gone)
        val stale = rows(screen)[0]
        assertEquals("Colmado Ya Cerrado", stale.text(R.id.storeName))
        stale.findViewById<Button>(R.id.confirmStoreButton).performClick()
        assertEquals("El colmado no existe.", message())
        assertNull(shadowOf(app).nextStartedActivity)

        // event/stores at the customer's default address
        val refresh = screen.findViewById<View>(R.id.refreshStoresButton)
        // Refresh asks the server again. The button goes away once the new list is in, and then
        // only the server's three stores remain, without the stale one.
        refresh.performClick()
        TestHost.await("the new list") { refresh.takeIf { it.visibility == View.GONE } }
        assertEquals(listOf("Colmado El Malecón", "Colmado Doña Luz", "Colmado La Loma"), rows(screen).map { it.text(R.id.storeName) })
    }
}
