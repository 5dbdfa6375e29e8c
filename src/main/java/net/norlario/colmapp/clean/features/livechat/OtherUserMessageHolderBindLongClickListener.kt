/*
 * On a long press, reports the captured UserMessage and the position given at construction to
 * onUserMessageItemLongClick, then returns true to mark the event consumed.
 */
package net.norlario.colmapp.clean.features.livechat

import android.view.View
import com.sendbird.android.UserMessage

class OtherUserMessageHolderBindLongClickListener internal constructor(
        private val longClickListener: GroupChatAdapter.OnItemLongClickListener,
        private val message: UserMessage,
        private val position: Int) : View.OnLongClickListener {

    override fun onLongClick(view: View?): Boolean {
        longClickListener.onUserMessageItemLongClick(message, position)
        return true
    }
}
