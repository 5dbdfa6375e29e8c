/*
 * Presenter for the main screen that relays Rx results from the interactors and repository state
 * to the attached view. Each subscription goes into one shared CompositeDisposable, which
 * cleanDisposables clears. Both init loads follow the same path: show a loading dialog, fetch,
 * hide the dialog, then on success reprice the shopping cart against the freshly loaded catalogue
 * before asking the view to restart. Crashes are reported through Crashlytics in doOnError before
 * the observer's onError runs.
 */
package net.norlario.colmapp.clean.features.main

import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.observers.DisposableSingleObserver
import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.data.source.repositories.ProductsRepository
import net.norlario.colmapp.clean.data.source.repositories.SettingsRepository
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository
import net.norlario.colmapp.clean.usecases.firebase.FirebaseInteractor
import net.norlario.colmapp.clean.usecases.product.ChangePriceUtils
import net.norlario.colmapp.clean.usecases.settings.InitLoadInteractor
import net.norlario.colmapp.core.ColmappActivity
import net.norlario.colmapp.core.ColmappApplication
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.utils.coupon.CouponUtility
import net.norlario.colmapp.utils.store.StoreState
import net.norlario.colmapp.utils.user.UserUtility

class MainPresenter : BasePresenter<MainContract.View>(), MainContract.Presenter<MainContract.View> {

    private val settingsRepository = SettingsRepository
    private val eventSessionRepository = EventSessionRepository

    private val mainInteractor = MainInteractor()
    private val firebaseInteractor = FirebaseInteractor()
    private val initLoadInteractor = InitLoadInteractor()
    /**
     * Holds every subscription this presenter starts; clear() disposes them but leaves the
     * container usable, so later fetches can still add to it.
     */
    private val disposables = CompositeDisposable()

    override fun getLastestVersion() {
        // There is no observeOn here, so onNext and the view call run on whatever thread the
        // source emits on, unlike the other fetches in this class.
        val disposable = firebaseInteractor.getLastestVersionMessage()
        disposables.add(disposable.subscribeWith(object : DisposableObserver<Long>() {
            override fun onNext(version: Long) {
                view?.showUpdateLastestVersion(version.toString())
            }

            override fun onError(e: Throwable) {
            }

            override fun onComplete() {
            }
        }))
    }

    override fun cleanDisposables() {
        // clear() rather than dispose() keeps the presenter reusable after the view detaches and
        // reattaches.
        disposables.clear()
    }

    override fun showAddressConfirmation() {
        // Once disableAddressConfirmationSetting has set the flag to false, this becomes a no-op
        // on later calls.
        if (settingsRepository.shouldShowAddressConfirmation) {
            view?.showAddressConfirmationDialog()
        }
    }

    override fun disableAddressConfirmationSetting() {
        settingsRepository.shouldShowAddressConfirmation = false
    }

    override fun fetchNotificationCount() {
        // The result arrives on the main thread because of observeOn, so the view and coupon
        // quantity holder are touched there.
        val disposable = mainInteractor.loadNotificationCount()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { FirebaseCrashlytics.getInstance().recordException(it) }
                .subscribeWith(object : DisposableSingleObserver<MainInteractor.Output>() {
                    override fun onSuccess(@io.reactivex.annotations.NonNull output: MainInteractor.Output) {
                        view?.showNotificationCount(output.notificationCount)
                        // The coupon quantity is refreshed from the current coupon list size only
                        // after a successful notification count load.
                        val couponQty = CouponUtility.getCouponQty()
                        couponQty.value = CouponUtility.getCouponLists().size
                    }

                    override fun onError(@io.reactivex.annotations.NonNull e: Throwable) {
                    }
                })

        disposables.add(disposable)
    }

    override fun performInitLoad(store: Colmado?, modeOption: String?) {
        view?.showLoadingDialog()

        // The store-scoped load is used only when both store and modeOption are non-null; if
        // either is null, the general load is used instead.
        val single = if (store != null && modeOption != null) {
            initLoadInteractor.fetchInitLoadByStore(store.id ?: "", modeOption)
        } else {
            initLoadInteractor.fetchInitLoad()
        }

        val disposable = single
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { FirebaseCrashlytics.getInstance().recordException(it) }
                .subscribeWith(object : DisposableSingleObserver<InitLoadInteractor.Output>() {
                    override fun onSuccess(t: InitLoadInteractor.Output) {
                        view?.hideLoadingDialog()

                        // The cart is repriced before restartView so the rebuilt view reads the
                        // updated cart.
                        updateProducts()

                        view?.restartView()
                    }

                    override fun onError(e: Throwable) {
                        // On failure only the dialog is hidden; the cart and view are left as they
                        // were.
                        view?.hideLoadingDialog()
                    }
                })
        disposables.add(disposable)
    }

    /**
     * This event-keyed variant shares the success and failure handling of the overload above.
     */
    override fun performInitLoad(event: String) {
        view?.showLoadingDialog()

        val disposable = initLoadInteractor.fetchInitLoad(event)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { FirebaseCrashlytics.getInstance().recordException(it) }
                .subscribeWith(object : DisposableSingleObserver<InitLoadInteractor.Output>() {
                    override fun onSuccess(t: InitLoadInteractor.Output) {
                        view?.hideLoadingDialog()

                        updateProducts()

                        view?.restartView()
                    }

                    override fun onError(e: Throwable) {
                        view?.hideLoadingDialog()
                    }
                })
        disposables.add(disposable)
    }

    override fun fetchRedisUpdateTime() {
        // Nothing is subscribed or stored in disposables here, so this call is not cancelled by
        // cleanDisposables.
        initLoadInteractor.performFetchLastRedisUpdate()
    }

    /**
     * Picks the catalogue that matches the store state: any state other than ALL_STORES uses
     * productsCheckin, while ALL_STORES uses products. It passes a mutable copy of the cart,
     * together with that catalogue and the flag, to setPriceAsChanged, then writes that copy back
     * with replaceProducts.
     */
    private fun updateProducts() {
        val storeState = ColmappActivity.getStoreState()
        val flagShowsInventory = storeState.storeStateEnum != StoreState.StoreStateEnum.ALL_STORES
        val shoppingCartProducts = ShoppingCartRepository.getAllProducts().toMutableList()
        val newProducts = if (flagShowsInventory) {
            ProductsRepository.productsCheckin
        } else {
            ProductsRepository.products
        }
        ChangePriceUtils.setPriceAsChanged(shoppingCartProducts, newProducts, flagShowsInventory)
        ShoppingCartRepository.replaceProducts(shoppingCartProducts)
    }

    override fun setupView() {
        // The event session is passed even when it is null, so the view must handle that case.
        view?.setupEventSession(eventSessionRepository.eventSession)
    }

    override fun isCategoriesShownVariation(): Boolean {
        // The attributes are built before the checks but are only used in the feature query for
        // non-guest users.
        val attributes = HashMap<String, String>()

        attributes["system_os"] = "android"
        val channelId = eventSessionRepository.eventSession?.channelBehavior?.channelId ?: ""
        attributes["channel_id"] = channelId

        // If the experiment client is not valid, or the user is a guest, categories default to
        // shown (true). Otherwise the result is the "categories_in_channels" flag evaluated for
        // the customer's entity_id.
        if (!ColmappApplication.optimizelyClient.isValid) {
            return true
        }
        if (!UserUtility.isGuestUser()) {
            return ColmappApplication.optimizelyClient.isFeatureEnabled("categories_in_channels", UserUtility.getCustomer().entity_id, attributes)
        }

        return true
    }
}
