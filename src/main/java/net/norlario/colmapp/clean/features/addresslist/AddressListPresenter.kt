/*
 * Drives the address list screen: each action shows the loading dialog, runs an interactor Single,
 * moves the result to the main thread, then hides the dialog and tells the view what to show or
 * where to go. Every subscription goes into the shared disposables container, which
 * cleanDisposables clears. Setting a default address is split across DefaultAddressObserver and
 * EditDefaultAddressObserver, which reach back into this presenter's disposables, interactor and
 * view and may call loadAddresses or getPreHomeSettings. After each call the list is read back
 * from addressListInteractor rather than taken from the response.
 */
package net.norlario.colmapp.clean.features.addresslist

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.data.models.dialog.DialogMessage
import net.norlario.colmapp.clean.data.source.repositories.AddressRepository
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.usecases.address.AddressInteractor
import net.norlario.colmapp.clean.usecases.settings.InitLoadInteractor
import net.norlario.colmapp.clean.usecases.settings.PreHomeInteractor
import net.norlario.colmapp.clean.usecases.store.StoreInteractor
import net.norlario.colmapp.clean.usecases.user.PreHomeSettingsInteractor
import net.norlario.colmapp.model.entities.Address

class AddressListPresenter : BasePresenter<AddressListContract.View>(), AddressListContract.Presenter<AddressListContract.View> {

    /**
     * Public because DefaultAddressObserver adds its follow-up edit subscription here, so clearing
     * also stops that second request.
     */
    val disposables = CompositeDisposable()
    private var preHomeInteractor = PreHomeInteractor()
    private var preHomeSettingInteractor = PreHomeSettingsInteractor()
    private var initLoadInteractor = InitLoadInteractor()
    /**
     * Internal so the observer classes can edit addresses, read the current list and map errors
     * through the same interactor.
     */
    internal val addressListInteractor = AddressInteractor(AddressRepository)
    private val storeInteractor = StoreInteractor()

    /**
     * Clear disposes every pending request but keeps the container usable for later calls, unlike
     * dispose.
     */
    override fun cleanDisposables() {
        disposables.clear()
    }

