/*
 * Checks how an order that its store rejected is moved to another store from its row in the orders
 * tab. A helper opens the orders tab, taps the row's change-store button, builds the change-store
 * screen from the intent that tap started, and waits for its store list. Choosing a store either
 * moves the order at once or first asks, under another fragment tag, whether to move a card order
 * to a store that only takes cash. Each outcome is checked both in the modal's text and in the
 * backend's stored order.
 */
package net.norlario.colmapp

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.norlario.colmapp.clean.features.changestore.ChangeStoreActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChangeStoreTest : AppTest() {

    /** The change-store screen as the rejected order's row in Luis's orders tab opens it, once its stores have come. */
    private fun changeStore(number: String): ChangeStoreActivity {
        // Only the second part of what ordersTab returns, the orders list, is used.
        val (_, orders) = ordersTab("cambio-luis@correo.example", "Luis5678")
        val button = TestHost.row(orders, R.id.orderId, "Orden #$number").findViewById<TextView>(R.id.changeStoreButton)
        assertEquals("Cambiar colmado", button.text.toString())
        button.performClick()
        // Waits for the started intent whose component is the change-store screen; Robolectric
        // removes each started intent from its queue as it is read.
        val intent = TestHost.await("the change-store screen") {
            shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == ChangeStoreActivity::class.java.name }
        }
        val stores = Robolectric.buildActivity(ChangeStoreActivity::class.java, intent).setup().get()
        // The store list's adapter is set only once the stores have come, so the screen is
        // returned only after that.
        TestHost.await("the stores") { stores.findViewById<RecyclerView>(R.id.storeList).adapter }
        return stores
    }

    /**
     * Finds the row whose store name matches and clicks its select button.
     */
    private fun choose(screen: ChangeStoreActivity, store: String) =
        TestHost.row(screen.findViewById(R.id.storeList), R.id.storeName, store).findViewById<View>(R.id.SelectStoreBtn).performClick()

    /** The text of the view [id] in the modal that the screen shows under [tag]. */
    private fun modal(screen: ChangeStoreActivity, tag: String, id: Int) = TestHost.await("the modal $tag") {
        screen.supportFragmentManager.findFragmentByTag(tag)?.view?.findViewById<TextView>(id)
    }

    @Test
    fun aRejectedOrderMovesToTheStoreChosenFromItsRow() {
        val screen = changeStore("100008410")
        assertEquals("Selecciona una tienda", screen.findViewById<TextView>(R.id.toolbar_title).text.toString())
        // The store that rejected the order is not offered.
        assertEquals(2, screen.findViewById<RecyclerView>(R.id.storeList).adapter!!.itemCount)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.textNoCreditCardStores).visibility)

        choose(screen, "Colmado Pueblo Nuevo")
        assertEquals("Cambiaste de colmado exitosamente", modal(screen, "change_store_fragmnet", R.id.modalDescription).text.toString())
        // The backend's order now has the chosen store's id and is pending again.
        assertEquals("842", order("8410")["colmado_id"].asText())
        assertEquals("pending", order("8410")["status"].asText())

        modal(screen, "change_store_fragmnet", R.id.btnPositive).performClick()
        // Closing the success modal finishes the screen.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aCardOrderMovesToAStoreThatTakesCashOnlyWhenTheCustomerSaysSo() {
        val screen = changeStore("100008411")
        // For this card order the notice about stores without card payment is shown.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.textNoCreditCardStores).visibility)

        choose(screen, "Colmado La Bombita")
        assertEquals("Este colmado solo acepta efectivo ¿quieres cambiar?",
            modal(screen, "change_store_fragment", R.id.modalDescription).text.toString())
        // Declining keeps the order at its current store, so the same store can be chosen again
        // just below.
        modal(screen, "change_store_fragment", R.id.btnNegative).performClick()
        assertEquals("841", order("8411")["colmado_id"].asText())

        choose(screen, "Colmado La Bombita")
        modal(screen, "change_store_fragment", R.id.btnPositive).performClick()
        assertEquals("Cambiaste de colmado exitosamente", modal(screen, "change_store_fragmnet", R.id.modalDescription).text.toString())
        // Accepting moves the order to the cash-only store and clears its card flag in the
        // backend.
        assertEquals("843", order("8411")["colmado_id"].asText())
        assertEquals("0", order("8411")["is_tarjeta"].asText())
    }
}
