/*
 * Turns a tapped pre-home menu entry into an EventSession and sends the view to the matching flow,
 * loading server data first where that flow needs it. The goToEvent and goToEventGuessUser entry
 * points build the session, store it in EventSessionRepository and dispatch on its event and
 * behavior. The loaders they reach chain init-load, banner and store requests with RxJava. Each
 * loader shows the loading dialog, switches to the main thread before its observer runs and
 * records stream errors to Crashlytics; its observer hides the dialog, then navigates or shows a
 * DialogMessage. Successful loads often rewrite the session's behavior and store it again, so the
 * repository's session is the state later screens read. Every subscription goes into one
 * CompositeDisposable, which cleanDisposables releases.
 */
package net.norlario.colmapp.clean.features.prehome

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.data.models.dialog.DialogMessage
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuBehavior
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuEvent
import net.norlario.colmapp.clean.data.source.repositories.AddressRepository
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.data.source.repositories.StoreRepository
import net.norlario.colmapp.clean.features.products.ProductsInteractor
import net.norlario.colmapp.clean.features.storelist.StoreListInteractor
import net.norlario.colmapp.clean.services.BroadcastSender
import net.norlario.colmapp.clean.services.BroadcastSenderImpl
import net.norlario.colmapp.clean.usecases.address.AddressInteractor
import net.norlario.colmapp.clean.usecases.confirmlocation.LocationConfirmInteractor
import net.norlario.colmapp.clean.usecases.settings.InitLoadInteractor
import net.norlario.colmapp.clean.usecases.settings.SettingsInteractor
import net.norlario.colmapp.clean.usecases.store.StoreInteractor
import net.norlario.colmapp.model.entities.HomeMenu
import net.norlario.colmapp.utils.ColmappPreferences

/**
 * Every view call goes through getView() with a safe call, so while no view is attached,
 * navigation and dialogs from late callbacks do nothing.
 */
class PreHomePresenter : BasePresenter<PreHomeContract.View>(), PreHomeContract.Presenter<PreHomeContract.View> {

    internal val storeInteractor = StoreInteractor()
    private val settingsInteractor = SettingsInteractor()
    /**
     * Built on the AddressRepository object; its getAddresses list decides whether store searches
     * run and whether the user is sent to add an address.
     */
    internal val addressInteractor = AddressInteractor(AddressRepository)
    /**
     * Refers to the EventSessionRepository object rather than a new instance; its eventSession
     * property is the session state that the flows below write, and that goToEvent clears on
     * failure.
     */
    internal val eventSessionRepository = EventSessionRepository
    /**
     * Used only by goToEvent's Delivery branch, which broadcasts the pre-home click before loading
     * delivery data.
     */
    private val broadcastSender: BroadcastSender = BroadcastSenderImpl()

    internal val initLoadInteractor = InitLoadInteractor()
    private val storeListInteractor = StoreListInteractor()
    private val productsInteractor = ProductsInteractor()

    /**
     * Collects every subscription the loaders make; see cleanDisposables for when it stops
     * accepting more.
     */
    private val disposables = CompositeDisposable()
    private var interactor = LocationConfirmInteractor()

    /**
     * Disposing the composite cancels every pending load, so no observer reaches the view
     * afterwards; RxJava's CompositeDisposable also disposes anything added after this, so a load
     * started later is cancelled at once.
     */
    override fun cleanDisposables() {
        disposables.dispose()
    }

