/*
 * Click listener that hands the captured UserMessage to onUserMessageItemClick; the clicked view
 * itself is ignored.
 */
package net.norlario.colmapp.clean.features.livechat

import android.view.View
import com.sendbird.android.UserMessage

class MyUserMessageHolderBindClickListener internal constructor(
        private val clickListener: GroupChatAdapter.OnItemClickListener,
        private val message: UserMessage) : View.OnClickListener {

    override fun onClick(view: View?) {
        clickListener.onUserMessageItemClick(message)
    }
}
