/*
 * Loads the customer's default card through CreditCardInteractor and turns the outcome into view
 * calls on the main thread. On a successful result it shows the card or the no-card state, then
 * enables or disables the card option depending on the blocked check. A failed result only shows
 * the no-card state. Every subscription goes into one CompositeDisposable, which cleanDisposables
 * empties.
 */
package net.norlario.colmapp.clean.features.paymentmethod

import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver

import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.data.source.repositories.UserRepository
import net.norlario.colmapp.clean.usecases.creditcard.CreditCardInteractor

class PaymentMethodPresenter : BasePresenter<PaymentMethodContract.View>(),
    PaymentMethodContract.Presenter<PaymentMethodContract.View> {

    private val creditCardsInteractor: CreditCardInteractor = CreditCardInteractor()
    private val compositeDisposables: CompositeDisposable = CompositeDisposable()

    /**
     * Each call adds a new subscription and does not cancel earlier ones, so overlapping loads
     * each update the view.
     */
    override fun loadCreditCardInfo() {
        view?.showCreditCardLoading()
        compositeDisposables.add(
            creditCardsInteractor
                .getCustomerDefaultCreditCard()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object :
                    DisposableSingleObserver<CreditCardInteractor.DefaultCreditCardOutPut>() {
                    override fun onSuccess(creditCardOutput: CreditCardInteractor.DefaultCreditCardOutPut) {
                        view?.hideCreditCardLoading()
                        if (creditCardOutput.isSucessful) {
                            creditCardOutput.creditCard?.let {
                                view?.showCreditCardInfo(it)
                            } ?: view?.showNoDefaultCreditCard()


                            // This check runs after the card views are set, so the enable or
                            // disable call has the final say over the click listeners.
                            if (UserRepository.isPaymentMethodBlocked("token")) {
                                view?.disableCreditCard()
                            } else {
                                view?.enableCreditCard(creditCardOutput.isSucessful)
                            }

                        } else {
                            view?.showNoDefaultCreditCard()
                        }
                    }

                    // On error, only the loading indicator is hidden, and the view receives no
                    // card, no-card, enable or disable call. A null message is logged as an empty
                    // string.
                    override fun onError(e: Throwable) {
                        view?.hideCreditCardLoading()
                        FirebaseCrashlytics.getInstance().recordException(e)
                        e.printStackTrace()
                        Log.e("PaymentMethodPresenter", e.message ?: "")
                    }
                })
        )
    }

    /**
     * clear disposes every held subscription but keeps the container usable, so later loads can
     * still add to it.
     */
    override fun cleanDisposables() {
        compositeDisposables.clear()
    }

}
