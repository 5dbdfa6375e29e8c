/*
 * Runs the add and edit address screen. Each action shows a loading dialog, runs an interactor
 * Single, receives the result on the main thread and turns success or failure into view calls.
 * Adding splits by user kind. Logged-in users go through AddressInteractor. Guests fetch pre-home
 * options, may run an initial load and record an event session, then have the address stored in
 * preferences and as their only address. Every subscription goes into one CompositeDisposable that
 * cleanDisposables clears. All view calls use safe calls, so with a null view they do nothing.
 * setupView reads the session that setupEventSession writes to EventSessionRepository.
 */
package net.norlario.colmapp.clean.features.addeditaddress

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableSingleObserver
import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.data.models.prehome.ChannelBehavior
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuBehavior
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuEvent
import net.norlario.colmapp.clean.data.source.repositories.AddressRepository
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.usecases.address.AddressInteractor
import net.norlario.colmapp.clean.usecases.confirmlocation.LocationConfirmInteractor
import net.norlario.colmapp.clean.usecases.settings.InitLoadInteractor
import net.norlario.colmapp.clean.usecases.settings.PreHomeInteractor
import net.norlario.colmapp.clean.usecases.user.PreHomeSettingsInteractor
import net.norlario.colmapp.model.entities.Address
import net.norlario.colmapp.model.entities.HomeMenu
import net.norlario.colmapp.utils.ColmappPreferences
import net.norlario.colmapp.utils.address.AddressUtility
import net.norlario.colmapp.utils.user.UserUtility

