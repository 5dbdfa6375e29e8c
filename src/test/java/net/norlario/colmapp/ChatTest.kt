package net.norlario.colmapp

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sendbird.android.ChatServer
import com.sendbird.android.UserMessage
import net.norlario.colmapp.clean.base.Constants
import net.norlario.colmapp.clean.features.livechat.ChatActivity
import net.norlario.colmapp.clean.usecases.chat.ChatInteractor
import net.norlario.colmapp.core.ColmappApplication
import net.norlario.colmapp.model.entities.ChatPreview
import net.norlario.colmapp.view.profile.contactus.ContactUsActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ChatTest : AppTest() {

    @Before
    fun connectAtTheFirstLoad() {
        ColmappApplication.initLoadPerformed = false // the pre-home's first load connects the customer to the chat
    }

    /** The customer opens her delivery home, then her profile's help and the contact screen, whose assistance entry is left to tap. */
    private fun contactUs(email: String, password: String): ContactUsActivity {
        // Opens the help entry of the profile through the delivery home, then builds the contact
        // screen that it started.
        tapInProfile(email, password, R.id.helpButton)
        return open(ContactUsActivity::class.java)
    }

    /**
     * Tapping the assistance entry starts the chat screen, which open then builds.
     */
    private fun chat(contactUs: ContactUsActivity): ChatActivity {
        contactUs.findViewById<View>(R.id.assitanceButton).performClick()
        return open(ChatActivity::class.java)
    }

    /**
     * The double bang fails the test if the chat screen was opened without a url.
     */
    private fun ChatActivity.url() = intent.getStringExtra("CHAT_URL")!!

    private fun ChatActivity.send(text: String) {
        findViewById<EditText>(R.id.groupChatMessageInput).setText(text)
        findViewById<View>(R.id.groupChatSendButton).performClick()
    }

    private fun ChatActivity.row(text: String) = TestHost.row(findViewById<RecyclerView>(R.id.groupChatRecyclerView), R.id.groupChatMessageText, text)

    /**
     * Each stored message becomes sender id, a colon and its text; the cast throws for any message
     * that is not a user message.
     */
    private fun kept(url: String) = ChatServer.messages(url).map { "${it.sender.userId}: ${(it as UserMessage).message}" }

    @Test
    fun theCustomerChatsWithSupportFromTheContactScreen() {
        val chat = chat(contactUs("chat-marta@correo.example", "Marta5678"))
        // The support channel is named after today's date and the customer's user id, for example
        // a date in year/month/day form followed by a dash and 760, the same id that signs the
        // customer's messages.
        assertEquals(SimpleDateFormat("yyyy/MM/dd").format(Date()) + " - 760", ChatServer.channel(chat.url())!!.name)

        chat.send(" ") // an empty box sends nothing
        // Running the main looper's pending work first means a send of the blank text would
        // already show in the count of zero.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, chat.findViewById<RecyclerView>(R.id.groupChatRecyclerView).adapter!!.itemCount)
        chat.send("Hola, ¿tienen café molido?")
        chat.row("Hola, ¿tienen café molido?")
        // After a message is sent, its input box is cleared.
        assertEquals("", chat.findViewById<EditText>(R.id.groupChatMessageInput).text.toString())
        assertEquals(listOf("760: Hola, ¿tienen café molido?"), kept(chat.url()))
        assertEquals("Marta Rosario", ChatServer.messages(chat.url()).single().sender.nickname)

        // A reply posted on the server from the call-center user shows as a row in the open chat.
        ChatServer.post(chat.url(), Constants.CALL_CENTER_TEST_CHAT_USER, "Sí, el de Jarabacoa")
        chat.row("Sí, el de Jarabacoa")
    }

    @Test
    fun theSupportChatOfTheDayIsFoundAgainWithItsMessagesAndCountsWhatCameWhileItWasClosed() {
        val contactUs = contactUs("chat-pedro@correo.example", "Pedro5678")
        val first = chat(contactUs)
        first.send("¿A qué hora cierran?")
        first.row("¿A qué hora cierran?")
        // Removes the chat screen from the open screens and ends its lifecycle, so the reply below
        // arrives while the chat is closed.
        screens.removeAt(screens.size - 1).pause().stop().destroy()

        val previews = mutableListOf<ChatPreview>()
        // Collects every chat notice that the interactor's stream gives while it is subscribed.
        val listening = ChatInteractor().setupChatNotificationObservable().subscribe { previews.add(it) }
        ChatServer.post(first.url(), Constants.CALL_CENTER_TEST_CHAT_USER, "A medianoche")
        // The one reply that came while the chat was closed counts as one unread message.
        assertEquals(1, TestHost.await("the chat's notice") { previews.singleOrNull() }.unreadMessageCount)
        listening.dispose()
        // Stops listening before the chat is reopened, so the stream does not go on past this part
        // of the test.
        ChatInteractor().removeChatNotificationObservable()

        val again = chat(contactUs)
        // Opening the chat again on the same day gives the same channel url, with both earlier
        // messages in it.
        assertEquals(first.url(), again.url())
        again.row("¿A qué hora cierran?")
        again.row("A medianoche")
        var unread: Int? = null
        ChatInteractor().getChannels(100).subscribe { output -> unread = output.groupChannels.single { it.url == again.url() }.unreadMessageCount }
        // Once the chat has been reopened the channel's unread count is zero.
        assertEquals(0, TestHost.await("the channels") { unread })
    }

    @Test
    fun theStoresMessagesInAnOrdersChatShowAsTheCountOnItsRowWhenTheHomeComesBack() {
        val (_, orders) = ordersTab("chat-rosa@correo.example", "Rosa5678")
        var url: String? = null
        // Gets the chat url of the order as its row does, from the order's number.
        ChatInteractor().getChannelUrlForContactCenter("100007620").subscribe { chat -> url = chat } // the order's chat, as its row opens it
        ChatServer.post(TestHost.await("the order's chat") { url }, Constants.CALL_CENTER_TEST_CHAT_USER, "Su pedido sale ahora")
        ChatServer.post(url!!, Constants.CALL_CENTER_TEST_CHAT_USER, "¿Necesita cambio?")
        // Pausing and resuming the home is what makes the orders list show the new count.
        screens.last().pause().resume()
        TestHost.await("the row's count") {
            // Waits until the order's row shows a count of 2, one for each message the store
            // posted.
            TestHost.row(orders, R.id.orderId, "Orden #100007620").findViewById<TextView>(R.id.tvPendingMessages)
                .takeIf { it.isShown && it.text.toString() == "2" }
        }
    }
}
