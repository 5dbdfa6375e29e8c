package net.norlario.colmapp

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.databind.node.ObjectNode
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository
import net.norlario.colmapp.clean.features.dialog.CancelOrderModalFragment
import net.norlario.colmapp.clean.features.livechat.ChatActivity
import net.norlario.colmapp.clean.features.main.MainActivity
import net.norlario.colmapp.clean.features.orderdetails.OrderDetailsActivity
import net.norlario.colmapp.clean.features.orderfeedback.OrderFeedbackActivity
import net.norlario.colmapp.clean.features.orders.HistoricalOrderFragment
import net.norlario.colmapp.clean.features.orders.OrdersAdapter
import net.norlario.colmapp.clean.features.shoppingcart.ShoppingCartActivity
import net.norlario.colmapp.clean.usecases.settings.SettingsInteractor
import net.norlario.colmapp.core.ColmappApplication
import net.norlario.colmapp.utils.ColmappPreferences
import net.norlario.colmapp.utils.orders.OrdersUtility
import net.norlario.colmapp.view.notifications.OrdersNotificationsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class OrdersTest : AppTest() {

    private var main: ActivityController<MainActivity>? = null
    private var details: ActivityController<OrderDetailsActivity>? = null

    @Before
    fun connectAtTheFirstLoad() {
        ColmappApplication.initLoadPerformed = false // the pre-home's first load connects the customer to the chat
    }

    @After
    fun leave() {
        details?.pause()?.stop()?.destroy()
        main?.pause()?.stop()?.destroy()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Puts the order's latest status change [secondsAgo] seconds back, as the stand-in's clock reads it. */
    private fun changed(id: String, secondsAgo: Long) = (order(id)["status_history"][0] as ObjectNode)
        .put("created_at_unix", System.currentTimeMillis() / 1000 - secondsAgo)

    /** Lucía's orders, as the orders tab of the main screen lists them. */
    private fun ordersTab(): RecyclerView {
        val (controller, orders) = TestHost.ordersTab("pedidos-lucia@correo.example", "Lucia5678")
        main = controller
        return orders
    }

    private fun row(orders: RecyclerView, id: String) = TestHost.row(orders, R.id.orderId, "Orden #10000$id")

    /** Taps the row's detail button; the detail screen opens with the intent that the row builds. */
    private fun openDetails(orders: RecyclerView, id: String): OrderDetailsActivity {
        row(orders, id).findViewById<View>(R.id.detailsButtonContainer).performClick()
        val intent = shadowOf(main!!.get()).nextStartedActivityForResult.intent
        assertEquals(OrderDetailsActivity::class.java.name, intent.component!!.className)
        main!!.pause()
        details = Robolectric.buildActivity(OrderDetailsActivity::class.java, intent).setup()
        return details!!.get()
    }

    private fun status(screen: OrderDetailsActivity, label: String) =
        TestHost.await("the status $label") { screen.findViewById<TextView>(R.id.currentStatus).takeIf { it.text.toString() == label } }

    @Test
    fun anOrdersRowAndDetailShowItsStatusAndTheLaterStatusOnceTheStoreMovesIt() {
        val orders = ordersTab()
        val pending = row(orders, "8000")
        assertEquals("Pendiente", pending.text(R.id.statusText))
        assertEquals("Tu pedido #100008000 fue enviado a Colmado Nagua.", pending.text(R.id.statusDescription))
        assertEquals("Colmado Nagua", pending.text(R.id.colmadoName))
        assertEquals("Delivery", pending.text(R.id.orderType))

        val screen = openDetails(orders, "8000")
        status(screen, "Pendiente")
        assertEquals("Orden #100008000", screen.window.decorView.text(R.id.orderIdText))
        assertEquals("Calle Duarte #12, Nagua", screen.window.decorView.text(R.id.addressTextView))
        val products = screen.findViewById<RecyclerView>(R.id.productsRecyclerView)
        assertEquals(1, products.adapter!!.itemCount)

        // The stand-in moves the order on once its status is a minute old (its seed dates it ahead, so that it waits
        // for this test): the detail shows the new status when the screen comes back.
        changed("8000", 60)
        // The load the detail made when it opened may still land after the new one: it comes back until the new status shows.
        var resumed = 0L
        TestHost.await("the status Orden despachada") {
            if (System.currentTimeMillis() - resumed > 1000) {
                details!!.pause().resume()
                resumed = System.currentTimeMillis()
            }
            screen.findViewById<TextView>(R.id.currentStatus).takeIf { it.text.toString() == "Orden despachada" }
        }
        val history = screen.findViewById<RecyclerView>(R.id.StatusRecycleView)
        assertEquals(listOf("Pendiente", "Orden despachada"), (0 until history.adapter!!.itemCount).map { position ->
            history.findViewHolderForAdapterPosition(position)!!.itemView
                .let { it.findViewById<TextView>(R.id.oldorderStatus) ?: it.findViewById(R.id.orderCurrentStatus) }.text.toString()
        })

        // Back on the orders tab, the row shows it too.
        details!!.pause().stop().destroy()
        details = null
        main!!.resume()
        TestHost.await("the dispatched row") { row(orders, "8000").takeIf { it.text(R.id.statusText) == "Orden despachada" } }
    }

    /** Ana's orders, as the orders tab of the main screen lists them. */
    private fun anasOrders(): RecyclerView {
        val (controller, orders) = TestHost.ordersTab("seguimiento-ana@correo.example", "Ana5678")
        main = controller
        return orders
    }

    @Test
    fun anOrdersDetailShowsTheStatusThatThePushServiceTellsOf() {
        val screen = openDetails(anasOrders(), "8010")
        status(screen, "Pendiente")
        changed("8010", 60)
        // The screen stays in front; the push about the order's new status is told to the app, as its service does.
        var told = 0L
        TestHost.await("the status Orden despachada") {
            if (System.currentTimeMillis() - told > 1000) {
                OrdersUtility.sendStatusChangeBroadCast("8010", app)
                told = System.currentTimeMillis()
            }
            screen.findViewById<TextView>(R.id.currentStatus).takeIf { it.text.toString() == "Orden despachada" }
        }
    }

    @Test
    fun aDeliveredOrderIsReportedNotReceivedFromItsRowAndThenMarkedReceivedFromItsDetail() {
        val orders = ordersTab()
        val notReceived = row(orders, "8001").findViewById<TextView>(R.id.action_2)
        assertEquals("No la he recibido", notReceived.text.toString())
        notReceived.performClick()
        TestHost.await("the order's chat") {
            shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == ChatActivity::class.java.name }
        }
        assertEquals("orden_no_recibida", order("8001")["status"].asText())

        val screen = openDetails(orders, "8001")
        status(screen, "No Recibida")
        val received = TestHost.await("the received button") {
            screen.findViewById<TextView>(R.id.action1).takeIf { it.isShown && it.text.toString() == "Ya la recibí" }
        }
        received.performClick()
        val rating = TestHost.await("the feedback screen") {
            shadowOf(screen).nextStartedActivityForResult?.intent?.takeIf { it.component?.className == OrderFeedbackActivity::class.java.name }
        }
        assertEquals("orden_recibida", order("8001")["status"].asText())

        // The rating screen that the detail opens rates the order.
        val feedback = open(OrderFeedbackActivity::class.java, rating)
        feedback.findViewById<View>(R.id.likeOrder).performClick()
        feedback.findViewById<View>(R.id.sendFeedBackButton).performClick()
        TestHost.await("the rated order") { order("8001")["rate"].asText().takeIf { it == "5" } }
    }

    @Test
    fun aDeliveredOrderIsReportedNotReceivedFromItsDetail() {
        val screen = openDetails(ordersTab(), "8003")
        val notReceived = TestHost.await("the not-received button") {
            screen.findViewById<TextView>(R.id.action2).takeIf { it.isShown && it.text.toString() == "No la he recibido" }
        }
        notReceived.performClick()
        TestHost.await("the reported order") { order("8003")["status"].asText().takeIf { it == "orden_no_recibida" } }
    }

    /** The list of the orders tab as it stands now: the tab builds its pages again when it shows. */
    private fun ordersList() = main!!.get().supportFragmentManager.fragments.filterIsInstance<OrdersNotificationsFragment>().single()
        .childFragmentManager.fragments.filterIsInstance<HistoricalOrderFragment>().single().requireView()
        .findViewById<RecyclerView>(R.id.historicalOrdersList)

    /**
     * The order number and the actions and notices that each row of the orders list shows, the list scrolled to its end,
     * once it holds [count] rows: the list shows page 1 after a reload, and a next page comes as the list nears its end.
     */
    private fun rows(count: Int) = TestHost.await("$count rows") { rows(ordersList()).takeIf { it.size >= count } }

    private fun rows(orders: RecyclerView): List<String> {
        val ids = { (orders.adapter as OrdersAdapter).getOrders().map { it.entity_id } }
        val first = ids()
        val rows = mutableListOf<String>()
        while (rows.size < orders.adapter!!.itemCount) {
            orders.scrollToPosition(rows.size)
            shadowOf(Looper.getMainLooper()).idle()
            val row = TestHost.await("row ${rows.size}") { orders.findViewHolderForAdapterPosition(rows.size)?.itemView }
            rows.add((listOf(R.id.orderId, R.id.action_1, R.id.action_2, R.id.cancelButton, R.id.changeStoreButton,
                R.id.tcPaymentFailMessage, R.id.textOrderSuccessfullyChargedMessage).map { row.findViewById<TextView>(it) }
                .filter { it.isShown }.map { it.text.toString() }).joinToString(" / "))
            Thread.sleep(100) // a next page may come as the list nears its end
            shadowOf(Looper.getMainLooper()).idle()
        }
        // A list that a load's answer changed, not only lengthened, while it was read is read again.
        return rows.takeIf { ids().take(first.size) == first }.orEmpty()
    }

    @Test
    fun eachOrderShowsOnceWithItsOwnActionsAfterItsDetailsAndAPendingOneIsCancelledFromItsRow() {
        SettingsInteractor().fetchSettings().blockingGet() // as the splash screen loads them: they name the cancel question
        main = TestHost.ordersTab("pedidos-marta@correo.example", "Marta5678").first
        // Each detail's load tells the orders tab that statuses changed, and the tab reloads when it shows again.
        repeat(3) {
            status(openDetails(ordersList(), "9806"), "Recibida")
            details!!.pause().stop().destroy()
            details = null
            main!!.resume()
            Thread.sleep(300)
        }
        assertEquals(listOf(
            "Orden #100009807 / Ya la recibí / Evaluar",
            "Orden #100009806 / Evaluar",
            "Orden #100009805",
            "Orden #100009804 / Cancelar orden / Cambiar colmado",
            "Orden #100009803 / Evaluar / No la he recibido / Tu pedido fue cobrado a tu tarjeta terminada en 5087.",
            "Orden #100009802",
            "Orden #100009801 / Cancelar orden / No pudimos cobrar tu pedido a tu tarjeta terminada en 2719. Toca aquí para pagarlo con otra tarjeta.",
            "Orden #100009800 / Cancelar orden"), rows(8))

        TestHost.row(ordersList(), R.id.orderId, "Orden #100009800").findViewById<View>(R.id.cancelButton).performClick()
        val tab = main!!.get().supportFragmentManager.fragments.filterIsInstance<OrdersNotificationsFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<HistoricalOrderFragment>().single()
        cancelWith(tab.childFragmentManager, 31, "9800")
        assertEquals("""[{"question_id":3,"response":[{"response_id":31,"response_value":1}]}]""", order("9800")["cancel_feedback"].toString())
    }

    /** In the cancel modal that [screen] shows, chooses the reason [answer] and confirms: the server cancels order [id]. */
    private fun cancelWith(screen: FragmentManager, answer: Int, id: String) {
        val modal = TestHost.await("the cancel question") {
            (screen.findFragmentByTag("generic_modal_fragment") as CancelOrderModalFragment?)?.view
        }
        TestHost.await("the reasons") { modal.findViewById<RadioButton>(answer) }.performClick()
        modal.findViewById<View>(R.id.btnPositive).performClick()
        TestHost.await("the cancelled order") { order(id).takeIf { it["status"].asText() == "canceled" } }
    }

    /** Rosa's orders tab: thirteen orders, pages 1 to 3 of the list. */
    private fun rosasOrders() {
        main = TestHost.ordersTab("pedidos-rosa@correo.example", "Rosa5678").first
    }

    @Test
    fun everyOrderIsReachedOnceByScrollingAndAReloadBringsALaterPagesNewStatus() {
        rosasOrders()
        val numbers = (12 downTo 0).map { "Orden #1000099%02d".format(it) } // three pages of five
        assertEquals(numbers, rows(numbers.size).map { it.substringBefore(" / ") })

        // The store moves the pending order of page 2 on, and tells the app.
        changed("9905", 60)
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent(ColmappPreferences.ORDER_STATUS_CHANGED.property))
        TestHost.await("the moved order's row") { row(ordersList(), "9905").takeIf { it.text(R.id.statusText) == "Orden despachada" } }
    }

    @Test
    fun aPendingOrdersDetailOpenedFromItsRowKeepsItsCancelAndCancelsWithTheChosenReason() {
        SettingsInteractor().fetchSettings().blockingGet() // as the splash screen loads them: they name the cancel question
        rosasOrders()
        val detail = openDetails(ordersList(), "9912")
        fun cancel() = TestHost.await("the cancel button") {
            detail.findViewById<TextView>(R.id.cancelBtn).takeIf { it.isShown && it.text.toString() == "Cancelar" }
        }
        cancel()
        details!!.pause().resume() // and once more when the detail comes back
        cancel()
        Thread.sleep(1000) // the loads of the detail's start and return land: the modal's OK cancels the order shown then
        cancel().performClick()
        cancelWith(detail.supportFragmentManager, 32, "9912")
        assertEquals("""[{"question_id":3,"response":[{"response_id":32,"response_value":2}]}]""", order("9912")["cancel_feedback"].toString())
    }

    @Test
    fun anOrdersDetailOpensItsChatAndOrdersItAgain() {
        rosasOrders()
        val dispatched = openDetails(ordersList(), "9911")
        status(dispatched, "Orden despachada")
        dispatched.findViewById<View>(R.id.chatButtonLayout).also { assertTrue(it.isShown && it.height > 0) }.performClick()
        TestHost.await("the order's chat") {
            shadowOf(dispatched).nextStartedActivity?.takeIf { it.component?.className == ChatActivity::class.java.name }
        }
        details!!.pause().stop().destroy()
        main!!.resume()

        val received = openDetails(ordersList(), "9910")
        TestHost.await("the order-again button") { received.findViewById<View>(R.id.repurchaseButton).takeIf { it.isShown && it.height > 0 } }.performClick()
        TestHost.await("the cart") {
            shadowOf(received).nextStartedActivity?.takeIf { it.component?.className == ShoppingCartActivity::class.java.name }
        }
        assertEquals("980", ShoppingCartRepository.getStore()!!.id)
        assertEquals(listOf("Café molido" to 1, "Salami criollo" to 1),
            ShoppingCartRepository.getProducts().map { it.name to it.qty }.sortedBy { it.first })
    }

    @Test
    fun reportingAnOrderThatWasConfirmedMeanwhileShowsTheServersMessage() {
        val orders = ordersTab()
        val notReceived = row(orders, "8002").findViewById<TextView>(R.id.action_2)
        order("8002").put("status", "orden_recibida") // confirmed on another device
        notReceived.performClick()
        assertEquals("Este pedido no se puede reportar como no recibido.", TestHost.message())
        assertEquals("orden_recibida", order("8002")["status"].asText())
    }
}
