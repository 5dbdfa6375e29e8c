/*
 * Checks the messages inbox of the main screen against the notifications that TestHost.backend
 * holds. Each test first empties NotificationRepository, then messages() signs in, switches to the
 * orders tab and its second page, and returns the inbox view. Removals go through the row's
 * long-press menu or the delete-all button and its confirmation dialog, with connectivity switched
 * through the ConnectivityManager shadow. onServer reads the backend's notification ids for a
 * customer, so each test can see what the app removed there.
 */
package net.norlario.colmapp

import android.app.AlertDialog
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.databind.node.ArrayNode
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import net.norlario.colmapp.clean.data.source.repositories.NotificationRepository
import net.norlario.colmapp.clean.features.main.MainActivity
import net.norlario.colmapp.clean.features.notification.NotificationFragment
import net.norlario.colmapp.clean.features.orderdetails.OrderDetailsActivity
import net.norlario.colmapp.view.notifications.OrdersNotificationsFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class NotificationsTest : AppTest() {

    @Before
    fun emptyTheInbox() {
        // The repository's lists are reached without an instance, so without this step they would
        // carry messages over from an earlier test.
        NotificationRepository.notifications = mutableListOf()
        NotificationRepository.subNotifications = mutableMapOf()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Reads under the backend's lock, as the test's own change at the end of this file does, so a
     * read never overlaps a change. The result is the ids of the customer's notifications in
     * server order.
     */
    private fun onServer(customerId: String) =
        synchronized(TestHost.backend) { TestHost.backend.data["notifications"].filter { it["customer_id"].asText() == customerId }.map { it["id"].asText() } }

    /** The customer's messages: the orders tab of the main screen, then its Mensajes tab. */
    private fun messages(email: String, password: String): View {
        val screen = open(MainActivity::class.java, TestHost.chooseDelivery(email, password))
        // Selecting this item shows the OrdersNotificationsFragment; single() fails if none or
        // more than one is attached.
        screen.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_cart
        val tab = screen.supportFragmentManager.fragments.filterIsInstance<OrdersNotificationsFragment>().single()
        // Tab index 1 is the second tab; the wait covers the fragment's view and tabs not yet
        // being built.
        TestHost.await("the tabs") { tab.view?.findViewById<TabLayout>(R.id.tabLayout)?.getTabAt(1) }.select()
        return TestHost.await("the messages page") {
            tab.childFragmentManager.fragments.filterIsInstance<NotificationFragment>().firstOrNull()?.view
        }
    }

    /** Taps OK on the question that the app asks. */
    private fun confirm() = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    @Test
    fun theInboxListsTheServersMessagesAndOneRemovedIsGoneFromTheServer() {
        val page = messages("avisos-lucia@correo.example", "Lucia5678")
        val list = page.findViewById<RecyclerView>(R.id.notificationList)
        // An order's messages make one row, which shows the latest of them.
        val order = TestHost.row(list, R.id.notificationDescription, "Tu pedido #100008600 fue entregado. Avísanos cuando llegue.")
        assertEquals("Orden", order.text(R.id.notificationTitle))
        val coupon = TestHost.row(list, R.id.notificationDescription, "Tienes un cupón nuevo: MONTE50")
        assertEquals("Cupón", coupon.text(R.id.notificationTitle))
        // The date is shown exactly as the server's text holds it.
        assertEquals("2026-12-09 09:00:00", coupon.text(R.id.notificationDate))
        // Exactly two rows: the order row, which groups the order's messages, and the coupon.
        assertEquals(2, list.adapter!!.itemCount)

        coupon.findViewById<View>(R.id.cardViewContainer).performLongClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        val delete = menu.menu.findItem(R.id.delete_option)
        assertEquals("Eliminar", delete.title.toString())
        // Calls the popup's click listener directly with the delete item, as a tap on that item
        // would.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(delete)
        // Waits until message 8602 is gone; the remaining 8600 and 8601 show that the order's
        // messages were kept.
        TestHost.await("the removed message") { onServer("860").takeIf { "8602" !in it } }
        assertEquals(listOf("8600", "8601"), onServer("860"))
        // The adapter drops the removed row after the server call, so the count is awaited rather
        // than read once.
        TestHost.await("the row's removal") { list.adapter!!.itemCount.takeIf { it == 1 } }
    }

    @Test
    fun removingAllMessagesOfflineShowsTheAppsMessageAndOnlineEmptiesTheInboxWithEachOfAnOrdersMessages() {
        val page = messages("avisos-ramon@correo.example", "Ramon5678")
        TestHost.row(page.findViewById(R.id.notificationList), R.id.notificationDescription, "Tienes un cupón nuevo: RAMON20")
        // Saved so that the connection can be restored after the offline attempt.
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // With no active network, the app treats the device as offline.
        connectivity.setActiveNetworkInfo(null)
        page.findViewById<View>(R.id.delete_notification_container).performClick()
        assertEquals("¿Está seguro que desea eliminar todas sus notificaciones?", TestHost.message())
        confirm()
        assertEquals("No tienes conexión a internet. Verifica tu conexión e inténtalo de nuevo.", TestHost.message())
        // The offline attempt left all four of this customer's messages on the server.
        assertEquals(listOf("8603", "8604", "8605", "8606"), onServer("861"))

        connectivity.setActiveNetworkInfo(network)
        page.findViewById<View>(R.id.delete_notification_container).performClick()
        confirm()
        // The inbox's empty text must be shown, not only present, before the server is checked.
        TestHost.await("the empty inbox") { page.findViewById<View>(R.id.noNotificationsTextView).takeIf { it.isShown } }
        assertEquals(emptyList<String>(), onServer("861"))
    }

    @Test
    fun tappingAnOrdersRowOpensItsDetail() {
        val page = messages("avisos-lucia@correo.example", "Lucia5678")
        TestHost.row(page.findViewById(R.id.notificationList), R.id.notificationDescription, "Tu pedido #100008600 fue entregado. Avísanos cuando llegue.")
            .findViewById<View>(R.id.cardViewContainer).performClick()
        val detail = open(OrderDetailsActivity::class.java).window.decorView
        TestHost.await("the order's number") { detail.text(R.id.orderIdText).takeIf { it == "Orden #100008600" } }
    }

    @Test
    fun removingAllMessagesThatTheServerNoLongerHoldsShowsItsAnswer() {
        val page = messages("avisos-elsa@correo.example", "Elsa5678")
        TestHost.row(page.findViewById(R.id.notificationList), R.id.notificationDescription, "Tienes un cupón nuevo: ELSA10")
        synchronized(TestHost.backend) { // removed on another device
            val all = TestHost.backend.data["notifications"] as ArrayNode
            all.remove(all.indexOfFirst { it["id"].asText() == "8607" })
        }
        page.findViewById<View>(R.id.delete_notification_container).performClick()
        confirm()
        // Clears the confirmation dialog as the latest one, so the message read next is the one
        // that follows it.
        ShadowAlertDialog.reset()
        assertEquals("No hay notificaciones para eliminar", TestHost.message())
    }
}