    override fun loadAddresses() {
        view?.showLoadingDialog()

        // The fetch runs on the io scheduler, and AddressResponseMapper writes the parsed
        // addresses into AddressRepository before onSuccess, so getAddresses at the next step
        // returns the fresh list.
        disposables.add(initLoadInteractor.getInitLoadAddress().subscribeOn(Schedulers.io())
                .flatMap (AddressResponseMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith( object: DisposableSingleObserver<InitLoadInteractor.Output>() {
                    override fun onSuccess(t: InitLoadInteractor.Output) {
                        view?.hideLoadingDialog()
                        // An unsuccessful response keeps the current screen with no message; only
                        // a thrown error shows the network error.
                        if(t.isSuccess) {
                            view?.showAddresses(addressListInteractor.getAddresses())
                        }
                    }

                    override fun onError(e: Throwable) {
                        view?.hideLoadingDialog()
                        view?.showNetworkError()
                    }
                }))
    }

    override fun removeAddress(address: Address, eventName: String?, shouldPerformInitLoad: Boolean) {
        view?.showLoadingDialog()
        // The removal sends the session's event name; the eventName parameter is passed only to
        // the follow-up edit.
        this.disposables.add(this.addressListInteractor.removeAddress(address.entity_id, EventSessionRepository.eventSession?.eventName)
                .flatMap {
                    // When the removed address was the default one, another address becomes the default
                    if (it.isSuccessful && address.isDefaultAddress == true && addressListInteractor.getAddresses().size >= 1) {
                        // Takes the first listed address unless it equals the removed one, then
                        // the second: with [A, B] where A is removed but still listed, B becomes
                        // default.
                        val otherAddress = if (addressListInteractor.getAddresses().first() != address) addressListInteractor.getAddresses().first() else addressListInteractor.getAddresses()[1]
                        otherAddress.isDefaultAddress = true
                        // The edit result replaces the removal result, so the view reacts to
                        // whether saving the new default worked.
                        addressListInteractor.editAddress(otherAddress, eventName, shouldPerformInitLoad)
                    } else {
                        Single.just(it)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith( object : DisposableSingleObserver<AddressInteractor.Output>() {
                    override fun onSuccess(output: AddressInteractor.Output) {
                        view?.hideLoadingDialog()
                        if(output.isSuccessful) {
                            val addresses = addressListInteractor.getAddresses()
                            // Removing the last address sends the user to add a new one instead of
                            // showing an empty list.
                            if (addresses.isEmpty()) {
                                view?.goToAddAddress(true)
                            } else {
                                view?.showAddresses(addresses)
                            }
                        } else {
                            view?.showMessage(output.message ?: "")
                        }
                    }

                    override fun onError(e: Throwable) {
                        view?.hideLoadingDialog()
                        // A missing error content falls back to an empty message.
                        view?.showMessage((addressListInteractor.getErrorMessageFromException(e)).content ?: "")
                    }
                }))
    }

    override fun setDefaultAddress(address: Address, eventName: String?, shouldPerformInitLoad: Boolean, isAPreviousAddress: Boolean, isFromAddressConfirmation: Boolean) {
        view?.showLoadingDialog()

        // Without a following init load, every cached address is cleared first so that only the
        // new one stays marked default.
        if(!shouldPerformInitLoad) {
            resetDefaultAddress()
        }
        // Looked up after the reset, so it is null whenever shouldPerformInitLoad is false;
        // EditDefaultAddressObserver uses it only for the no-stores case.
        val previousDefaultAddress = addressListInteractor.getAddresses().firstOrNull { it.isDefaultAddress == true }
                // Flagged before the request so the later edit saves it as default;
                // EditDefaultAddressObserver.onError reverts the flag.
                address.isDefaultAddress = true

        // The pre-home options are fetched for the new address's coordinates; only when this
        // succeeds does DefaultAddressObserver save the address.
        disposables.addAll(preHomeInteractor.fetchPreHomeOptionsGuessUsers(address.latitude, address.longitude)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(DefaultAddressObserver(this, address, eventName, shouldPerformInitLoad, previousDefaultAddress, isAPreviousAddress, isFromAddressConfirmation)))
    }

    override fun getStoresByLocation() {
        view?.showLoadingDialog()

        // Needs a default address in the list: first throws when none matches, and the event
        // session must also be set for the next call.
        val address = addressListInteractor.getAddresses().first { it.isDefaultAddress == true }
        disposables.add(storeInteractor.getStoresByEventWithLocation(EventSessionRepository.eventSession!!, address.latitude, address.longitude)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(StoresErrorConsumer)
                .subscribeWith(object : DisposableSingleObserver<StoreInteractor.Output>() {
                    override fun onSuccess(output: StoreInteractor.Output) {
                        view?.hideLoadingDialog()
                        if (output.isSuccessful) {
                            view?.goToStoreSelection(output.stores)
                        } else {
                            view?.showDialogMessage(DialogMessage(output.message))
                        }
                    }

                    override fun onError(e: Throwable) {
                        view?.hideLoadingDialog()
                        view?.showDialogMessage(storeInteractor.getErrorMessageFromException(e))
                    }
                }))
    }

    private fun resetDefaultAddress() {
        addressListInteractor.getAddresses().forEach {
            it.isDefaultAddress = false
        }
    }

    /**
     * Internal so EditDefaultAddressObserver can call it after an address confirmation.
     */
    internal fun getPreHomeSettings() {
        view?.showLoadingDialog()

        disposables.add(preHomeSettingInteractor.getPreHomeSettings()
                .flatMap {
                    // With pre-home disabled, init load runs for the home menu and
                    // SettingsInitLoadFunction stores the event session before passing the same
                    // settings output on; otherwise the output goes straight through.
                    if (it.isSuccess && !it.prehomeEnabled) {
                        initLoadInteractor.fetchInitLoad(it.homeMenu?.identifier).flatMap(SettingsInitLoadFunction(it))
                    } else {
                        Single.just(it)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(PreHomeErrorConsumer)
                .subscribeWith(object : DisposableSingleObserver<PreHomeSettingsInteractor.Output>() {
                    override fun onSuccess(output: PreHomeSettingsInteractor.Output) {
                        view?.hideLoadingDialog()
                        // Navigation depends only on prehomeEnabled, not on isSuccess, so any
                        // output with it false goes to home.
                        if (output.prehomeEnabled) {
                            view?.goToPreHome()
                        } else {
                            view?.goToHome()
                        }
                    }

                    override fun onError(e: Throwable) {
                        view?.hideLoadingDialog()
                        view?.showNetworkError()
                    }
                }))

    }
}