class AddEditAddressPresenter : BasePresenter<AddEditAddressContract.View>(),
    AddEditAddressContract.Presenter<AddEditAddressContract.View> {

    /**
     * Built on the AddressRepository object, which the guest path also writes to directly.
     */
    private val interactor = AddressInteractor(AddressRepository)
    private val eventSessionRepository = EventSessionRepository
    private var confirmLocationInteractor: LocationConfirmInteractor = LocationConfirmInteractor()
    private var preHomeInteractor: PreHomeInteractor =
        PreHomeInteractor()
    /**
     * Internal and mutable, so code in the same module can replace this interactor and the next
     * one.
     */
    internal var initLoadInteractor: InitLoadInteractor =
        InitLoadInteractor()
    internal var preHomeSettingsInteractor: PreHomeSettingsInteractor =
        PreHomeSettingsInteractor()

    /**
     * clear() disposes the held subscriptions but leaves the container usable, so later add or
     * edit calls can still register new ones.
     */
    private val disposables = CompositeDisposable()

    override fun fillForm(address: Address) {
        view?.fillForm(address)
    }

    override fun addAddress(
        address: Address,
        isFromLogin: Boolean,
        eventName: String?,
        shouldPerformInitLoad: Boolean
    ) {
        view?.showLoadingDialog()
        // Guests have no server-side address book, so their address goes through the pre-home flow
        // instead of AddressInteractor.
        if(UserUtility.isGuestUser()){
            disposables.add(addGuestUserAddress(address))
        }else{
            disposables.add(addAddressLogonUser(address, eventName, shouldPerformInitLoad))
        }
    }

    /**
     * Returns the Disposable from subscribeWith so the caller can add it to disposables.
     */
    private fun addAddressLogonUser(
        address: Address,
        eventName: String?,
        shouldPerformInitLoad: Boolean
    ) =
        interactor.addAddress(address, eventName, shouldPerformInitLoad)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<AddressInteractor.Output>() {
                override fun onSuccess(t: AddressInteractor.Output) {
                    view?.hideLoadingDialog()
                    // When the saved address has no stores, the user returns to the address list
                    // and any message is not shown.
                    if (t.addressWithoutStores) {
                        view?.returnToAddressList()
                    } else {
                        t.message?.let { view?.showMessage(it) }
                        view?.goBack()
                    }
                }

                // Every failure, whatever its type, is shown as a network error.
                override fun onError(e: Throwable) {
                    view?.hideLoadingDialog()
                    view?.showNetworkError()
                }
            })


    /**
     * Here observeOn comes before the flatMaps, so the lambdas that choose the next step run on
     * the main thread.
     */
    private fun addGuestUserAddress(address: Address):Disposable{
        return preHomeInteractor.fetchPreHomeOptionsGuessUsers(
            address.latitude,
            address.longitude
        )
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { output ->
                preHomeSettingsInteractor.getPreHomeSettings()
                    .flatMap {
                        // Initial load runs only when pre-home is disabled and a home menu exists.
                        // For example, prehomeEnabled=false with a menu runs initLoadGuessUser and
                        // then setupEventSession. prehomeEnabled=true skips straight to the
                        // pre-home output.
                        if (!it.prehomeEnabled && it.homeMenu != null) {
                            initLoadInteractor.initLoadGuessUser(
                                event = it.homeMenu?.identifier
                                    ?: throw NullPointerException(),
                                lat = address.latitude,
                                lng = address.longitude
                            )
                                .flatMap { initLoadOutput ->
                                    setupEventSession(it.homeMenu)
                                    // The initial-load result is dropped. Only the pre-home output
                                    // reaches onSuccess.
                                    Single.just(output)
                                }
                        } else {
                            Single.just(output)
                        }
                    }
            }
            .subscribeWith(object : DisposableSingleObserver<PreHomeInteractor.Output>() {
                override fun onSuccess(t: PreHomeInteractor.Output) {
                    // Each address field is saved under its preference key, and a null field is
                    // saved as a single space.
                    confirmLocationInteractor.setPreference(
                        ColmappPreferences.ADDRESS_LABEL.getProperty(),
                        address.address_label ?: " "
                    )
                    confirmLocationInteractor.setPreference(
                        ColmappPreferences.HELP_DELIVERY.getProperty(),
                        address.help_delivery ?: " "
                    )
                    confirmLocationInteractor.setPreference(
                        ColmappPreferences.LATITUDE.getProperty(),
                        address.latitude ?: " "
                    )
                    confirmLocationInteractor.setPreference(
                        ColmappPreferences.LONGITUDE.getProperty(),
                        address.longitude ?: " "
                    )
                    confirmLocationInteractor.setPreference(
                        ColmappPreferences.STREET0.getProperty(),
                        address.street0 ?: " "
                    )
                    confirmLocationInteractor.setPreference(
                        ColmappPreferences.EDIFICIO.getProperty(),
                        address.edificio ?: " "
                    )
                    confirmLocationInteractor.setPreference(
                        ColmappPreferences.BUILDING.getProperty(),
                        address.building ?: " "
                    )
                    confirmLocationInteractor.setPreference(
                        ColmappPreferences.NUMERO_CASA.getProperty(),
                        address.numero_casa ?: " "
                    )
                    confirmLocationInteractor.setPreference(
                        ColmappPreferences.CITY.getProperty(),
                        address.city ?: " "
                    )
                    // The guest address becomes the default and the only entry in both
                    // AddressRepository and AddressUtility before navigating.
                    view?.hideLoadingDialog()
                    address.isDefaultAddress = true
                    val addresses = listOf(address)
                    AddressRepository.addresses = addresses as MutableList<Address>
                    AddressUtility.getInstance().setAddresses(addresses)
                    view?.goToPreHome()
                }

                // Unlike the logged-in paths, a guest failure only hides the dialog and shows no
                // error.
                override fun onError(e: Throwable) {
                    view?.hideLoadingDialog()
                }
            })
    }

    /**
     * Unlike a logged-in add, a successful edit always ends on the address list, whatever the
     * output holds.
     */
    override fun editAddress(address: Address, eventName: String?, shouldPerformInitLoad: Boolean) {
        view?.showLoadingDialog()
        disposables.add(
            interactor.editAddress(address, eventName, shouldPerformInitLoad)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<AddressInteractor.Output>() {
                    override fun onSuccess(t: AddressInteractor.Output) {
                        view?.hideLoadingDialog()
                        t.message?.let {
                            view?.showMessage(it)
                        }
                        view?.goToAddressList()
                    }

                    // As on the logged-in add path, a failed edit shows a network error.
                    override fun onError(e: Throwable) {
                        view?.hideLoadingDialog()
                        view?.showNetworkError()
                    }
                })
        )
    }

    override fun cleanDisposables() {
        disposables.clear()
    }

    override fun setupView() {
        // Does nothing when no session has been stored yet.
        eventSessionRepository.eventSession?.let {
            view?.setupEventSession(it)
        }
    }

    /**
     * Builds the session that setupView later shows. A null homeMenu or identifier throws
     * NullPointerException, which on the guest path fails the chain into onError. Event and
     * behavior are matched by type and are null when no enum value matches.
     */
    internal fun setupEventSession(homeMenu: HomeMenu?) {
        val channelBehavior = ChannelBehavior(
            channelName = homeMenu?.name,
            channelId = homeMenu?.identifier,
            behavior = homeMenu?.eventBehavior
        )
        val eventSession =
            EventSession(
                eventName = homeMenu?.identifier ?: throw NullPointerException(),
                event = HomeMenuEvent.values().find { it.type == homeMenu?.eventType },
                behavior = HomeMenuBehavior.values().find { it.type == homeMenu.eventBehavior },
                null,
                channelBehavior = channelBehavior,
                automaticStoreSelection = homeMenu.isAutomaticStoreSelectionEnabled
            )
        // Stored in the shared repository object, so it is visible beyond this presenter.
        EventSessionRepository.eventSession = eventSession
    }
}
