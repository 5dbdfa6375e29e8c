/*
 * Declares the MVP contract for the products screen: a Presenter generic over its View, the View
 * it drives, and a Router for navigation. Presenter methods take an isCheckin flag that defaults
 * to false, so callers get the check-in product set only by passing true. The View combines IView
 * with loading-dialog and message capabilities, and the store list can be opened through either
 * the View or the Router with the same signature.
 */
package net.norlario.colmapp.clean.features.products

import android.net.Uri
import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.data.models.banner.BannerSlideable
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.features.base.LoadingDialogable
import net.norlario.colmapp.clean.features.base.MessageShowable
import net.norlario.colmapp.clean.usecases.actiondispatcher.ActionDispatcher
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.Product

interface ProductsContract {
    //MVP view interact with presenter
    interface Presenter<V: View>: IPresenter<V> {
        fun loadAllProducts(isCheckin: Boolean = false)
        /**
         * Unlike the load and search methods, which return nothing, this one hands the product
         * list back directly.
         */
        fun getProducts(isCheckin: Boolean = false): List<Product>
        fun loadProductsByCategory(categoryId: Int, isCheckin: Boolean = false)
        fun searchProductsByEntityName(textToSearch: String, isCheckin: Boolean = false, includeSuggestions: Boolean = false)
        fun searchProductEntityByKey(textToSearch: String, isCheckin: Boolean = false, includeSuggestions: Boolean = false)
        fun setupBanners(eventSession: EventSession?)
        /**
         * Takes a non-null session, whereas setupBanners and loadCheckinStores accept null.
         */
        fun loadChannelStores(eventSession: EventSession)
        fun loadCheckinStores(eventSession: EventSession?)
        fun parseDeepLink(deepLink: String)
    }
    //MVP view contract
    interface View: IView, LoadingDialogable, MessageShowable {
        fun showProducts(products: List<Product>)
        fun performDispatcherAction(linkUri: Uri, dispatcher: ActionDispatcher)
        fun updateSearchFoundUI(foundProducts:Boolean)
        fun showNoProducts()
        fun showBannerSlider(banners: List<BannerSlideable>)
        fun goToStoreList(stores: List<Colmado>, eventSession: EventSession?)
        fun showNoStoresMessage()
    }
    interface Router {
        fun getEventSession(): EventSession?
        fun goToBeerHoliday(title: String)
        /**
         * Selects a product by its list position rather than by a Product object.
         */
        fun goToProductDetail(position: Int)
        fun goToWebView(url: String, categoryName: String)
        fun showAgeConfirmationDialog(product: Product)
        fun goToSuggestProducts()
        fun goToStoreList(stores: List<Colmado>, eventSession: EventSession?)
    }
}
