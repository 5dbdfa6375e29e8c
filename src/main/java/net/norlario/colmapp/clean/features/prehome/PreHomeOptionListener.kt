/*
 * Callback through which pre-home rows hand the chosen HomeMenu onward.
 */
package net.norlario.colmapp.clean.features.prehome

import net.norlario.colmapp.model.entities.HomeMenu

interface PreHomeOptionListener {
    fun goToPreHomeEvent(homeMenu: HomeMenu)
}
