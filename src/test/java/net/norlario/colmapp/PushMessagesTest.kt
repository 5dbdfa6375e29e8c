/*
 * Robolectric tests of the app's push messages. deliver builds a data message as Firebase would
 * hand it and passes it to ColmappFcmListenerService. It then advances the main looper and returns
 * the single notification posted. opened reads, from a notification's PendingIntent, the Intent of
 * the screen it would start, and the tests check that Intent's class and extras. The message tests
 * sign in first, and a message naming another customer posts nothing. The last test follows a
 * refreshed Firebase token to RegistrationIntentService and then to the customer record after
 * sign-in.
 */
package net.norlario.colmapp

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import net.norlario.colmapp.clean.features.changestore.ChangeStoreActivity
import net.norlario.colmapp.clean.features.coupon.CouponActivity
import net.norlario.colmapp.clean.features.main.MainActivity
import net.norlario.colmapp.clean.features.orderdetails.OrderDetailsActivity
import net.norlario.colmapp.clean.services.ColmappFcmListenerService
import net.norlario.colmapp.model.services.notifications.ColmappInstanceIDListenerService
import net.norlario.colmapp.model.services.notifications.RegistrationIntentService
import net.norlario.colmapp.view.benefits.RaffleDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PushMessagesTest {

    private val app = RuntimeEnvironment.getApplication()
    private val notifications = app.getSystemService(NotificationManager::class.java)

    @Before
    fun openApp() {
        TestHost.openTheApp()
    }

    /**
     * Firebase hands a message from the app's sender to the app's messaging service; what the service posts after
     * [seconds] is the notification given back, or null.
     */
    private fun deliver(seconds: Long, data: Map<String, String>, shown: Boolean = true): Notification? {
        // Every delivery cancels all notifications first, so singleOrNull sees only what this
        // delivery posted.
        notifications.cancelAll()
        val message = Bundle().apply {
            // from is set to the app's senderId resource, and each entry of data becomes one of
            // the message's data fields.
            putString("from", app.getString(R.string.senderId))
            data.forEach { (key, value) -> putString(key, value) }
        }
        // A fresh service is created for each message, and onMessageReceived is called directly on
        // the test thread.
        Robolectric.buildService(ColmappFcmListenerService::class.java).create().get().onMessageReceived(RemoteMessage(message))
        // idleFor moves the main looper's clock forward by the given seconds, so delayed work
        // posted within that span runs. The tests pass 10 for orders, 15 for coupons and 0 for
        // raffles and promotions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        // An order's notification is posted off the main thread, once the order has been fetched.
        if (!shown) return shadowOf(notifications).allNotifications.singleOrNull()
        // With shown true, the wait lasts until exactly one notification exists. With shown false,
        // the check is made once after the idle, and null means nothing was posted.
        return TestHost.await("the notification") { shadowOf(notifications).allNotifications.singleOrNull() }
    }

    /** The screen that [intent] opens, the last of its task stack. */
    private fun opened(intent: PendingIntent): Intent = shadowOf(intent).savedIntents.last()

    /**
     * Reads one extra as a String. A missing extra reads as the text "null", because toString is
     * called on a null CharSequence.
     */
    private fun Notification.text(key: String) = extras.getCharSequence(key).toString()

    @Test
    fun anOrderMessageIsShownAndOpensTheOrder() {
        TestHost.signIn("avisos-lucia@correo.example", "Lucia5678")
        // The text is split at the dash: the part before it becomes the body and the store name
        // after it becomes the sub-text. order_id and order_status from extra_data reach the order
        // screen's extras.
        val shown = deliver(10, mapOf("topic" to "Orden Despachada", "message" to "Tu pedido va en camino-Colmado Montecristi",
            "extra_data" to """{"order_id": "8600", "order_status": "orden_despachada", "available_colmados": 0}"""))!!
        assertEquals("Orden Despachada", shown.text(Notification.EXTRA_TITLE))
        assertEquals("Tu pedido va en camino", shown.text(Notification.EXTRA_TEXT))
        assertEquals("Colmado Montecristi", shown.text(Notification.EXTRA_SUB_TEXT))
        val order = opened(shown.contentIntent)
        assertEquals(OrderDetailsActivity::class.java.name, order.component!!.className)
        // The order id travels under the extra key OrderID, and the status under order_status.
        assertEquals("8600", order.getStringExtra("OrderID"))
        assertEquals("orden_despachada", order.getStringExtra("order_status"))
    }

    @Test
    fun eachKindOfMessageOpensItsScreen() {
        TestHost.signIn("avisos-lucia@correo.example", "Lucia5678")
        // A rejected order that other stores can take: the notification opens the change of store; its actions the
        // order and the change of store.
        val rejected = deliver(10, mapOf("topic" to "Orden Rechazada", "message" to "Tu pedido fue rechazado-Colmado Montecristi",
            "extra_data" to """{"order_id": "8601", "order_status": "orden_rechazada", "available_colmados": 2}"""))!!
        assertEquals(ChangeStoreActivity::class.java.name, opened(rejected.contentIntent).component!!.className)
        // The action titles are asserted in order, which ties the first action to the order screen
        // and the second to the change of store.
        assertEquals(listOf("Cancelar Orden", "Cambiar Colmado"), rejected.actions.map { it.title.toString() })
        assertEquals(OrderDetailsActivity::class.java.name, opened(rejected.actions[0].actionIntent).component!!.className)
        assertEquals(ChangeStoreActivity::class.java.name, opened(rejected.actions[1].actionIntent).component!!.className)

        // A message for another customer of this device is dropped.
        val other = """{"customer_id": "861"}"""
        // shown = false makes deliver check once instead of waiting, so the absence of a
        // notification is asserted without a timeout.
        assertEquals(null, deliver(10, mapOf("topic" to "Orden Despachada", "message" to "Tu pedido va en camino-Colmado Montecristi",
            "extra_data" to """{"order_id": "8600", "order_status": "orden_despachada", "notification_data": $other, "notificacion_data": $other}"""), shown = false))

        // The title is not part of the message text, and the code reaches the coupon screen as
        // coupon_code.
        val coupon = deliver(15, mapOf("topic" to "coupons", "message" to "Usa MONTE50 en tu próximo pedido",
            "extra_data" to """{"code": "MONTE50", "template_name": "Montecristi"}"""))!!
        assertEquals("¡Tienes un cupón nuevo!", coupon.text(Notification.EXTRA_TITLE))
        val coupons = opened(coupon.contentIntent)
        assertEquals(CouponActivity::class.java.name, coupons.component!!.className)
        assertEquals("MONTE50", coupons.getStringExtra("coupon_code"))

        // Raffles and promotions come as "body|title".
        val raffle = deliver(0, mapOf("topic" to "topics/raffle/winner", "message" to "Ganaste el sorteo de la semana|¡Felicidades!"))!!
        assertEquals("¡Felicidades!", raffle.text(Notification.EXTRA_TITLE))
        assertEquals("Ganaste el sorteo de la semana", raffle.text(Notification.EXTRA_TEXT))
        val raffleDetail = opened(raffle.contentIntent)
        assertEquals(RaffleDetailActivity::class.java.name, raffleDetail.component!!.className)
        // Its raffle is a new, empty one that the app doesn't hold: the detail opens and closes.
        assertTrue(Robolectric.buildActivity(RaffleDetailActivity::class.java, raffleDetail).create().get().isFinishing)
        // A promotion's notification opens MainActivity.
        val promotion = deliver(0, mapOf("topic" to "topics/promotions", "message" to "Casabe 2x1 hoy|Oferta"))!!
        assertEquals("Oferta", promotion.text(Notification.EXTRA_TITLE))
        assertEquals(MainActivity::class.java.name, opened(promotion.contentIntent).component!!.className)
    }

    @Test
    fun aRefreshedTokenIsRegisteredAndTheSignInSendsIt() {
        // onTokenRefresh is called directly, and the last service it started must be
        // RegistrationIntentService.
        Robolectric.buildService(ColmappInstanceIDListenerService::class.java).create().get().onTokenRefresh()
        val registration = shadowOf(app).allStartedServices.last()
        assertEquals(RegistrationIntentService::class.java.name, registration.component!!.className)
        // handleIntent runs the service's work on the test thread with the Intent that was
        // started.
        Robolectric.buildIntentService(RegistrationIntentService::class.java, registration).create().handleIntent()

        TestHost.signIn("avisos-teresa@correo.example", "Teresa5678")
        val customer = TestHost.backend.data["customers"].first { it["entity_id"].asText() == "862" }
        // The stored notification_key must equal the token Firebase currently holds, so the
        // sign-in sent the registered token.
        assertEquals(FirebaseInstanceId.getInstance().instanceId.result!!.token, customer["notification_key"].asText())
    }
}
