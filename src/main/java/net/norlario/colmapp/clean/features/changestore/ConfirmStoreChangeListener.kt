/*
 * Callbacks the store-change modal fires on confirm or cancel.
 */
package net.norlario.colmapp.clean.features.changestore

interface ConfirmStoreChangeListener {
    fun onConfirm(storeId: String)
    fun onCancel()
}
