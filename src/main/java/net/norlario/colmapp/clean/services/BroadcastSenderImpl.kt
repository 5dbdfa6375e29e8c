/*
 * Sends in-process broadcasts through LocalBroadcastManager, using the message as the Intent
 * action, so only receivers registered for that action get it.
 */
package net.norlario.colmapp.clean.services

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import net.norlario.colmapp.core.ColmappApplication

class BroadcastSenderImpl: BroadcastSender {
    /**
     * Read once when the instance is created.
     */
    private val context: Context = ColmappApplication.application.applicationContext
    override fun send(message: String){
        LocalBroadcastManager.getInstance(context)
            .sendBroadcast(Intent(message))
    }
}
