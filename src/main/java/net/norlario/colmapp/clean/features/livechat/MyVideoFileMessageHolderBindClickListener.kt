/*
 * Click listener for a video file message; it routes the captured FileMessage to the same
 * onFileMessageItemClick callback that other file messages use.
 */
package net.norlario.colmapp.clean.features.livechat

import android.view.View
import com.sendbird.android.FileMessage

class MyVideoFileMessageHolderBindClickListener internal constructor(private val listener: GroupChatAdapter.OnItemClickListener,
                                                                     private val message: FileMessage) : View.OnClickListener {

    override fun onClick(v: View) {
        listener.onFileMessageItemClick(message)
    }
}
