/*
 * Sets out the store list's three parts: the view it renders into, the presenter that loads
 * stores, and the router. The router supplies navigation, mode flags, the event session and the
 * initial store list that the activity reads in onCreate. The activity implements View and builds
 * a presenter and a router against these interfaces.
 */
package net.norlario.colmapp.clean.features.storelist

import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.features.base.LoadingDialogable
import net.norlario.colmapp.clean.features.base.MessageShowable
import net.norlario.colmapp.model.entities.Colmado

interface StoreListContract {

    interface View : IView, LoadingDialogable, MessageShowable {
        fun goToHome(store:Colmado, eventSession: EventSession)
        fun showStoreList(stores: List<Colmado>, eventSession: EventSession)
        fun goToEventHome(eventSession: EventSession)
        fun showNoStoresMessage()
        fun goToBaseballSeats(store: Colmado)
        fun goToBaseballHome()
    }

    /**
     * Two load paths: one for a single chosen store under a session, one for reloading stores
     * around the session's location.
     */
    interface Presenter<V : StoreListContract.View> : IPresenter<V> {
        fun initLoadByStore(store: Colmado, eventSession: EventSession)
        /**
         * isBaseball defaults to false; the activity passes true when the event is Play.
         */
        fun loadByStoresByLocation(eventSession: EventSession,  isBaseball:Boolean = false)
    }

    interface Router {
        fun goToHome(store:Colmado, eventSession: EventSession)
        fun goToEventHome(eventSession: EventSession)
        fun goToAddressConfirmation()
        fun goToBaseballHome()
        fun goToBaseballSeats(store: Colmado)
        val isCheckin: Boolean
        val isBaseball: Boolean
        val isCarnival: Boolean
        val modeOption: String
        fun getEventSession(): EventSession?
        val stores: List<Colmado>
    }

}
