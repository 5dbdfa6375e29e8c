/*
 * Receives a chosen store; the activity's implementation ignores a null.
 */
package net.norlario.colmapp.clean.features.storelist

import net.norlario.colmapp.model.entities.Colmado

interface StoreListListener {
    fun initLoadByStore(store: Colmado?)
}
