/*
 * Declares the view, presenter and router roles for the main screen. The presenter loads data and
 * settings and pushes results to a view that can also show messages and a loading dialog.
 */
package net.norlario.colmapp.clean.features.main

import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.features.base.LoadingDialogable
import net.norlario.colmapp.clean.features.base.MessageShowable
import net.norlario.colmapp.model.entities.Colmado

interface MainContract {
    interface View: IView, MessageShowable, LoadingDialogable {
        fun showNotificationCount(count: Int)
        fun setupEventSession(eventSession: EventSession?)
        fun restartView()
        fun showUpdateLastestVersion(version: String)
        fun showAddressConfirmationDialog()
    }

    interface Presenter<V: View>: IPresenter<V> {
        /**
         * A lone String argument resolves to the event overload below, so a mode option without a
         * store must be passed by name.
         */
        fun performInitLoad(store: Colmado? = null, modeOption: String? = null)
        fun performInitLoad(event: String)
        fun setupView()
        fun fetchNotificationCount()
        fun fetchRedisUpdateTime()
        fun getLastestVersion()
        fun isCategoriesShownVariation(): Boolean
        fun showAddressConfirmation()
        fun disableAddressConfirmationSetting()
    }

    interface Router
}
