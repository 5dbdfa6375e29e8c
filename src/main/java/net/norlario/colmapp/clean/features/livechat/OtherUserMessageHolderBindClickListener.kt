/*
 * Forwards a click to onUserMessageItemClick with the UserMessage captured at construction,
 * ignoring which view was clicked.
 */
package net.norlario.colmapp.clean.features.livechat

import android.view.View
import com.sendbird.android.UserMessage

class OtherUserMessageHolderBindClickListener internal constructor(
        private val clickListener: GroupChatAdapter.OnItemClickListener,
        private val message: UserMessage) : View.OnClickListener {

    override fun onClick(view: View?) {
        clickListener.onUserMessageItemClick(message)
    }

}
