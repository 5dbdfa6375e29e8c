/*
 * Sets out the roles for the beacon notification screen. The View and the Router both move to a
 * category by id, and the Router forwards to the View. The Presenter turns a link into an
 * ActionDispatcher, or null when none applies.
 */
package net.norlario.colmapp.clean.features.beacon

import android.net.Uri

import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.features.base.LoadingDialogable
import net.norlario.colmapp.clean.features.base.MessageShowable
import net.norlario.colmapp.clean.usecases.actiondispatcher.ActionDispatcher

interface BeaconNotificationContract {

    interface View: IView, LoadingDialogable, MessageShowable {
        fun goToCategory(categoryId: String)
    }

    interface Router{
        fun goToCategory(categoryId: String)
    }


    interface Presenter<V: BeaconNotificationContract.View>: IPresenter<V>{

        fun getDispatcher(uri: Uri): ActionDispatcher?

    }
}
