/*
 * Passes a link Uri to ActionDispatcherFactory.fromLink and returns its dispatcher, which may be
 * null, for the presenter to use.
 */
package net.norlario.colmapp.clean.features.beacon

import android.net.Uri

import net.norlario.colmapp.clean.base.BaseInteractor
import net.norlario.colmapp.clean.usecases.actiondispatcher.ActionDispatcher
import net.norlario.colmapp.clean.usecases.actiondispatcher.ActionDispatcherFactory

class BeaconNotificationInteractor: BaseInteractor() {

    fun getDispatcher(uri: Uri): ActionDispatcher? = ActionDispatcherFactory.fromLink(uri)
}
