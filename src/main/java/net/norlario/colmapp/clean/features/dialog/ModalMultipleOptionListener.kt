/*
 * Callback contract for activities that host GenericMultipleOptionModalFragment, which reports
 * option and negative clicks by identifier.
 */
package net.norlario.colmapp.clean.features.dialog

interface ModalMultipleOptionListener {
    fun onActionClicked(actionIdentifier: String)
    fun onNegativeActionClicked()
}