    /**
     * Returns the guest init-load stream without subscribing: it is set to run on the io scheduler
     * and deliver on the main thread, and the caller owns the subscription, which is not added to
     * disposables.
     */
    override fun loadGuestUserProducts(
        event: String,
        lat: String,
        lng: String
    ): Single<InitLoadInteractor.Output> {
        return initLoadInteractor.initLoadGuessUser(event, lat, lng)
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())

    }

    /**
     * The baseball variant applies only when the session's event is Play; any other event,
     * including a null one, loads the normal store list through the same path.
     */
    override fun loadBaseballStores(eventSession: EventSession) {
        val isPlayEvent = eventSession.event == HomeMenuEvent.Play
        loadByStoresByLocation(eventSession, isPlayEvent)
    }

    override fun loadStoresByLocation(eventSession: EventSession) {
        loadByStoresByLocation(eventSession)
    }

    /**
     * Shows the loading dialog, loads stores once a default saved address is confirmed and hands
     * the result to the store-list observer; isBaseball picks both the store request variant and
     * which list the view shows.
     */
    private fun loadByStoresByLocation(eventSession: EventSession, isBaseball: Boolean = false) {
        val presenterView = getView()
        presenterView?.showLoadingDialog()

        // When no saved address is flagged default, the failure is reported through the store
        // list observer before any store request is built.
        addressInteractor.getAddresses()
            .firstOrNull { it.isDefaultAddress == true }
            ?.let {
                // getStoresByLocation receives only the baseball flag, so the default address
                // gates the call without being passed to it.
                val disposable = storeInteractor.getStoresByLocation(isBaseball)
                    .map { output->
                        if (output.isSuccessful){
                            // Runs before observeOn, so on success the session is already switched
                            // to Checkin and stored when the view receives the list.
                            eventSession.behavior = HomeMenuBehavior.Checkin
                            eventSessionRepository.eventSession = eventSession
                        }
                        output
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError { throwable -> FirebaseCrashlytics.getInstance().recordException(throwable) }
                    .subscribeWith(createStoreListObserver(isBaseball, eventSession))
                // Kept so cleanDisposables can cancel the request; the fallback branch calls
                // onError on an observer that is never subscribed, so there is nothing to dispose
                // there.
                disposables.add(disposable)
            } ?: createStoreListObserver(isBaseball, eventSession).onError(NoSuchElementException())
    }

    /**
     * Builds a fresh observer per request, capturing isBaseball and eventSession so the success
     * path can pick the list screen and pass the session on. Its checks run in order: the
     * no-address flag wins over success, so such an output goes to add-address even if it is
     * marked successful.
     */
    private fun createStoreListObserver(
        isBaseball: Boolean,
        eventSession: EventSession
    ) =
        object :
            DisposableSingleObserver<StoreInteractor.Output>() {
            // Hides the loading dialog first because every branch below ends the wait.
            override fun onSuccess(output: StoreInteractor.Output) {
                getView()?.hideLoadingDialog()
                if (output.userHasNoAddress) {
                    getView()?.goToAddAddress()
                    return
                }
                if (output.isSuccessful) {
                    if (isBaseball) {
                        getView()?.showBaseballStoreList(output.stores, eventSession)
                    } else {
                        getView()?.showStoreList(output.stores, eventSession)
                    }
                } else {
                    // A failed output shows the store request's message, or the init-load message
                    // when a store flow merged one in.
                    val error = DialogMessage(
                        output.message
                    )
                    getView()?.showDialogMessage(error)
                }
            }

            // Errors, including the NoSuchElementException fed in when no default address exists
            // and any exception thrown inside the chain, are turned into a dialog by
            // StoreInteractor rather than InitLoadInteractor.
            override fun onError(e: Throwable) {
                getView()?.hideLoadingDialog()
                getView()?.showDialogMessage(
                    storeInteractor.getErrorMessageFromException(e)
                )
            }
        }

    /**
     * Finds the first open and available store, loads its init data for modeOption and sends the
     * view to the baseball or regular home for that store. isBaseball only selects the store
     * request variant; the screen chosen later depends on the store's own flags.
     */
    private fun loadBaseballStoreAndSeats(modeOption: String, isBaseball: Boolean = false) {
        getView()?.showLoadingDialog()
        // This store request is not gated on a saved address.
        val disposable = storeInteractor
            .getStoresByLocation(isBaseball)
            .flatMap { output ->
                if (!output.isSuccessful || output.stores.isEmpty()) {
                    // No store is a failure too, with the store call's message.
                    output.isSuccessful = false
                    return@flatMap Single.just(output)
                }
                // find returns the first match in list order, e.g. stores [A closed, B open and
                // available, C open and available] give B; a store whose flags are null never
                // matches because of the == true checks.
                val selectedStore = output.stores.find {
                    it.is_store_open == true &&
                            it.isAvailability_status == true
                }
                // Only this branch makes a second request; its result replaces the store call's
                // success flag and message, so a failed init load turns a good store list into a
                // failure carrying the init-load message.
                selectedStore?.let {
                    return@flatMap initLoadInteractor
                        .fetchInitLoadByStore(
                            it.id ?: "",
                            modeOption
                        )
                        .map { initLoadOutput ->
                            output.isSuccessful = initLoadOutput.isSuccess
                            output.message = initLoadOutput.message
                            // selectedStore is set even when the init load failed, but the
                            // observer reads it only on success.
                            output.selectedStore = it
                            output
                        }
                }
                // Stores exist but none is both open and available: reported as a failure that
                // keeps the store call's message.
                output.isSuccessful = false
                return@flatMap Single.just(output)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { throwable -> FirebaseCrashlytics.getInstance().recordException(throwable) }
            .subscribeWith(createShowHomeObserver())

        disposables.add(disposable)
    }

    /**
     * Chooses the next screen from the selected store's flags. Example: is_estadio true with
     * is_checkin false clears the cart and opens the seat picker for that store; is_estadio null
     * counts as false and opens the regular home.
     */
    private fun createShowHomeObserver() =
        object : DisposableSingleObserver<StoreInteractor.Output>() {
            override fun onSuccess(output: StoreInteractor.Output) {
                getView()?.hideLoadingDialog()
                if (output.isSuccessful) {
                    val isBaseball = output.selectedStore?.is_estadio
                        ?: false
                    val isBaseballCheckinActive = output.selectedStore?.is_checkin
                        ?: false
                    if (isBaseball) {
                        // The cart is cleared only for stadium stores, before either baseball
                        // screen opens; the regular home keeps it.
                        storeListInteractor.cleanShoppingCart()
                        if (isBaseballCheckinActive) {
                            getView()?.goToBaseballHome()
                        } else {
                            getView()?.goToBaseballSeats(output.selectedStore)
                        }
                    } else {
                        getView()?.goToHome(output.selectedStore)
                    }
                } else {
                    val error = DialogMessage(
                        output.message
                    )
                    getView()?.showDialogMessage(error)
                }
            }

            // Errors are mapped through InitLoadInteractor's message even when the failing call
            // was the store request.
            override fun onError(e: Throwable) {
                getView()?.hideLoadingDialog()
                getView()?.showDialogMessage(
                    initLoadInteractor
                        .getErrorMessageFromException(e)
                )
            }
        }

    /**
     * Shows the update screen only when the settings interactor says the installed version must
     * update; otherwise nothing happens.
     */
    override fun showUpdateAppScreen() {
        if (settingsInteractor.shouldUpdateVersion()) {
            getView()?.showUpdateApp()
        }
    }

    /**
     * Guest-user counterpart of goToEvent: the same menu-to-session mapping, but loaders use the
     * given coordinates, and routing runs through two when blocks, the first adjusting the session
     * or opening direct screens and the second starting loads.
     */
    override fun goToEventGuessUser(
        homeMenu: HomeMenu,
        lat: String,
        lng: String
    ) {
        if (homeMenu.identifier == null) return
        getView()?.showLoadingDialog()

        // A menu without an identifier is ignored before the loading dialog is shown.
        val eventSession = EventSession(
            homeMenu.identifier!!,
            HomeMenuEvent.values().find { it.type == homeMenu.eventType },
            HomeMenuBehavior.values().find { it.type == homeMenu.eventBehavior },
            null,
            homeMenu.channelBehavior
        )
        // Event and behavior are looked up by their type strings; a type matching no enum entry
        // gives null, which falls to the else branches, so no flow starts.
        when {
            // The beer-holiday menu is matched by identifier before the event type is read, and
            // its session is not stored in the repository in this path.
            eventSession.eventName == HomeMenu.IdEnum.BEER_HOLIDAY.value -> getView()?.goToBeerHoliday(
                homeMenu
            )
            else -> {
                // Stored before the routing below, so the repository holds the session even when a
                // branch only navigates or asks the user.
                eventSessionRepository.eventSession = eventSession
                // Some branches here only rewrite the session; the loads for Delivery, Channel and
                // Event start in the second when.
                when (eventSession.event) {
                    // Delivery menus get Delivery behavior whatever the menu set, before the
                    // second when opens the delivery home.
                    HomeMenuEvent.Delivery -> {
                        eventSession.behavior = HomeMenuBehavior.Delivery
                        eventSession.channelBehavior?.channelId
                    }
                    HomeMenuEvent.Channel, HomeMenuEvent.Event -> {
                        when (eventSession.behavior) {
                            HomeMenuBehavior.Delivery -> {
                                eventSession.eventName
                                eventSession.behavior = HomeMenuBehavior.Delivery
                            }
                            HomeMenuBehavior.Stores -> {
                                eventSession.eventName
                                eventSession.behavior = HomeMenuBehavior.Stores
                            }
                            HomeMenuBehavior.Products -> {
                                eventSession.eventName
                                eventSession.behavior = HomeMenuBehavior.Products
                            }
                            HomeMenuBehavior.Checkin -> {
                                if (eventSession.behavior == HomeMenuBehavior.Checkin) {
                                    eventSession.eventName
                                } else {
                                    getView()?.ask(eventSession)
                                }

                            }
                            else -> Unit
                        }
                    }
                    // Play asks the user when the behavior is Ask and otherwise goes straight to
                    // baseball; the second when does nothing for Play.
                    HomeMenuEvent.Play -> {
                        if (eventSession.behavior == HomeMenuBehavior.Ask) {
                            getView()?.ask(eventSession)
                        } else {
                            getView()?.goToBaseball(eventSession)
                        }
                    }
                    // WebView opens the menu's URL under its name and needs no load.
                    HomeMenuEvent.WebView -> {
                        getView()?.goToEvent(homeMenu.urlWebView, homeMenu.name)
                    }
                    else -> Unit
                }

                // Only Checkin, Delivery, Channel and Event events are routed here. Other events end
                // after the first when.
                when (eventSession.event) {
                    HomeMenuEvent.Checkin, HomeMenuEvent.Delivery, HomeMenuEvent.Channel, HomeMenuEvent.Event -> {
                        when (eventSession.event) {
                            HomeMenuEvent.Channel, HomeMenuEvent.Event -> {
                                when (eventSession.behavior) {
                                    // Channel and event menus with Delivery or Products behavior
                                    // go through the guest delivery load, those with Checkin or
                                    // Stores behavior through the guest store load, and Ask defers
                                    // to the user.
                                    HomeMenuBehavior.Delivery, HomeMenuBehavior.Products -> loadChannelDeliveryGuestUser(
                                        eventSession,
                                        lat,
                                        lng
                                    )
                                    HomeMenuBehavior.Checkin, HomeMenuBehavior.Stores -> loadChannelStoresGuestUser(
                                        eventSession,
                                        lat,
                                        lng
                                    )
                                    HomeMenuBehavior.Ask -> getView()?.ask(eventSession)
                                    else -> Unit
                                }
                            }
                            // Plain delivery clears the cart and opens the delivery home with no
                            // server call in this path.
                            HomeMenuEvent.Delivery -> {
                                storeListInteractor.cleanShoppingCart()
                                getView()?.goToDeliveryHome(
                                    eventSession
                                )
                            }
                            // Check-in opens directly for the session here, whereas goToEvent
                            // loads init data first for the same case.
                            HomeMenuEvent.Checkin -> getView()?.goToCheckIn(
                                eventSession
                            )
                            else -> Unit
                        }
                    }
                    else -> Unit
                }
            }
        }
    }

    /**
     * Signed-in counterpart of goToEventGuessUser: a menu is used only when its type, behavior and
     * identifier are all present; the session is built and stored first, then a single when starts
     * the load or screen for the event.
     */
    override fun goToEvent(homeMenu: HomeMenu) {
        if (homeMenu.eventType == null || homeMenu.eventBehavior == null || homeMenu.identifier == null)
            return
        // Exceptions thrown synchronously while building or dispatching are recorded and the
        // stored session is cleared; errors inside the Rx chains arrive later through their
        // observers and are not caught here.
        try {
            val eventSession = EventSession(
                homeMenu.identifier!!,
                HomeMenuEvent.values().find { it.type == homeMenu.eventType },
                HomeMenuBehavior.values().find { it.type == homeMenu.eventBehavior },
                null,
                homeMenu.channelBehavior,
                homeMenu.isAutomaticStoreSelectionEnabled
            )
            // Stored before the beer-holiday check, unlike the guest path, so that menu also
            // leaves a session in the repository.
            eventSessionRepository.eventSession = eventSession
            when {
                eventSession.eventName == HomeMenu.IdEnum.BEER_HOLIDAY.value -> getView()?.goToBeerHoliday(
                    homeMenu
                )
                else -> {
                    // Returns silently when eventType matched no HomeMenuEvent; the session stored
                    // above stays in place.
                    when (eventSession.event ?: return) {
                        HomeMenuEvent.Delivery -> {
                            // The broadcast goes out before the delivery load starts, whether or
                            // not that load succeeds.
                            broadcastSender.send(ColmappPreferences.PREHOME_OPTION_CLICKED.property)
                            loadDelivery(eventSession)
                        }
                        // A Checkin event loads check-in data only when its behavior is also
                        // Checkin; any other behavior asks the user.
                        HomeMenuEvent.Checkin -> {
                            if (eventSession.behavior == HomeMenuBehavior.Checkin) {
                                loadChannelCheckin(eventSession)
                            } else {
                                getView()?.ask(eventSession)
                            }
                        }
                        HomeMenuEvent.Play -> {
                            if (eventSession.behavior == HomeMenuBehavior.Ask) {
                                getView()?.ask(eventSession)
                            } else {
                                getView()?.goToBaseball(eventSession)
                            }
                        }
                        HomeMenuEvent.WebView -> {
                            getView()?.goToEvent(homeMenu.urlWebView, homeMenu.name)
                        }
                        HomeMenuEvent.Channel, HomeMenuEvent.Event -> {
                            // Returns silently when eventBehavior matched no HomeMenuBehavior,
                            // again leaving the stored session in place.
                            when (eventSession.behavior ?: return) {
                                HomeMenuBehavior.Delivery, HomeMenuBehavior.Products -> loadChannelDelivery(
                                    eventSession
                                )
                                HomeMenuBehavior.Checkin, HomeMenuBehavior.Stores -> loadChannelStores(
                                    eventSession
                                )
                                HomeMenuBehavior.Ask -> getView()?.ask(eventSession)
                                else -> Unit
                            }
                        }
                    }
                }

            }
        } catch (e: Exception) {
            // After a failure the repository holds no session rather than the one stored above.
            FirebaseCrashlytics.getInstance().recordException(e)
            eventSessionRepository.eventSession = null
        }
    }


    /**
     * Shows the ask prompt for sessions with Ask behavior and otherwise runs block, so a caller
     * can put the Ask check in front of any action.
     */
    private fun ask(eventSession: EventSession, block: () -> Unit) {
        if (eventSession.behavior == HomeMenuBehavior.Ask) {
            getView()?.ask(eventSession)
        } else {
            block()
        }
    }

    /**
     * Delegates straight to the view with no load and no session change.
     */
    override fun loadBeerHoliday(homeMenuOption: HomeMenu) {
        getView()?.loadBeerHoliday(homeMenuOption)
    }

    /**
     * Always requests the baseball store variant; the screen chosen on success still depends on
     * the store's flags.
     */
    override fun loadBaseballSeats(modeOption: String) {
        loadBaseballStoreAndSeats(modeOption, true)
    }

    /**
     * Loads event init data and banners; then, if any address is saved, it searches stores for the
     * event near the default address, picks the first open and available one and loads its init
     * data. Results reach the normal store-list observer.
     */
    override fun loadChannelStores(eventSession: EventSession) {
        getView()?.showLoadingDialog()

        // The banner result is dropped and the init-load output passed on, but a banner error
        // still fails the whole chain.
        val disposable = initLoadInteractor
            .fetchInitLoad(eventSession.eventName)
            .flatMap { output ->
                productsInteractor.fetchEventBanners(eventSession.eventName ?: "")
                    .flatMap { bannerOutput ->
                        Single.just(output)
                    }
            }
            .flatMap { output ->
                val singleObses =
                    if (addressInteractor.getAddresses().isNotEmpty()) {
                        // Uses the default address's coordinates; if addresses exist but none is
                        // default, first throws inside the flatMap and the chain ends in the
                        // observer's onError.
                        val address = addressInteractor.getAddresses().first { it.isDefaultAddress == true }
                        val latitude = address.latitude
                        val longitude = address.longitude
                        storeInteractor.getStoresByEventWithLocation(eventSession, latitude, longitude)
                            .flatMap { storeOutput->
                                if (!storeOutput.isSuccessful || storeOutput.stores.isEmpty()) {
                                    return@flatMap Single.just(storeOutput)
                                }
                                // Same pick as the baseball flow: the first store that is open and
                                // available, in list order.
                                val selectedStore = storeOutput.stores.find {
                                    it.is_store_open == true &&
                                            it.isAvailability_status == true
                                }
                                selectedStore?.let {
                                    return@flatMap initLoadInteractor
                                        .fetchInitLoadByStore(
                                            it.id ?: "",
                                            eventSession.eventName ?: ""
                                        )
                                        .map { initLoadOutput ->
                                            storeOutput.isSuccessful = initLoadOutput.isSuccess
                                            storeOutput.message = initLoadOutput.message
                                            storeOutput.selectedStore = it
                                            storeOutput
                                        }
                                }
                                // Unlike the baseball flow, stores that exist with none open and
                                // available keep the store call's success flag, so a successful
                                // call reaches the view as a normal store list.
                                return@flatMap Single.just(storeOutput)
                        }.map { storeOutput->
                                if (storeOutput.isSuccessful){
                                    // On success, automatic store selection is turned off and a
                                    // Stores behavior becomes Delivery, e.g. Stores turns into
                                    // Delivery while Checkin stays Checkin, before the session is
                                    // stored.
                                    eventSession.automaticStoreSelection = false
                                    eventSession.behavior = if (eventSession.behavior == HomeMenuBehavior.Stores) HomeMenuBehavior.Delivery else eventSession.behavior
                                    eventSessionRepository.eventSession = eventSession
                                }
                                storeOutput
                            }
                    } else {
                        // With no saved address, no store request is made; a failed output with an
                        // empty store list is emitted for the observer to handle.
                        Single.just(StoreInteractor.Output(false, "", listOf(), null, true))
                    }
                singleObses
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { throwable -> FirebaseCrashlytics.getInstance().recordException(throwable) }
            .subscribeWith(createStoreListObserver(false, eventSession))

        disposables.add(disposable)
    }

    /**
     * Guest version of loadChannelStores: init data comes from the guest call for the given
     * coordinates, while the store search still uses the default saved address. eventName must be
     * non-null, since !! throws before any request is built.
     */
    fun loadChannelStoresGuestUser(
        eventSession: EventSession,
        lat: String,
        lng: String
    ) {
        getView()?.showLoadingDialog()

        val disposable = initLoadInteractor
            .initLoadGuessUser(eventSession.eventName!!, lat, lng)
            .flatMap { output ->
                productsInteractor.fetchEventBanners(eventSession.eventName ?: "")
                    .flatMap { bannerOutput ->
                        Single.just(output)
                    }
            }
            .flatMap { output ->
                val singleObses =
                    if (addressInteractor.getAddresses().isNotEmpty()) {
                        // As in loadChannelStores, saved addresses without a default one make
                        // first throw, and the chain ends in onError.
                        val address = addressInteractor.getAddresses().first { it.isDefaultAddress == true }
                        val latitude = address.latitude
                        val longitude = address.longitude
                        storeInteractor.getStoresByEventWithLocation(eventSession, latitude, longitude)
                            .flatMap { storeOutput->
                                if (!storeOutput.isSuccessful || storeOutput.stores.isEmpty()) {
                                    return@flatMap Single.just(storeOutput)
                                }
                                val selectedStore = storeOutput.stores.find {
                                    it.is_store_open == true &&
                                            it.isAvailability_status == true
                                }
                                selectedStore?.let {
                                    return@flatMap initLoadInteractor
                                        .fetchInitLoadByStore(
                                            it.id ?: "",
                                            eventSession.eventName ?: ""
                                        )
                                        .map { initLoadOutput ->
                                            storeOutput.isSuccessful = initLoadOutput.isSuccess
                                            storeOutput.message = initLoadOutput.message
                                            storeOutput.selectedStore = it
                                            storeOutput
                                        }
                                }
                                return@flatMap Single.just(storeOutput)
                        }.map { storeOutput->
                                if (storeOutput.isSuccessful){
                                    eventSession.automaticStoreSelection = false
                                    eventSession.behavior = if (eventSession.behavior == HomeMenuBehavior.Stores) HomeMenuBehavior.Delivery else eventSession.behavior
                                    eventSessionRepository.eventSession = eventSession
                                }
                                storeOutput
                            }
                    } else {
                        Single.just(StoreInteractor.Output(false, "", listOf(), null, true))
                    }
                singleObses
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { throwable -> FirebaseCrashlytics.getInstance().recordException(throwable) }
            .subscribeWith(createStoreListObserver(false, eventSession))

        disposables.add(disposable)
    }

    /**
     * Loads event init data and banners; on success the session becomes Delivery and is stored,
     * then the view opens the event home, or the address list when StoreRepository holds no
     * stores.
     */
    override fun loadChannelDelivery(eventSession: EventSession) {
        getView()?.showLoadingDialog()
        val disposable = initLoadInteractor
            .fetchInitLoad(eventSession.eventName)
            .flatMap { output ->
                productsInteractor.fetchEventBanners(eventSession.eventName ?: "")
                    .flatMap { bannerOutput ->
                        Single.just(output)
                    }
            }.map { output ->
                if (output.isSuccess) {
                    eventSession.behavior = HomeMenuBehavior.Delivery
                    eventSessionRepository.eventSession = eventSession
                }
                output
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { throwable -> FirebaseCrashlytics.getInstance().recordException(throwable) }
            .subscribeWith(object : DisposableSingleObserver<InitLoadInteractor.Output>() {
                // Runs on the main thread; a failed init load shows its message and leaves the
                // session as it was before this load.
                override fun onSuccess(output: InitLoadInteractor.Output) {
                    getView()?.hideLoadingDialog()
                    if (output.isSuccess) {
                        // Reads the shared StoreRepository list when the result arrives; an empty
                        // list sends the user to the address list, and the cart is cleared only
                        // before the event home.
                        if (StoreRepository.storesList.isEmpty()){
                            getView()?.goToAddressList()
                        } else {
                            storeListInteractor.cleanShoppingCart()
                            getView()?.goToEventHome(eventSession)
                        }

                    } else {
                        val error = DialogMessage(
                            output.message
                        )
                        getView()?.showDialogMessage(error)
                    }
                }

                override fun onError(e: Throwable) {
                    getView()?.hideLoadingDialog()
                    getView()?.showDialogMessage(
                        initLoadInteractor
                            .getErrorMessageFromException(e)
                    )
                }
            })
        disposables.add(disposable)
    }

    /**
     * Guest version of loadChannelDelivery with the same session update and routing, but init data
     * comes from the guest call for the given coordinates; eventName must be non-null, since !!
     * throws before the chain exists.
     */
    fun loadChannelDeliveryGuestUser(
        eventSession: EventSession,
        lat: String,
        lng: String
    ) {
        getView()?.showLoadingDialog()

        val disposable = initLoadInteractor
            .initLoadGuessUser(eventSession.eventName!!, lat, lng)
            .flatMap { output ->
                productsInteractor.fetchEventBanners(eventSession.eventName ?: "")
                    .flatMap { bannerOutput ->
                        Single.just(output)
                    }
            }
            .map { output ->
                if (output.isSuccess) {
                    eventSession.behavior = HomeMenuBehavior.Delivery
                    eventSessionRepository.eventSession = eventSession
                }
                output
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { throwable -> FirebaseCrashlytics.getInstance().recordException(throwable) }
            .subscribeWith(object : DisposableSingleObserver<InitLoadInteractor.Output>() {
                override fun onSuccess(output: InitLoadInteractor.Output) {
                    getView()?.hideLoadingDialog()
                    if (output.isSuccess) {
                        if (StoreRepository.storesList.isEmpty()){
                            getView()?.goToAddressList()
                        } else {
                            storeListInteractor.cleanShoppingCart()
                            getView()?.goToEventHome(eventSession)
                        }
                    } else {

                        val error = DialogMessage(
                            output.message
                        )
                        getView()?.showDialogMessage(error)
                    }
                }

                override fun onError(e: Throwable) {
                    getView()?.hideLoadingDialog()
                    getView()?.showDialogMessage(
                        initLoadInteractor
                            .getErrorMessageFromException(e)
                    )
                }
            })
        disposables.add(disposable)
    }

    /**
     * Loads init data keyed by the channel id rather than the event name, and fetches no banners;
     * a missing channel behavior passes null to fetchInitLoad.
     */
    override fun loadDelivery(eventSession: EventSession) {
        getView()?.showLoadingDialog()
        val disposable = initLoadInteractor
            .fetchInitLoad(eventSession.channelBehavior?.channelId)
            .map { output ->
                if (output.isSuccess) {
                    eventSession.behavior = HomeMenuBehavior.Delivery
                    eventSessionRepository.eventSession = eventSession
                }
                output
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { throwable -> FirebaseCrashlytics.getInstance().recordException(throwable) }
            .subscribeWith(object : DisposableSingleObserver<InitLoadInteractor.Output>() {
                override fun onSuccess(output: InitLoadInteractor.Output) {
                    getView()?.hideLoadingDialog()
                    // On success the cart is cleared before either destination; with no saved
                    // addresses the user is sent to add one, otherwise to the delivery home.
                    if (output.isSuccess) {
                        storeListInteractor.cleanShoppingCart()
                         if (this@PreHomePresenter.addressInteractor.getAddresses().isEmpty()) {
                             getView()?.goToAddAddress()
                        } else {
                            getView()?.goToDeliveryHome(eventSession)
                        }
                    } else {
                        val error = DialogMessage(
                            output.message
                        )
                        getView()?.showDialogMessage(error)
                    }
                }

                override fun onError(e: Throwable) {
                    getView()?.hideLoadingDialog()
                    getView()?.showDialogMessage(
                        initLoadInteractor
                            .getErrorMessageFromException(e)
                    )
                }
            })
        disposables.add(disposable)
    }

    //CHANNEL-CHECKIN
    private fun loadChannelCheckin(eventSession: EventSession) {
        // Loads event init data and banners, then opens check-in; on success the session is stored
        // without a behavior change, since goToEvent calls this only when the behavior is already
        // Checkin.
        getView()?.showLoadingDialog()
        val disposable = initLoadInteractor
            .fetchInitLoad(eventSession.eventName)
            .flatMap { output ->
                productsInteractor.fetchEventBanners(eventSession.eventName ?: "")
                    .flatMap { bannerOutput ->
                        Single.just(output)
                    }
            }
            .map { output ->
                if (output.isSuccess) {

                    eventSessionRepository.eventSession = eventSession
                }
                output
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { throwable -> FirebaseCrashlytics.getInstance().recordException(throwable) }
            .subscribeWith(object : DisposableSingleObserver<InitLoadInteractor.Output>() {
                override fun onSuccess(output: InitLoadInteractor.Output) {
                    getView()?.hideLoadingDialog()
                    // A failed load shows the init-load message and does not store the session.
                    if (output.isSuccess) {

                        getView()?.goToCheckIn(eventSession)
                    } else {
                        val error = DialogMessage(
                            output.message
                        )
                        getView()?.showDialogMessage(error)
                    }
                }

                override fun onError(e: Throwable) {
                    getView()?.hideLoadingDialog()
                    getView()?.showDialogMessage(
                        initLoadInteractor
                            .getErrorMessageFromException(e)
                    )
                }
            })
        disposables.add(disposable)
    }


}
