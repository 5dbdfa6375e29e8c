/*
 * Shows a check-in dialog that cannot be cancelled, built from a layout the caller supplies, with
 * close and in-store buttons and an optional outside-store button. The in-store button reports
 * onMainAction and just dismisses. Close and outside-store run the same exit path: a local
 * store-state broadcast, a switch back to delivery mode when hosted by MainActivity, then
 * listener.onClose and dismiss. For outside-store, the listener gets onSecondaryAction before
 * onClose.
 */
package net.norlario.colmapp.clean.features.prehome

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import net.norlario.colmapp.R
import net.norlario.colmapp.clean.features.baseball.ModePickerDialogListener
import net.norlario.colmapp.clean.features.main.MainActivity
import net.norlario.colmapp.utils.ColmappPreferences

class CheckInModal(
    private val activity: Activity,
    private val layout: Int,
    private val listener: ModePickerDialogListener
) :
    Dialog(activity) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back presses and outside taps cannot dismiss the dialog, so it closes only through its
        // buttons.
        setCancelable(false)
        setContentView(layout)

        // The supplied layout must contain closeButton and customerInStore, because both are used
        // without a null check.
        val closeButton: ImageView = findViewById(R.id.closeButton)
        val customerInStoreButton = findViewById<Button>(R.id.customerInStore)

        closeButton.setOnClickListener {
            onClose()
        }
        customerInStoreButton.setOnClickListener {
            // action button callback
            onMainAction()
        }

        // Looked up as nullable so layouts without the outside-store button still work.
        val customerOutsideButton = findViewById<Button?>(R.id.customerOutsideStore)
        customerOutsideButton?.setOnClickListener {
            // third button callback
            onSecondaryAction()
        }

    }

    private fun onClose() {
        // close button callback
        closeDialogAndBackToDelivery()
    }

    private fun onMainAction() {
        listener.onMainAction()
        dismiss()
    }

    private fun onSecondaryAction() {
        listener.onSecondaryAction()
        closeDialogAndBackToDelivery()
    }

    private fun closeDialogAndBackToDelivery() {
        // The broadcast goes only to receivers inside this app, under the action string from
        // STORE_STATE_CHANGE.
        LocalBroadcastManager.getInstance(context)
            .sendBroadcast(Intent(ColmappPreferences.STORE_STATE_CHANGE.getProperty()))
        // Other host activities get only the broadcast and the listener callback.
        if (activity is MainActivity) {
            activity.switchBackToDeliveryMode()
        }
        listener.onClose()
        dismiss()
    }
}
