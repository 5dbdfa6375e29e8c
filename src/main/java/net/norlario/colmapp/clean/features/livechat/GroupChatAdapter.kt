package net.norlario.colmapp.clean.features.livechat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sendbird.android.BaseMessage
import com.sendbird.android.FileMessage
import com.sendbird.android.UserMessage
import net.norlario.colmapp.R

/**
 * Messages of one group channel in arrival order. Rows hold messages received from the other
 * members, so taps go through the "Other" holder-bind listeners: a tap on a text or file message
 * to the click listener, a long press on a text message to the long-click listener.
 * The chat SDK available here exposes no message text, sender or file details, so a row shows only
 * which kind of message it is.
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

    fun addMessage(message: BaseMessage) {
        messages.add(message)
        notifyItemInserted(messages.size - 1)
    }

    override fun getItemCount(): Int = messages.size

    override fun getItemViewType(position: Int): Int =
        if (messages[position] is FileMessage) VIEW_TYPE_FILE_MESSAGE else VIEW_TYPE_USER_MESSAGE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_group_chat, parent, false)
        return MessageHolder(view)
    }

    override fun onBindViewHolder(holder: MessageHolder, position: Int) {
        val message = messages[position]
        holder.itemView.setOnClickListener(null)
        holder.itemView.setOnLongClickListener(null)
        when (message) {
            is UserMessage -> {
                holder.text.text = "Mensaje recibido"
                itemClickListener?.let { holder.itemView.setOnClickListener(OtherUserMessageHolderBindClickListener(it, message)) }
                itemLongClickListener?.let { holder.itemView.setOnLongClickListener(OtherUserMessageHolderBindLongClickListener(it, message, position)) }
            }
            is FileMessage -> {
                holder.text.text = "Archivo recibido"
                itemClickListener?.let { holder.itemView.setOnClickListener(OtherFileMessageHolderBindClickListener(it, message)) }
            }
            else -> holder.text.text = ""
        }
    }

    class MessageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.groupChatMessageText)
    }

    companion object {
        private const val VIEW_TYPE_USER_MESSAGE = 1
        private const val VIEW_TYPE_FILE_MESSAGE = 2
    }
}
