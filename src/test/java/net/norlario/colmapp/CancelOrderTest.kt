package net.norlario.colmapp

import android.app.NotificationManager
import android.app.ProgressDialog
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.fasterxml.jackson.databind.node.ObjectNode
import com.google.firebase.messaging.RemoteMessage
import net.norlario.colmapp.clean.data.source.repositories.SettingsRepository
import net.norlario.colmapp.clean.features.dialog.CancelOrderModalFragment
import net.norlario.colmapp.clean.features.main.MainActivity
import net.norlario.colmapp.clean.features.orderdetails.OrderDetailsActivity
import net.norlario.colmapp.clean.services.ColmappFcmListenerService
import net.norlario.colmapp.clean.usecases.settings.SettingsInteractor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CancelOrderTest : AppTest() {

    @Before
    fun loadTheSettings() {
        // The splash screen's settings name the cancel question; no screen has fetched the questions yet this session.
        SettingsInteractor().fetchSettings().blockingGet()
        SettingsRepository.feedbackQuestions = emptyList()
    }

    /** The order detail that the notification of a push about the order opens, the push handed in as Firebase hands it. */
    private fun detailFromPush(orderId: String, status: String): OrderDetailsActivity {
        val message = RemoteMessage(Bundle().apply {
            putString("from", "/topics/orders")
            putString("topic", "Tu pedido")
            putString("message", "Tu pedido fue enviado-Colmado Samaná")
            putString("extra_data", JSONObject().put("order_id", orderId).put("order_status", status).toString())
        })
        Robolectric.buildService(ColmappFcmListenerService::class.java).create().get().onMessageReceived(message)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        // The order's notification is posted off the main thread, once the order has been fetched.
        val notification = TestHost.await("the notification") {
            shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.lastOrNull()
        }
        return open(OrderDetailsActivity::class.java, shadowOf(notification.contentIntent).savedIntents.last())
    }

    /** Rafael's order [orderId], which the store got just now (so it is pending), opened from a push; its Cancelar shows. */
    private fun pendingDetail(orderId: String): OrderDetailsActivity {
        (order(orderId)["status_history"][0] as ObjectNode).put("created_at_unix", System.currentTimeMillis() / 1000)
        open(MainActivity::class.java, TestHost.chooseDelivery("cancela-rafael@correo.example", "Rafael5678"))
        val detail = detailFromPush(orderId, "pending")
        val cancel = TestHost.await("the cancel button") {
            detail.findViewById<TextView>(R.id.cancelBtn).takeIf { it.isShown && it.hasOnClickListeners() }
        }
        assertEquals("Cancelar", cancel.text.toString())
        return detail
    }

    /** Cancelar, the reason whose response id is [reason] and whose text is [text], and OK. */
    private fun cancel(detail: OrderDetailsActivity, reason: Int, text: String) {
        detail.findViewById<View>(R.id.cancelBtn).performClick()
        val modal = TestHost.await("the cancel question") {
            (detail.supportFragmentManager.findFragmentByTag("generic_modal_fragment") as CancelOrderModalFragment?)?.view
        }
        assertEquals("¿Por qué cancelas?", modal.findViewById<TextView>(R.id.customerInStoreLabel).text.toString())
        val button = TestHost.await("the reasons") { modal.findViewById<RadioButton>(reason) }
        assertEquals(text, button.text.toString())
        button.performClick()
        modal.findViewById<View>(R.id.btnPositive).performClick()
    }

    @Test
    fun aPendingOrderIsCancelledWithItsReasonFromItsDetail() {
        val detail = pendingDetail("8200")
        cancel(detail, 32, "Me equivoqué de productos")

        TestHost.await("the cancelled order") { order("8200").takeIf { it["status"].asText() == "canceled" } }
        assertEquals("""[{"question_id":3,"response":[{"response_id":32,"response_value":2}]}]""",
            order("8200")["cancel_feedback"].toString())
        TestHost.await("the cancelled status") {
            detail.findViewById<TextView>(R.id.currentStatus).takeIf { it.text.toString() == "Cancelada" }
        }
        assertFalse(detail.findViewById<View>(R.id.cancelBtn).isShown)
    }

    @Test
    fun aCancelThatTheServerRefusesClosesTheLoadingDialogAndShowsTheServersMessage() {
        val detail = pendingDetail("8205")
        // The store dispatches the order while its detail is open: its status dates from a minute and a half ago.
        (order("8205")["status_history"][0] as ObjectNode).put("created_at_unix", System.currentTimeMillis() / 1000 - 90)
        cancel(detail, 31, "Tarda mucho")

        assertEquals("Tu pedido ya no se puede cancelar.", TestHost.message())
        assertFalse(ShadowDialog.getShownDialogs().any { it is ProgressDialog && it.isShowing && (it.context as ContextWrapper).baseContext === detail })
        assertEquals("orden_despachada", order("8205")["status"].asText())
    }
}
