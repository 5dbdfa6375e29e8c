package net.norlario.colmapp

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import net.norlario.colmapp.adapters.QuestionAdapter
import net.norlario.colmapp.adapters.view_holder.QuestionViewHolder
import net.norlario.colmapp.clean.data.source.local.PreferencesManager
import net.norlario.colmapp.clean.data.source.repositories.SettingsRepository
import net.norlario.colmapp.clean.features.main.MainActivity
import net.norlario.colmapp.clean.features.orderfeedback.OrderFeedbackActivity
import net.norlario.colmapp.clean.services.ColmappFcmListenerService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OrderFeedbackTest : AppTest() {

    /** Lucía's orders tab on her delivery home. */
    private fun ordersTab(): RecyclerView =
        ordersTab("valora-lucia@correo.example", "Lucia5678").second

    /** The rating screen that the Evaluar button of the delivered order's row opens. */
    private fun rateFromRow(incrementId: String): OrderFeedbackActivity {
        val evaluate = TestHost.row(ordersTab(), R.id.orderId, "Orden #$incrementId").findViewById<TextView>(R.id.action_1)
        assertEquals("Evaluar", evaluate.text.toString())
        evaluate.performClick()
        return open(OrderFeedbackActivity::class.java)
    }

    @Test
    fun aDeliveredOrderIsRatedWithALikeFromItsRowInTheOrdersTab() {
        val screen = rateFromRow("100008201")
        assertEquals("Orden #100008201", screen.findViewById<TextView>(R.id.txtOrderNumber).text.toString())
        assertEquals("02 Dic 2026 - 9:00 AM", screen.findViewById<TextView>(R.id.txtDate).text.toString())
        TestHost.await("the store's name") {
            screen.findViewById<TextView>(R.id.colmadoNameText).takeIf { it.text.toString() == "Colmado Samaná" }
        }
        screen.findViewById<View>(R.id.likeOrder).performClick()
        screen.findViewById<View>(R.id.sendFeedBackButton).performClick()
        TestHost.await("the rated order") { screen.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("5", order("8201")["rate"].asText())
    }

    @Test
    fun aDislikeAsksForStarsAndSendingNoneGetsTheAppsMessage() {
        val screen = rateFromRow("100008204")
        screen.findViewById<View>(R.id.notLikeOrder).performClick()
        val questions = screen.findViewById<RecyclerView>(R.id.rv_feedbackQuestionList)
        TestHost.row(questions, R.id.txtServiceName, "¿Cómo fue la entrega?")

        screen.findViewById<View>(R.id.sendFeedBackButton).performClick()
        assertEquals("Oops, No has evaluado tu orden", TestHost.message())
        assertEquals("", order("8204")["rate"].asText())

        // Four stars on both rating questions (answer values 3 and 3); the two other questions listed keep their first answer (1 and 1).
        for (question in listOf("¿Cómo fue la entrega?", "¿Los productos llegaron bien?")) {
            TestHost.row(questions, R.id.txtServiceName, question).findViewById<RatingBar>(R.id.questionRating).rating = 4f
        }
        // A row that the list binds to another question shows that question's answer, and the rated one keeps its own.
        val row = questions.getChildViewHolder(TestHost.row(questions, R.id.txtServiceName, "¿Cómo fue la entrega?")) as QuestionViewHolder
        (questions.adapter as QuestionAdapter).onBindViewHolder(row, 3)
        assertEquals(1f, row.itemView.findViewById<RatingBar>(R.id.questionRating).rating)
        screen.findViewById<EditText>(R.id.feedbackComment).setText("El repartidor llegó tarde")
        screen.findViewById<View>(R.id.sendFeedBackButton).performClick()
        TestHost.await("the rated order") { screen.isFinishing.takeIf { it } }
        assertEquals("2", order("8204")["rate"].asText())
        assertEquals("""[{"question_id":1,"response":[{"response_id":14,"response_value":3}]},""" +
            """{"question_id":2,"response":[{"response_id":24,"response_value":3}]},""" +
            """{"question_id":3,"response":[{"response_id":31,"response_value":1}]},""" +
            """{"question_id":4,"response":[{"response_id":41,"response_value":1}]}]""", order("8204")["rating"].toString())
        assertEquals("El repartidor llegó tarde", order("8204")["rate_comment"].asText())
        // The questions the app holds keep every answer, for the cancel question that a later cancel shows.
        assertEquals(listOf("Tarda mucho", "Me equivoqué de productos"),
            SettingsRepository.feedbackQuestions!!.first { it.id == "3" }.answers.map { it.answer })
    }

    /** A push about the order's delivery, handed to the app's messaging service as Firebase hands it in. */
    private fun deliveredPush(orderId: String) {
        val extra = JSONObject().put("notification_type", "10").put("order_id", orderId)
            .put("notificacion_data", JSONObject().put("entity_id", orderId).put("order_increment_id", "10000$orderId").toString())
        val message = RemoteMessage(Bundle().apply {
            putString("from", "/topics/orders")
            putString("topic", "Pedido entregado")
            putString("message", "Tu pedido fue entregado")
            putString("extra_data", extra.toString())
        })
        Robolectric.buildService(ColmappFcmListenerService::class.java).create().get().onMessageReceived(message)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The screens that the app started since the last look, the rating screen among them or not. */
    private fun ratingStarted() = generateSequence { shadowOf(app).nextStartedActivity }
        .firstOrNull { it.component?.className == OrderFeedbackActivity::class.java.name }

    @Test
    fun theDeliveryHomeRemindsToRateADeliveredOrderThatIsNotRated() {
        val home = TestHost.chooseDelivery("valora-lucia@correo.example", "Lucia5678")
        // The push came while the app was closed; the delivery home checks the order kept for rating when it shows.
        deliveredPush("8202")
        val main = kept(Robolectric.buildActivity(MainActivity::class.java, home).setup())
        val rating = TestHost.await("the rating screen") { ratingStarted() }
        assertEquals("100008202", rating.getStringExtra("increment_id"))
        assertEquals("8202", rating.getStringExtra("entity_id"))
        val screen = open(OrderFeedbackActivity::class.java, rating)
        assertEquals("Orden #100008202", screen.findViewById<TextView>(R.id.txtOrderNumber).text.toString())
        assertEquals("[]", PreferencesManager(app).getOrdersPendingOfFeedbackAsJson())

        // An order rated already is dropped from the reminder, and the home opens no rating when it shows again.
        deliveredPush("8203")
        main.pause().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(ratingStarted())
        assertEquals("[]", PreferencesManager(app).getOrdersPendingOfFeedbackAsJson())
    }
}
