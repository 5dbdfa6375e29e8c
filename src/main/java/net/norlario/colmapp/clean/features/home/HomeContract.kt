/*
 * Defines the home screen contract. The presenter, typed by a View subtype, reads data and pushes
 * it to the View through its show and setup callbacks. The Router turns navigation requests into
 * started activities. HomePresenter and HomeRouter in this package implement the Presenter and
 * Router sides.
 */
package net.norlario.colmapp.clean.features.home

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

interface HomeContract {

    interface View : IView, LoadingDialogable, MessageShowable {

        fun goToProductDetail(position: Int)

        fun goToBeerHoliday(title: String)

        fun goToWebView(url: String, categoryName: String)

        fun goToStoreList(stores: List<Colmado>, eventSession: EventSession)

        fun performDispatcherAction(url: Uri, actionDispatcher: ActionDispatcher)

        fun switchBackToDeliveryMode()

        fun showLabelMessage(message: String?)

        fun setupEventSession(eventSession: EventSession?)

        fun showPromotions(promotions: List<BannerSlideable>)

        fun setUpSearchBar(products: List<Product>)
    }

    /**
     * The bound V : View lets an implementation call any View method on the attached view without
     * casting.
     */
    interface Presenter <V> : IPresenter<V> where V : View {

        fun loadStoresByLocation(eventSession: EventSession)

        fun getLabelMessage()

        fun setupView()

        fun setUpSearch()

        fun setUpBannerAndPromotions()

        fun updateBannerAndPromotions()

        fun setUpRefreshProduct()

        fun parseDeepLink(deepLink: String)
    }

    /**
     * Router repeats three navigation methods of View, so a View implementation can hand them off
     * to a Router, and it adds the age-confirmation step for a product.
     */
    interface Router {

        fun showAgeConfirmationDialog(product: Product)

        fun goToProductDetail(position: Int)

        fun goToWebView(url: String, categoryName: String)

        fun goToBeerHoliday(title: String)
    }
}
