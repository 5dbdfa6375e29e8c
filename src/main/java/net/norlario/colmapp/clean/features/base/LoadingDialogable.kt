/*
 * Declares the two calls a view uses to show and hide a loading dialog.
 */
package net.norlario.colmapp.clean.features.base

interface LoadingDialogable {
    fun showLoadingDialog()
    fun hideLoadingDialog()
}
