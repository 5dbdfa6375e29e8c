/*
 * Shows a one-off alert through UIUtility using the message's content, with the information label
 * as the title when the message has no title. It wraps the Kotlin lambda in the Callback type that
 * UIUtility expects.
 */
package net.norlario.colmapp.clean.utils

import android.content.Context
import net.norlario.colmapp.R
import net.norlario.colmapp.clean.data.models.dialog.DialogMessage
import net.norlario.colmapp.utils.Callback
import net.norlario.colmapp.utils.UIUtility

object UIUtils {

    fun showDialogMessage(
            context: Context,
            message: DialogMessage,
            callback: () -> Unit = { }
    ) {
        UIUtility.showAlertWithoutTheme(
                context,
                message.content,
                message.title ?: context.getString(R.string.alert_label_information),
                Callback { callback.invoke() }
        )
    }
}
