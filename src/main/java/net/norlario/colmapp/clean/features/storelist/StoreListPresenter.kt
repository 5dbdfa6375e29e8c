/*
 * Turns a chosen store into the right home screen and loads the stores for the store-list screen.
 * Both flows show a loading dialog, run an Rx Single, record errors to Crashlytics, switch to the
 * main thread and hide the dialog before reporting to the view. Successful results are written
 * into the shared EventSessionRepository session. Every subscription goes into one
 * CompositeDisposable, so cleanDisposables cancels pending requests and stops them reaching the
 * view.
 */
package net.norlario.colmapp.clean.features.storelist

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
import net.norlario.colmapp.clean.data.source.repositories.AddressRepository
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.features.products.ProductsInteractor
import net.norlario.colmapp.clean.usecases.address.AddressInteractor
import net.norlario.colmapp.clean.usecases.settings.InitLoadInteractor
import net.norlario.colmapp.clean.usecases.store.StoreInteractor
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.utils.category.CategoryUtility

class StoreListPresenter : BasePresenter<StoreListContract.View>(),
    StoreListContract.Presenter<StoreListContract.View> {
    private val initLoadInteractor = InitLoadInteractor()
    private val storeListInteractor = StoreListInteractor()
    private val storeInteractor = StoreInteractor()
    private val eventSessionRepository = EventSessionRepository
    private val productsInteractor = ProductsInteractor()
    /**
     * Clearing disposes the held subscriptions but leaves the container usable for later requests.
     */
    private val disposables = CompositeDisposable()
    private val addressInteractor = AddressInteractor(AddressRepository)

    override fun cleanDisposables() {
        disposables.clear()
    }

    /**
     * Checks that the store can be opened for the session, then navigates: Channel sessions go to
     * the event home, Event sessions to the baseball home, and any other session is routed by the
     * store's own flags.
     */
    override fun initLoadByStore(store: Colmado, eventSession: EventSession) {
        view?.showLoadingDialog()
        val observer = initLoadInteractor.
        fetchInitLoadByStore(store.id ?: "", eventSession.eventName ?: "")
            .flatMap { output ->
                if (eventSession.event == HomeMenuEvent.Channel) {
                    // For Channel sessions the event banners are also fetched; their result is
                    // dropped and the init-load output passed on, but a banner failure fails the
                    // whole chain and reaches onError.
                    productsInteractor.fetchEventBanners(eventSession.eventName ?: "")
                        .flatMap { Single.just(output) }
                } else {
                    Single.just(output)
                }
            }
            .doOnError {
                // Recording is only a side effect; the error still flows on to onError below.
                FirebaseCrashlytics.getInstance().recordException(it)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object :
                DisposableSingleObserver<InitLoadInteractor.Output>() {
                override fun onSuccess(output: InitLoadInteractor.Output) {
                    view?.hideLoadingDialog()
                    // On failure nothing is saved and the server's message is shown.
                    if (output.isSuccess) {
                        eventSession.store = store
                        // The store is attached before the session is saved, so the saved session
                        // carries the store that was just loaded.
                        eventSessionRepository.eventSession = eventSession
                        when {
                            eventSession.event == HomeMenuEvent.Channel -> {
                                // The cart is cleared on every path into an event or baseball
                                // home, but not when going to the regular home.
                                storeListInteractor.cleanShoppingCart()
                                view?.goToEventHome(eventSession)
                            }
                            eventSession.event == HomeMenuEvent.Event -> {
                                storeListInteractor.cleanShoppingCart()
                                view?.goToBaseballHome()
                            }
                            else -> {
                                // Comparing with true treats a null flag as false, so a store with
                                // no is_estadio value goes to the regular home.
                                val isBaseball = store.is_estadio == true
                                val isCheckin= store.is_checkin == true

                                if (isBaseball) {
                                    storeListInteractor.cleanShoppingCart()
                                    CategoryUtility.setCategories(arrayListOf())

                                    if (isCheckin) {
                                        view?.goToBaseballHome()
                                    } else {
                                        view?.goToBaseballSeats(store)
                                    }
                                } else {
                                    // These fields change after the session was already saved
                                    // above, and the changed session is what goToHome receives.
                                    eventSession.behavior = HomeMenuBehavior.Checkin
                                    eventSession.event = HomeMenuEvent.Checkin

                                    view?.goToHome(store, eventSession)
                                }
                            }
                        }
                    } else {
                        view?.showDialogMessage(DialogMessage(output.message))
                    }
                }

                override fun onError(e: Throwable) {
                    view?.hideLoadingDialog()

                    view?.showDialogMessage(initLoadInteractor
                        .getErrorMessageFromException(e))
                }
            })

        disposables.add(observer)
    }

    /**
     * isBaseball picks the source: baseball asks for stores without a location, other modes search
     * around the user's default address.
     */
    override fun loadByStoresByLocation(eventSession: EventSession, isBaseball : Boolean) {
        view?.showLoadingDialog()

        val getStores = if(isBaseball) {
            storeInteractor.getStoresByLocation(isBaseball)// baseball does not send location
        } else {
            // defer runs the address lookup only when the Single is subscribed, once per
            // subscriber.
            Single.defer {
                // At least one address must be flagged default; first() throws otherwise, and it
                // runs inside the Rx chain, so onError receives it.
                val default = addressInteractor.getAddresses().first { it.isDefaultAddress == true }
                storeInteractor.getStoresByEventWithLocation(
                    eventSession,
                    default.latitude,
                    default.longitude
                )
            }
        }

        val disposable = getStores
            .map {
                if (it.isSuccessful) {
                    eventSession.behavior = HomeMenuBehavior.Checkin
                    eventSessionRepository.eventSession = eventSession
                }
                it
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                FirebaseCrashlytics.getInstance().recordException(it)
            }
            .subscribeWith(createStoreListObserver(isBaseball, eventSession))

        disposables.add(disposable)
    }

    /**
     * Shared result handler: a successful reply lists its stores, or shows the no-stores message
     * when the list is empty; an unsuccessful one shows its message; an error is turned into a
     * dialog by the store interactor.
     */
    private fun createStoreListObserver(
        isBaseball: Boolean,
        eventSession: EventSession
    ): DisposableSingleObserver<StoreInteractor.Output> =
        object : DisposableSingleObserver<StoreInteractor.Output>() {
            override fun onSuccess(output: StoreInteractor.Output) {
                view?.hideLoadingDialog()

                if (output.isSuccessful) {
                    if (output.stores.isNotEmpty()) {

                        view?.showStoreList(output.stores, eventSession)
                    } else {
                        view?.showNoStoresMessage()
                    }
                } else {
                    view?.showDialogMessage(DialogMessage(output.message))
                }
            }

            override fun onError(e: Throwable) {
                view?.hideLoadingDialog()

                view?.showDialogMessage(storeInteractor.getErrorMessageFromException(e))
            }
        }

}
