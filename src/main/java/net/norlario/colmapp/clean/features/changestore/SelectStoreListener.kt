/*
 * Callback that reports which store the user picked from the list.
 */
package net.norlario.colmapp.clean.features.changestore

import net.norlario.colmapp.model.entities.Colmado

interface SelectStoreListener {
    fun onStoreSelected(store: Colmado)
}
