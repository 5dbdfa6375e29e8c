/*
 * Forwards a click on an image file message to onFileMessageItemClick, passing the FileMessage
 * captured at construction.
 */
package net.norlario.colmapp.clean.features.livechat

import android.view.View
import com.sendbird.android.FileMessage

class MyImageFileMessageHolderBindClickListener internal constructor(private val listener: GroupChatAdapter.OnItemClickListener, private val message: FileMessage) : View.OnClickListener {

    override fun onClick(v: View) {
        listener.onFileMessageItemClick(message)
    }

}
