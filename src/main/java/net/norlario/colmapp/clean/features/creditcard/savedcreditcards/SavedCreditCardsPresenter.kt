/*
 * Runs the saved-cards operations against CreditCardInteractor and reports the results to the
 * attached view. Each call subscribes to an interactor Single, takes the result on the main thread
 * and keeps the subscription in one CompositeDisposable, which cleanDisposables clears. Since view
 * is nullable, results that arrive with no view attached are dropped by the safe calls. After a
 * successful removal the list is fetched again rather than edited locally.
 */
package net.norlario.colmapp.clean.features.creditcard.savedcreditcards

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.usecases.creditcard.CreditCardInteractor
import net.norlario.colmapp.clean.usecases.creditcard.CreditCardInteractor.BooleanOutput
import net.norlario.colmapp.clean.usecases.creditcard.CreditCardInteractor.CreditCardsOutput
import net.norlario.colmapp.model.entities.Order

class SavedCreditCardsPresenter : BasePresenter<SavedCreditCardsContract.View>(), SavedCreditCardsContract.Presenter<SavedCreditCardsContract.View> {

    private val creditCardsInteractor = CreditCardInteractor()
    /**
     * Holds every live subscription so that all of them can be dropped at once.
     */
    private val disposables = CompositeDisposable()

    override fun loadSavedCreditCards() {
        view?.showLoadingDialog()
        val disposable =
                creditCardsInteractor.getCustomerCreditCards().subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<CreditCardsOutput>() {
                            override fun onSuccess(t: CreditCardsOutput) {
                                // An unsuccessful response and an empty list both lead to the
                                // no-cards state.
                                if (t.isSuccessful && t.creditCards.size > 0)
                                    view?.showSavedCreditCards(t.creditCards)
                                else view?.showNoSavedCreditCards()
                            }

                            // A failed fetch is shown the same way as having no cards, after the
                            // loading dialog is hidden.
                            override fun onError(e: Throwable) {
                                view?.hideLoadingDialog()
                                view?.showNoSavedCreditCards()
                                e.printStackTrace()
                            }

                        })
        disposables.add(disposable)
    }

    override fun removeCreditCard(id: Int) {
        // No loading dialog is shown here; on success, loadSavedCreditCards shows one while it
        // refetches.
        val disposable = creditCardsInteractor.removeCreditCard(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<BooleanOutput>() {
                    override fun onSuccess(t: BooleanOutput) {
                        if (t.isSuccessful)
                            loadSavedCreditCards()
                        else
                            view?.showError("", "")
                    }

                    override fun onError(e: Throwable) {
                        view?.showError("Error", "")
                    }

                })
        disposables.add(disposable)
    }

    override fun setCreditCardAsDefault(id: Int) {
        view?.showLoadingDialog()
        val disposable = creditCardsInteractor.setAsDefault(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<BooleanOutput>() {
                    override fun onSuccess(t: BooleanOutput) {
                        view?.hideLoadingDialog()
                        if (t.isSuccessful)
                            // A successful default change leaves the screen rather than rebinding
                            // the list.
                            view?.goToPreviousScreen()
                        else
                            view?.showError("", "")
                    }

                    override fun onError(e: Throwable) {
                        view?.hideLoadingDialog()
                        view?.showError("Error", "")
                    }

                })
        disposables.add(disposable)
    }

    override fun cleanDisposables() {
        // clear disposes the held subscriptions but, unlike dispose, leaves the composite usable
        // for later calls.
        disposables.clear()
    }

    override fun repayOrder(currentOrder: Order?, creditCardId: Int) {
        // With no order or no entity id nothing happens, not even the loading dialog.
        if (currentOrder != null && currentOrder.entity_id != null) {
            view?.showLoadingDialog()
            val disposable =
                    creditCardsInteractor.repayOrder(currentOrder.entity_id!!, creditCardId)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(object : DisposableSingleObserver<BooleanOutput>() {
                                override fun onSuccess(t: BooleanOutput) {
                                    view?.hideLoadingDialog()
                                    if (t.isSuccessful)
                                        view?.successfullRepayment()
                                    else
                                        view?.showError(
                                                "",
                                                t.message ?: "Hubo un problema al procesar la compra con tarjeta de crédito."
                                        )
                                }

                                // A failed request only hides the dialog and logs the error; the
                                // user sees no error message.
                                override fun onError(e: Throwable) {
                                    view?.hideLoadingDialog()
                                    e.printStackTrace()
                                }

                            })
            disposables.add(disposable)
        }
    }


}
