/*
 * Click listener for an image file message; it calls onFileMessageItemClick with the FileMessage
 * captured when the listener was created.
 */
package net.norlario.colmapp.clean.features.livechat

import android.view.View
import com.sendbird.android.FileMessage

class OtherImageFileMessageHolderBindClickListener internal constructor(private val listener: GroupChatAdapter.OnItemClickListener,
                                                                        private val message: FileMessage) : View.OnClickListener {

    override fun onClick(v: View) {
        listener.onFileMessageItemClick(message)
    }
}
