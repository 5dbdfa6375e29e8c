/*
 * Continues setDefaultAddress once the pre-home fetch ends: on success it saves the address
 * through the presenter's interactor, keeps that subscription in the presenter's disposables and
 * hands the result to EditDefaultAddressObserver. It holds the call's arguments so that observer
 * can read them; on error it only hides the loading dialog.
 */
package net.norlario.colmapp.clean.features.addresslist

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import net.norlario.colmapp.clean.usecases.settings.PreHomeInteractor
import net.norlario.colmapp.model.entities.Address

internal class DefaultAddressObserver constructor(val presenter: AddressListPresenter, val address: Address, val eventName: String?, val shouldPerformInitLoad: Boolean, val previousDefaultAddress: Address?, val isAPreviousAddress: Boolean, val isFromAddressConfirmation: Boolean) : DisposableSingleObserver<PreHomeInteractor.Output>() {
    override fun onSuccess(t: PreHomeInteractor.Output) {
        // The pre-home output is not read; its success alone triggers the edit.
        presenter.disposables.addAll(presenter.addressListInteractor.editAddress(address, eventName, shouldPerformInitLoad)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(EditDefaultAddressObserver(this)))
    }

    override fun onError(e: Throwable) {
        presenter.view?.hideLoadingDialog()
    }
}
