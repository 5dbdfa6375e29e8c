/*
 * Defines the profile screen's view and presenter pair. The view inherits IView and
 * LoadingDialogable and adds a titled message display. The presenter is tied to a view type
 * through IPresenter and takes customer fields to save or update. Only activity and profileDate
 * are nullable; every other field is a non-null String.
 */
package net.norlario.colmapp.clean.features.profile

import android.app.Activity

import java.util.Date

import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.features.base.LoadingDialogable

/**
 * Contrato del perfil.
 */
interface ProfileContract {
    /**
     * Vista del perfil.
     */
    interface View: IView, LoadingDialogable {
        /**
         * ProfilePresenter calls this for both success and failure outcomes, each time after
         * hiding the loading dialog.
         */
        fun showMessage(title: String, message: String)
    }

    /**
     * Presentador del perfil.
     */
    interface Presenter<V: ProfileContract.View>: IPresenter<V> {
        fun saveCustomer(
            activity: Activity?,
            name: String,
            lastName: String,
            email: String,
            phone: String,
            profileDate: Date?,
            showDialog: Boolean,
            socialId: String,
        )

        /**
         * Actualiza la información del perfil del cliente.
         */
        fun updateCustomer(
            name: String,
            lastName: String,
            email: String,
            socialId: String,
            phone: String,
            profileDate: Date?,
            identificationType: String,
            gender: String
        )
    }
}
