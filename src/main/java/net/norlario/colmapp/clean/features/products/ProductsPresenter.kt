/*
 * Connects a products screen to product and store data. Product lists are read synchronously from
 * ProductsInteractor and pushed to the view, and some of them are also passed to the interactor as
 * search data. Store lookups run as RxJava Singles observed on the Android main thread, and each
 * subscription goes into one CompositeDisposable that cleanDisposables clears. Every store load
 * shows a loading dialog first and hides it in both the success and error callbacks. All view
 * calls go through the nullable view, so a result that arrives while no view is attached has no
 * effect.
 */
package net.norlario.colmapp.clean.features.products

import android.net.Uri
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.data.models.dialog.DialogMessage
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuBehavior
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuEvent
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.usecases.actiondispatcher.ActionDispatcherFactory
import net.norlario.colmapp.clean.usecases.settings.InitLoadInteractor
import net.norlario.colmapp.clean.usecases.store.StoreInteractor
import net.norlario.colmapp.clean.utils.logging.EventLoggerImpl
import net.norlario.colmapp.core.ColmappApplication
import net.norlario.colmapp.model.entities.Product

class ProductsPresenter constructor(
    private val productsInteractor: ProductsInteractor = ProductsInteractor(),
    private val storeInteractor: StoreInteractor = StoreInteractor()) : BasePresenter<ProductsContract.View>(), ProductsContract.Presenter<ProductsContract.View> {

    private val TAG = ProductsPresenter::class.java.name
    private val disposables = CompositeDisposable()
    private val eventSessionRepository = EventSessionRepository
    private val initLoadInteractor = InitLoadInteractor()
    private val eventLogger = EventLoggerImpl(ColmappApplication.application)

    override fun getProducts(isCheckin: Boolean): List<Product> {
        return productsInteractor.getAll(isCheckin)
    }

    /**
     * Method to load all products
     */
    override fun loadAllProducts(isCheckin: Boolean) {
        // The full list is passed to the interactor as search data before it is shown; getProducts
        // returns a fresh getAll result without changing the search data.
        val products = productsInteractor.getAll(isCheckin)

        //Set all search data
        productsInteractor.setSearchData(products)
        //Render setData
        view?.showProducts(products)
    }

    /**
     * Method to search products by entity key
     */
    override fun searchProductEntityByKey(textToSearch: String, isCheckin: Boolean, includeSuggestions: Boolean) {

        // Key searches update the list and the found/not-found UI but, unlike name searches, write
        // no search log.
        val productsFound = productsInteractor.searchByEntityKey(textToSearch, isCheckin, includeSuggestions)
        view?.showProducts(productsFound)

        //Check if there is data
        val isSearchFound = productsFound.isNotEmpty()
        view?.updateSearchFoundUI(isSearchFound)
    }

    /**
     * Method to search products by entity name
     */
    override fun searchProductsByEntityName(textToSearch: String, isCheckin: Boolean, includeSuggestions: Boolean) {

        // Name searches are the only ones sent to eventLogger, with the query text, whether
        // anything matched and the matched products.
        val productsFound = productsInteractor.searchByEntityName(textToSearch, isCheckin, includeSuggestions)
        view?.showProducts(productsFound)

        //Show search UI information base on the results
        val hasResults = productsFound.isNotEmpty()
        view?.updateSearchFoundUI(hasResults)

        //Save search log
        eventLogger.logSearch(textToSearch, hasResults, productsFound)
    }

    /**
     * A null result skips setSearchData, but an empty list is still registered as search data
     * before the empty-state check.
     */
    override fun loadProductsByCategory(categoryId: Int, isCheckin: Boolean) {
        //get getAll by category
        val productsByCategory = productsInteractor.getByCategory(categoryId, isCheckin)

        //if the category has products then Set search data
        if (productsByCategory != null) {
            productsInteractor.setSearchData(productsByCategory)
        }
        // check if theres is data produc
        if (productsByCategory != null && productsByCategory.isNotEmpty()) {
            view?.showProducts(productsByCategory)
        } else if (categoryId != 0) {
            // When nothing is found for category 0, the view is left as it was; any other id shows
            // the empty state.
            view?.showNoProducts()
        }
    }

    override fun cleanDisposables() {
        // clear disposes the tracked subscriptions but leaves the container usable, so later store
        // loads can still add to it.
        disposables.clear()
    }

    override fun setupBanners(eventSession: EventSession?) {
        // Banners appear only for Channel events, and a null session fails this check. The flag
        // given to getEventBanners is true only when the behavior is Checkin.
        if(eventSession?.event == HomeMenuEvent.Channel) {
            view?.showBannerSlider(productsInteractor.getEventBanners(eventSession.behavior == HomeMenuBehavior.Checkin))
        }
    }

    override fun parseDeepLink(deepLink: String) {

        // A link matching this pattern is a wrapper, and the URI to dispatch is its "link" query
        // parameter. If that parameter is missing, the method returns without dispatching. Any
        // other string is parsed as given.
        val uri : Uri = if (Regex("^(http|https)?://app\\.links\\.example").containsMatchIn(deepLink)) {
            Uri.parse(Uri.parse(deepLink).getQueryParameter("link") ?: return)
        } else {
            Uri.parse(deepLink)
        }

        uri.let {
            // A null dispatcher from fromLink means no view action is performed.
            ActionDispatcherFactory.fromLink(uri)
        }?.let {actionDispatcher ->
            view?.performDispatcherAction(uri, actionDispatcher)
        }

    }

    override fun loadCheckinStores(eventSession: EventSession?) {

        // A null session returns before the loading dialog is shown, so no dialog is left open.
        if(eventSession == null) return

        view?.showLoadingDialog()
        // doOnError reports the exception to Crashlytics before onError shows the mapped message,
        // so a failure is both recorded and displayed.
        val disposable = storeInteractor.getStoresByEventWithLocation(eventSession)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { e ->
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            .subscribeWith(object : DisposableSingleObserver<StoreInteractor.Output>() {
                override fun onSuccess(output: StoreInteractor.Output) {
                    view?.hideLoadingDialog()
                    // A successful output opens the store list even when it has no stores; a
                    // failed one shows the output's message.
                    if (output.isSuccessful) {
                        view?.goToStoreList(output.stores, eventSession)
                    } else {
                        view?.showDialogMessage(DialogMessage(output.message))
                    }
                }

                override fun onError(e: Throwable) {
                    view?.hideLoadingDialog()
                    val errorDialogMessage = storeInteractor.getErrorMessageFromException(e)
                    view?.showDialogMessage(errorDialogMessage)
                }
            })

        // Registering the subscription lets cleanDisposables cancel a pending load, and then
        // neither callback runs.
        disposables.add(disposable)
    }

    /**
     * Loads the event stores and, when an open and available store is found,
     * fetches its initial load and switches the session to check-in
     */
    override fun loadChannelStores(eventSession: EventSession) {
        view?.showLoadingDialog()
        // A successful output with stores is narrowed to one store and its initial load is
        // fetched. The result's success flag and message, plus the chosen store, are written onto
        // the same output object, which is passed downstream.
        val disposable = storeInteractor.getStoresByEventWithLocation(eventSession)
            .flatMap{ output ->
                if(output.isSuccessful && (output.stores.isNotEmpty())) {
                    // Both flags must be exactly true, so null counts as no match. For example,
                    // among [closed, open but unavailable, open and available] the third store is
                    // chosen.
                    val store = output.stores.firstOrNull {
                        (it.is_store_open == true) && (it.isAvailability_status == true)
                    }
                    // A missing store id or event name is sent to fetchInitLoadByStore as an empty
                    // string.
                    store?.let { colmado ->
                        return@flatMap initLoadInteractor.fetchInitLoadByStore(colmado.id ?: "", eventSession.eventName ?: "")
                            .map {
                                output.isSuccessful = it.isSuccess
                                output.message = it.message
                                output.selectedStore = colmado
                                output
                            }
                    }?: run {
                        // When no open, available store exists, the output is marked unsuccessful,
                        // and it reaches the observer through the Single.just below.
                        output.isSuccessful = false
                        Single.just(output)
                    }
                }
                // Reached for a failed output, an output with no stores, or one with no matching
                // store; in the last case isSuccessful is already false.
                Single.just(output)
            }
            .map {
                // Do update the session
                if(it.isSuccessful && it.stores.isNotEmpty()) {
                    // The session switches to Checkin and is saved to the repository only after a
                    // successful initial load with stores. This runs before observeOn, so it is
                    // not necessarily on the main thread.
                    eventSession.behavior = HomeMenuBehavior.Checkin
                    eventSessionRepository.eventSession = eventSession
                }
                it
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { e ->
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            .subscribeWith(createStoreListObserver(false, eventSession))

        // Registered like the check-in load, so cleanDisposables also cancels this chain,
        // including the initial-load fetch.
        disposables.add(disposable)

    }

    /**
     * Creates a new store list observer for retrieve stores
     */
    private fun createStoreListObserver(isBaseball: Boolean,
                                        eventSession: EventSession) : DisposableSingleObserver<StoreInteractor.Output> {

        // Success with stores opens the store list, success with none shows the no-stores message,
        // and a failed output shows its own message. Errors are turned into a dialog message by
        // storeInteractor.
        return object : DisposableSingleObserver<StoreInteractor.Output>() {

            override fun onSuccess(output: StoreInteractor.Output) {

                view?.hideLoadingDialog()

                if (output.isSuccessful) {

                    if (output.stores.isNotEmpty()) {

                        view?.goToStoreList(output.stores, eventSession)

                    } else {

                        view?.showNoStoresMessage()
                    }
                } else {

                    view?.showDialogMessage(DialogMessage(output.message))
                }
            }

            override fun onError(e: Throwable) {

                view?.hideLoadingDialog()
                val errorDialogMessage = storeInteractor.getErrorMessageFromException(e)
                view?.showDialogMessage(errorDialogMessage)
            }
        }
    }
}
