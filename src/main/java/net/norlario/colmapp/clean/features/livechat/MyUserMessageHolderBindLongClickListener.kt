/*
 * Long-click listener that passes the captured UserMessage and its position to
 * onUserMessageItemLongClick, then returns true so the long press counts as consumed.
 */
package net.norlario.colmapp.clean.features.livechat

import android.view.View
import com.sendbird.android.UserMessage

class MyUserMessageHolderBindLongClickListener internal constructor(
        private val longClickListener: GroupChatAdapter.OnItemLongClickListener,
        private val message: UserMessage,
        private val position: Int) : View.OnLongClickListener {

    override fun onLongClick(view: View?): Boolean {
        longClickListener.onUserMessageItemLongClick(message, position)
        return true
    }

}
