/*
 * Callbacks that BaseballPickerDialog calls after dismissing itself, one for each control.
 */
package net.norlario.colmapp.clean.features.baseball

interface ModePickerDialogListener {
    fun onClose()
    fun onMainAction()
    fun onSecondaryAction()
}
