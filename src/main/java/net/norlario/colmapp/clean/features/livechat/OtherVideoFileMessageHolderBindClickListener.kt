/*
 * Click listener for a video file message that passes the captured FileMessage to
 * onFileMessageItemClick.
 */
package net.norlario.colmapp.clean.features.livechat

import android.view.View
import com.sendbird.android.FileMessage

class OtherVideoFileMessageHolderBindClickListener internal constructor(
        private val listener: GroupChatAdapter.OnItemClickListener,
        private val message: FileMessage) : View.OnClickListener {

    override fun onClick(v: View) {
        listener.onFileMessageItemClick(message)
    }

}
