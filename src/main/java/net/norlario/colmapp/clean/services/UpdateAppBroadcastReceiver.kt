/*
 * Marks the app as not on its latest version by storing the string "false" under
 * IS_APP_LATEST_VERSION whenever any broadcast reaches this receiver.
 */
package net.norlario.colmapp.clean.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import net.norlario.colmapp.clean.data.source.local.PreferencesManager

class UpdateAppBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val preferenceManager by lazy {
            context?.let { PreferencesManager(it) }
        }

        // With a null context the manager is null and nothing is stored.
        preferenceManager?.setPreference("IS_APP_LATEST_VERSION", false.toString())
    }
}
