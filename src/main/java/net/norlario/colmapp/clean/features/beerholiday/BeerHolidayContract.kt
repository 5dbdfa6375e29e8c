/*
 * Sets out the roles for the beer holiday screen. The View shows nearby stores as map markers and
 * address details, along with a location pin, store detail and a loading marker. It also opens a
 * store's products and reacts to the survey being sent or reset. The Presenter loads stores for
 * the current location or given coordinates, tracks the selected store, refreshes location, clears
 * the cart and sends survey answers with a comment.
 */
package net.norlario.colmapp.clean.features.beerholiday

import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.features.base.LoadingDialogable
import net.norlario.colmapp.clean.features.base.MessageShowable
import net.norlario.colmapp.model.entities.BeerHolidayQuestion
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.Product

interface BeerHolidayContract {

    interface View : IView, LoadingDialogable, MessageShowable {

        fun addMapMarkers(stores: List<Colmado>)

        fun showLocationPin()

        fun updateAddressInformation(stores: List<Colmado>)

        fun showStoreDetail(store: Colmado)

        fun showStores()

        fun showLoadingMarker()

        fun hideLoadingMarker()

        fun goToStoreProducts(store: Colmado, products: List<Product>)

        fun onSendSurveyComplete()

        fun resetSurvey()

        fun goBack()
    }

    interface Router {
        /**
         * Its String and the MutableList from getMustAddProducts match the modeOption and
         * mustAddProducts parameters of the presenter's goToStoreProducts.
         */
        fun getModeOption(): String 
        fun getMustAddProducts(): MutableList<String>
        fun goToStoreProducts(store: Colmado, products: List<Product>)

        fun goBack()
    }

    interface Presenter<V : View> : IPresenter<V> {

        fun loadStores()

        fun loadStores(latitude: Double, longitude:Double)

        fun loadStoresOnIdleMap(latitude: Double, longitude:Double)

        /**
         * The parameter is nullable, so passing null clears the selection.
         */
        fun setSelectedStore(store: Colmado?)

        fun getSelectedStore(): Colmado?

        fun goToStoreProducts(store: Colmado, modeOption: String, mustAddProducts:MutableList<String>)

        fun refreshLocation()

        fun cleanShoppingCart()

        fun sendSurvey(answers: List<BeerHolidayQuestion>, comment: String)
    }
}
