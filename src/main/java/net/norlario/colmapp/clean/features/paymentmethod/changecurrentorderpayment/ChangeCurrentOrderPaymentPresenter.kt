/*
 * Loads the customer's saved cards and pays an order with a chosen card, using
 * CreditCardInteractor for both and reporting back to the attached view. Each request is an RxJava
 * Single whose callbacks run on the Android main thread. Its disposable is kept in one
 * CompositeDisposable that cleanDisposables clears. The view may be detached, so every callback
 * goes through a nullable view.
 */
package net.norlario.colmapp.clean.features.paymentmethod.changecurrentorderpayment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.usecases.creditcard.CreditCardInteractor
import net.norlario.colmapp.model.entities.Order

class ChangeCurrentOrderPaymentPresenter() : BasePresenter<ChangeCurrentOrderPaymentMethodContract.View>(),
    ChangeCurrentOrderPaymentMethodContract.Presenter<ChangeCurrentOrderPaymentMethodContract.View> {

    private val creditCardsInteractor = CreditCardInteractor()

    private val disposables = CompositeDisposable()

    override fun cleanDisposables() {
        // clear() disposes pending requests but leaves the container usable for later loads.
        disposables.clear()
    }

    override fun loadSavedCreditCards() {
        view?.showLoadingDialog()
        val disposable = creditCardsInteractor.getCustomerCreditCards()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<CreditCardInteractor.CreditCardsOutput>() {
                override fun onSuccess(t: CreditCardInteractor.CreditCardsOutput) {
                    // A successful answer with zero cards counts as empty, the same as a failed
                    // one. Neither branch hides the loader itself, because both view methods do
                    // it.
                    if (t.isSuccessful && t.creditCards.size > 0) {
                        val creditCards = t.creditCards
                        view?.showSavedCreditCards(creditCards)
                    } else {
                        view?.showNoSavedCreditCards()
                    }

                }

                override fun onError(e: Throwable) {
                    // Errors fall back to the empty state rather than an alert.
                    view?.hideLoadingDialog()
                    view?.showNoSavedCreditCards()
                    e.printStackTrace()
                }

            })

        disposables.add(disposable)
    }

    /**
     * Pays the order with the chosen card (order/pay); the server's answer, success or not, is
     * shown in the view's alert.
     */
    override fun changePaymentMethod(currentOrder: Order, creditCardId: Int) {
        view?.showLoadingDialog()
        val disposable = creditCardsInteractor.repayOrder(currentOrder.entity_id, creditCardId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<CreditCardInteractor.BooleanOutput>() {
                override fun onSuccess(t: CreditCardInteractor.BooleanOutput) {
                    view?.hideLoadingDialog()
                    // A null server message becomes an empty alert text.
                    view?.showError("", t.message ?: "")
                }

                override fun onError(e: Throwable) {
                    view?.hideLoadingDialog()
                    view?.showError("", e.message ?: "")
                    e.printStackTrace()
                }
            })
        disposables.add(disposable)
    }


}
