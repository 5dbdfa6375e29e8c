/*
 * Shows a dialog that cannot be cancelled and has three controls. Each control dismisses the
 * dialog and then calls the matching ModePickerDialogListener callback. When isCarnival is true,
 * the title, description and both button labels are swapped for event strings, while the same
 * listener calls are kept.
 */
package net.norlario.colmapp.clean.features.baseball

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import net.norlario.colmapp.R

class BaseballPickerDialog(
    context: Context,
    private val listener: ModePickerDialogListener,
    private val isCarnival: Boolean = false
) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android requires window features to be requested before setContentView, so this call
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back presses and outside taps do not close the dialog, so only the three handlers below
        // can dismiss it.
        setCancelable(false)
        setContentView(R.layout.dialog_baseball_modal)

        if (isCarnival) {
            findViewById<TextView>(R.id.customerInStadiumLabel).setText(R.string.event_modal_title)
            findViewById<TextView>(R.id.baseballModalDescription).setText(R.string.event_modal_description)
            findViewById<Button>(R.id.customerInStadiumButton).setText(R.string.event_modal_main_action)
            findViewById<Button>(R.id.backToDeliveryMode).setText(R.string.event_modal_secondary_action)
        }
        findViewById<ImageView>(R.id.closeButton).setOnClickListener { onClose() }
        findViewById<Button>(R.id.customerInStadiumButton).setOnClickListener { onMainAction() }
        findViewById<Button>(R.id.backToDeliveryMode).setOnClickListener { onSecondaryAction() }
    }

    /**
     * Dismisses before notifying, so the listener may open another dialog without this one still
     * showing.
     */
    private fun onClose() {
        dismiss()
        listener.onClose()
    }

    private fun onMainAction() {
        dismiss()
        listener.onMainAction()
    }

    private fun onSecondaryAction() {
        dismiss()
        listener.onSecondaryAction()
    }
}
