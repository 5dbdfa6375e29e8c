/*
 * Creates a loading dialog that neither the back key nor an outside touch can dismiss, so the
 * caller must show and dismiss it.
 */
package net.norlario.colmapp.clean.helpers

import android.app.ProgressDialog
import android.content.Context
import net.norlario.colmapp.R

object UIHelper {

    fun setUpProgressDialog(context: Context): ProgressDialog {
        val dialog = ProgressDialog(context)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setMessage(context.getString(R.string.loading_dialog_label))

        return dialog
    }
}
