/*
 * Finishes setting a default address once the edit returns, choosing between the no-stores report,
 * a success message, and navigation after confirmation. On failure it reverts the new address's
 * flag, shows the error and reloads the list from the server.
 */
package net.norlario.colmapp.clean.features.addresslist

import io.reactivex.observers.DisposableSingleObserver
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuBehavior
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.data.source.repositories.StoreRepository
import net.norlario.colmapp.clean.usecases.address.AddressInteractor

internal class EditDefaultAddressObserver constructor(private val outer: DefaultAddressObserver): DisposableSingleObserver<AddressInteractor.Output>() {
    override fun onSuccess(t: AddressInteractor.Output) {
        outer.presenter.view?.hideLoadingDialog()
        // A store-based channel without stores for the new address reports the previous default address
        if (StoreRepository.getStoresList().isEmpty() && EventSessionRepository.eventSession?.channelBehavior?.behavior == HomeMenuBehavior.Stores.type) {
            outer.previousDefaultAddress?.let { previousDefaultAddress ->
                outer.presenter.view?.addressWithNoStores(previousDefaultAddress)
            }
        } else {
            // The success message appears only when the address was neither a previous address nor
            // reached from address confirmation.
            if((!outer.isAPreviousAddress) && (!outer.isFromAddressConfirmation)) {
                t.message?.let { outer.presenter.view?.showMessage(it) }
            }
            outer.presenter.view?.showAddresses(outer.presenter.addressListInteractor.getAddresses())
        }
        outer.presenter.view?.showAddresses(outer.presenter.addressListInteractor.getAddresses())
        // Coming from confirmation, the flow continues to pre-home settings, which navigates to
        // pre-home or home.
        if (outer.isFromAddressConfirmation) {
            outer.presenter.getPreHomeSettings()
        }
    }

    override fun onError(e: Throwable) {
        // Only the new address is reverted; flags cleared by resetDefaultAddress stay cleared
        // until loadAddresses replaces the cached list.
        outer.address.isDefaultAddress = false
        outer.presenter.view?.hideLoadingDialog()
        outer.presenter.view?.showMessage((outer.presenter.addressListInteractor.getErrorMessageFromException(e)).content ?: "")
        // loadAddresses shows its own loading dialog and redraws the list once the fetch succeeds.
        outer.presenter.loadAddresses()
    }
}
