/*
 * Defines the model-view-presenter contract for the pre-home feature. The presenter loads stores,
 * delivery, baseball or event data for an EventSession and then calls View methods to show lists
 * or move on. Router lists the screens that navigation can reach. View also extends
 * PreHomeOptionListener, so the object that shows the results also receives tile taps from the
 * event list.
 */
package net.norlario.colmapp.clean.features.prehome

import io.reactivex.Single

import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.features.base.LoadingDialogable
import net.norlario.colmapp.clean.features.base.MessageShowable
import net.norlario.colmapp.clean.usecases.settings.InitLoadInteractor
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.HomeMenu

interface PreHomeContract {

    /**
     * Several goTo methods take a nullable store, while the matching Router methods take a
     * non-null store, so null has to be handled before routing.
     */
    interface View : IView, LoadingDialogable, MessageShowable, PreHomeOptionListener {
        fun showStoreList(stores: List<Colmado>, eventSession: EventSession)
        fun showBaseballStoreList(stores: List<Colmado>, eventSession: EventSession)
        fun goToDeliveryHome(eventSession: EventSession)
        fun goToEventHome(eventSession: EventSession)
        fun goToCheckIn(eventSession: EventSession)
        fun goToBaseballHome()
        fun goToBaseball(eventSession: EventSession)
        fun goToAddAddress()
        fun goToAddressList()
        fun showNoStoresMessage()
        fun goToWalkthrough()
        fun goToHome(store: Colmado?)
        fun goToBaseballSeats(store: Colmado?)
        fun showUpdateApp()
        fun goToBeerHoliday(homeMenuOption: HomeMenu)
        fun loadBeerHoliday(homeMenuOption: HomeMenu)
        fun goToEvent(url: String?, name: String?)
        fun ask(eventSession: EventSession)
    }

    /**
     * goToCheckIn and goToBaseball also take the loaded store list along with the session, which
     * their View counterparts do not.
     */
    interface Router {
        fun goToHome(store: Colmado)
        fun goToHome()
        fun goToDelivery(eventSession: EventSession)
        fun goToEventHome(eventSession: EventSession)
        fun goToCheckIn(stores: List<Colmado>, eventSession: EventSession)
        fun goToBaseballHome()
        fun goToBaseball(stores: List<Colmado>, eventSession: EventSession)
        fun goToBaseballSeats(store: Colmado)
        fun goToCreateAddress()
        fun goToAddressList()
        fun goToWalkthrough()
        fun goToUpdateAppDialog()
        fun goToBeerHoliday(homeMenuOption: HomeMenu)
        fun goToEvent(url: String?, name: String?)
        fun goToBottomNavigationTarget(targetPlace:String)
    }

    interface Presenter <V : View> : IPresenter<V> {
        fun loadStoresByLocation(eventSession: EventSession)
        fun loadDelivery(eventSession: EventSession)
        fun loadChannelStores(eventSession: EventSession)
        fun loadChannelDelivery(eventSession: EventSession)
        fun loadBaseballStores(eventSession: EventSession)
        /**
         * Takes a mode string instead of an EventSession, unlike the other load methods.
         */
        fun loadBaseballSeats(modeOption: String)
        fun showUpdateAppScreen()
        fun goToEventGuessUser(homeMenu: HomeMenu, lat : String, lgt : String)
        fun goToEvent(homeMenu: HomeMenu)
        fun loadBeerHoliday(homeMenuOption: HomeMenu)
        /**
         * Returns a deferred Single rather than updating the View, so the caller must subscribe to
         * get the init-load output for a guest at the given coordinates.
         */
        fun loadGuestUserProducts(event: String, lat: String, lng: String): Single<InitLoadInteractor.Output>

    }
}
