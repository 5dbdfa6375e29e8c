/*
 * Presenter for the beacon screen. It keeps no state beyond one interactor and hands dispatcher
 * lookups straight to it.
 */
package net.norlario.colmapp.clean.features.beacon

import android.net.Uri

import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.usecases.actiondispatcher.ActionDispatcher

class BeaconNotificationPresenter : BasePresenter<BeaconNotificationContract.View>(), BeaconNotificationContract.Presenter<BeaconNotificationContract.View> {

    /**
     * Built along with the presenter, so each presenter has its own interactor.
     */
    private val interactor = BeaconNotificationInteractor()

    override fun cleanDisposables() {
        TODO("not implemented")
    }

    override fun getDispatcher(url: Uri): ActionDispatcher? = interactor.getDispatcher(url)

}
