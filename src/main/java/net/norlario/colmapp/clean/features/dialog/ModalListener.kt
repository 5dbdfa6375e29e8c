/*
 * Callback contract through which a hosting activity receives GenericModalFragment's positive and
 * negative button clicks.
 */
package net.norlario.colmapp.clean.features.dialog

interface ModalListener {
    fun onModalPositiveButtonClicked()
    fun onModalNegativeButtonClicked()
}
