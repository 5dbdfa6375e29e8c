/*
 * Does category navigation by calling back into the View it was built with.
 */
package net.norlario.colmapp.clean.features.beacon

class BeaconNotificationRouter(val activity: BeaconNotificationContract.View) : BeaconNotificationContract.Router {

    override fun goToCategory(categoryId: String) {
        activity.goToCategory(categoryId)
    }
}
