/*
 * Declares the navigation actions the update prompt screen needs.
 */
package net.norlario.colmapp.clean.features.updateapp

interface UpdateAppContract {

    interface Router {
        fun goToPlayStore()
        fun goBack()
    }
}
