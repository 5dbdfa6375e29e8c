package net.norlario.colmapp.clean.features.livechat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sendbird.android.BaseChannel
import com.sendbird.android.BaseMessage
import com.sendbird.android.GroupChannel
import com.sendbird.android.SendBird
import net.norlario.colmapp.R

/**
 * The conversation of one group channel, given by its URL: its messages, loaded from the chat service, and a box
 * to send a text. While the fragment is in the foreground it listens to the chat service and adds each message that
 * arrives on its channel, keeping the newest in view; what it shows counts as read.
 */
class GroupChatFragment : Fragment() {

    private val adapter = GroupChatAdapter()
    private var recyclerView: RecyclerView? = null
    private var channel: GroupChannel? = null

    private val channelUrl: String
        get() = arguments?.getString(ARG_CHANNEL_URL) ?: ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_group_chat, container, false)
        recyclerView = rootView.findViewById(R.id.groupChatRecyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(context).apply { stackFromEnd = true }
        recyclerView?.adapter = adapter
        val messageInput = rootView.findViewById<EditText>(R.id.groupChatMessageInput)
        rootView.findViewById<View>(R.id.groupChatSendButton).setOnClickListener {
            channel?.sendUserMessage(messageInput.text.toString()) { message, e ->
                if (e == null) {
                    messageInput.setText("")
                    showNew(message)
                }
            }
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        SendBird.addChannelHandler(CHANNEL_HANDLER_ID + channelUrl, object : SendBird.ChannelHandler() {
            override fun onMessageReceived(channel: BaseChannel?, message: BaseMessage?) {
                // The handler hears every channel of the user; only this one's messages are shown.
                if (channel?.url == channelUrl && message != null) {
                    showNew(message)
                    (channel as GroupChannel).markAsRead()
                }
            }
        })
        GroupChannel.getChannel(channelUrl) { groupChannel, e ->
            if (e == null) {
                channel = groupChannel
                groupChannel.getMessages { messages, error ->
                    if (error == null) {
                        adapter.setMessages(messages)
                        recyclerView?.scrollToPosition(adapter.itemCount - 1)
                        groupChannel.markAsRead()
                    }
                }
            }
        }
    }

    private fun showNew(message: BaseMessage) {
        adapter.addMessage(message)
        recyclerView?.scrollToPosition(adapter.itemCount - 1)
    }

    override fun onPause() {
        SendBird.removeChannelHandler(CHANNEL_HANDLER_ID + channelUrl)
        super.onPause()
    }

    override fun onDestroyView() {
        recyclerView = null
        super.onDestroyView()
    }

    companion object {
        private const val ARG_CHANNEL_URL = "CHANNEL_URL"
        private const val CHANNEL_HANDLER_ID = "GROUP_CHAT_HANDLER_"

        /**
         * fromAssistanceCenter and isFromOrderChat say where the chat was opened from; nothing on
         * this screen differs by them.
         */
        fun newInstance(channelUrl: String, fromAssistanceCenter: Boolean, isFromOrderChat: Boolean): GroupChatFragment {
            val fragment = GroupChatFragment()
            fragment.arguments = Bundle().apply { putString(ARG_CHANNEL_URL, channelUrl) }
            return fragment
        }
    }
}
