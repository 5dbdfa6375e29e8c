/*
 * Declares how a view receives a DialogMessage to show as a dialog.
 */
package net.norlario.colmapp.clean.features.base

import net.norlario.colmapp.clean.data.models.dialog.DialogMessage

interface MessageShowable {
    fun showDialogMessage(message: DialogMessage)
}
