package net.norlario.colmapp.clean.features.livechat

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sendbird.android.BaseMessage
import com.sendbird.android.FileMessage
import com.sendbird.android.SendBird
import com.sendbird.android.UserMessage
import net.norlario.colmapp.R

/**
 * Messages of one group channel in the order they were sent. The connected user's own messages are on the right and
 * their taps go through the "My" holder-bind listeners; the other members' are on the left, through the "Other" ones:
 * a tap on a text or file message to the click listener, a long press on a text message to the long-click listener.
 */
class GroupChatAdapter : RecyclerView.Adapter<GroupChatAdapter.MessageHolder>() {

    interface OnItemClickListener {
        fun onUserMessageItemClick(message: UserMessage)
        fun onFileMessageItemClick(message: FileMessage)
    }

    interface OnItemLongClickListener {
        fun onUserMessageItemLongClick(message: UserMessage, position: Int)
    }

    private val messages = mutableListOf<BaseMessage>()

    var itemClickListener: OnItemClickListener? = null
    var itemLongClickListener: OnItemLongClickListener? = null

    fun setMessages(channelMessages: List<BaseMessage>) {
        messages.clear()
        messages.addAll(channelMessages)
        notifyDataSetChanged()
    }

    fun addMessage(message: BaseMessage) {
        messages.add(message)
        notifyItemInserted(messages.size - 1)
    }

    override fun getItemCount(): Int = messages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_group_chat, parent, false)
        return MessageHolder(view)
    }

    override fun onBindViewHolder(holder: MessageHolder, position: Int) {
        val message = messages[position]
        val mine = message.sender == SendBird.getCurrentUser()
        holder.text.gravity = if (mine) Gravity.END else Gravity.START
        holder.itemView.setOnClickListener(null)
        holder.itemView.setOnLongClickListener(null)
        val click = itemClickListener
        val longClick = itemLongClickListener
        when (message) {
            is UserMessage -> {
                holder.text.text = message.message
                if (click != null) holder.itemView.setOnClickListener(if (mine) MyUserMessageHolderBindClickListener(click, message) else OtherUserMessageHolderBindClickListener(click, message))
                if (longClick != null) holder.itemView.setOnLongClickListener(if (mine) MyUserMessageHolderBindLongClickListener(longClick, message, position) else OtherUserMessageHolderBindLongClickListener(longClick, message, position))
            }
            is FileMessage -> {
                holder.text.text = "Archivo"
                if (click != null) holder.itemView.setOnClickListener(if (mine) MyFileMessageHolderBindClickListener(click, message) else OtherFileMessageHolderBindClickListener(click, message))
            }
            else -> holder.text.text = ""
        }
    }

    class MessageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.groupChatMessageText)
    }
}
