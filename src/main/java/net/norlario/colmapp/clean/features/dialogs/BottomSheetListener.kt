/*
 * Callbacks a bottom sheet fires when its positive or negative button is tapped.
 */
package net.norlario.colmapp.clean.features.dialogs

interface BottomSheetListener {
    fun onBottomSheetPositiveButtonClicked()
    fun onBottomSheetNegativeButtonClicked()
}
