/*
 * Carries a dialog's content and an optional title, defaulting to null.
 */
package net.norlario.colmapp.clean.data.models.dialog

data class DialogMessage(
        var content: String?,
        var title: String? = null)
