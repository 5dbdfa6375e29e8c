/*
 * Loads the payment methods and the customer's credit cards together, marks which ones are
 * selected, and hands both lists to the view. Selecting a payment method, removing a card or
 * making a card the default each runs its own backend call first. Only when that call succeeds are
 * both lists reloaded; otherwise its output goes straight to the observer. Every chain shows a
 * loading dialog, moves to the main thread, records errors in Crashlytics and ends in an observer
 * from createFinancesDisposable, which hides the dialog. Each subscription is held in disposables
 * until cleanDisposables clears it.
 */
package net.norlario.colmapp.clean.features.finances.paymentmethod

import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.observers.DisposableSingleObserver
import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.data.models.dialog.DialogMessage
import net.norlario.colmapp.clean.features.finances.FinancesInteractor
import net.norlario.colmapp.model.entities.PaymentMethod

class FinancesPaymentMethodPresenter : BasePresenter<FinancesPaymentMethodContract.View>(), FinancesPaymentMethodContract.Presenter<FinancesPaymentMethodContract.View> {

    val financesInteractor = FinancesInteractor()
    /**
     * clear() disposes every held subscription but leaves the container usable, so later calls can
     * still add to it.
     */
    val disposables = CompositeDisposable()

    override fun cleanDisposables() {
        disposables.clear()
    }

    /**
     * zipWith waits for both fetches and errors if either one errors. The result succeeds only if
     * both outputs succeed. The message comes from the payment-method output when that output
     * failed, and otherwise from the cards output. For example, if methods fail and cards succeed,
     * isSuccess is false and the methods' message is used.
     */
    private fun loadPaymentMethodsSingle(): Single<FinancesInteractor.Output> {
        return financesInteractor
                .fetchPaymentMethods()
                .zipWith(financesInteractor.fetchCustomerCreditCards(), BiFunction { paymentMethodsOutput, creditCardsOutput ->
                    FinancesInteractor.Output(
                            isSuccess = paymentMethodsOutput.isSuccess && creditCardsOutput.isSuccess,
                            message = if (!paymentMethodsOutput.isSuccess) paymentMethodsOutput.message else creditCardsOutput.message,
                            paymentMethods = paymentMethodsOutput.paymentMethods,
                            creditCards = creditCardsOutput.creditCards
                    )
                })
    }

    /**
     * A new observer is built for each subscription because a DisposableSingleObserver accepts
     * only one upstream.
     */
    private fun createFinancesDisposable() = object : DisposableSingleObserver<FinancesInteractor.Output>() {
        override fun onSuccess(t: FinancesInteractor.Output) {
            view?.hideLoadingDialog()
            if (t.isSuccess) {
                // The stored selection is turned into a string before the comparison, so a stored
                // 3 marks the method whose id is "3".
                val selectedPaymentId = financesInteractor.getUserSelectedPaymentMethod()
                val selectablePaymentMethods = t.paymentMethods.map { origPaymentMethod ->
                    SelectablePaymentMethod(origPaymentMethod.id == selectedPaymentId.toString(), origPaymentMethod)
                }
                // A card whose defaultCard is null is shown as not default.
                val selectableCreditCards = t.creditCards.map { origCreditCard ->
                    SelectableCreditCard(origCreditCard.defaultCard ?: false, origCreditCard)
                }
                view?.showPaymentMethods(selectablePaymentMethods)
                view?.showCreditCards(selectableCreditCards)
            } else {
                // A failed output is shown only as a dialog, and the current lists are left
                // unchanged.
                view?.showDialogMessage(DialogMessage(t.message))
            }
        }

        // This receives errors from any stage, including the zipped fetches; by this point they
        // have already been recorded by doOnError.
        override fun onError(e: Throwable) {
            view?.hideLoadingDialog()
            view?.showDialogMessage(financesInteractor.getErrorMessageFromException(e))
        }
    }

    override fun loadPaymentMethods() {
        view?.showLoadingDialog()
        // observeOn makes the observer's view calls run on the Android main thread.
        val paymentMethodsSingle = loadPaymentMethodsSingle()
                .observeOn(AndroidSchedulers.mainThread())

        val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
        // doOnError sits before subscribeWith, so the exception is recorded before onError shows
        // the dialog.
        disposables.add(paymentMethodsSingle
                .doOnError { e -> firebaseCrashlytics.recordException(e) }
                .subscribeWith(createFinancesDisposable()))
    }

    override fun selectPaymentMethod(paymentMethod: PaymentMethod) {
        view?.showLoadingDialog()
        // On success both lists are fetched again so the view shows the change; on failure the
        // update's own output is passed on so its message is shown.
        val updatePaymentMethodSingle = financesInteractor.updatePaymentMethod(paymentMethod)
                .flatMap { output ->
                    if (output.isSuccess) loadPaymentMethodsSingle() else Single.just(output)
                }
                .observeOn(AndroidSchedulers.mainThread())

        val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
        disposables.add(updatePaymentMethodSingle
                .doOnError { e -> firebaseCrashlytics.recordException(e) }
                .subscribeWith(createFinancesDisposable()))
    }

    override fun removeCreditCard(creditCardId: Int) {
        view?.showLoadingDialog()
        // Follows the same pattern: the lists are reloaded only after a successful removal.
        val removeCreditCardSingle = financesInteractor.removeCreditCard(creditCardId)
                .flatMap { output ->
                    if (output.isSuccess) loadPaymentMethodsSingle() else Single.just(output)
                }
                .observeOn(AndroidSchedulers.mainThread())

        val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
        disposables.add(removeCreditCardSingle
                .doOnError { e -> firebaseCrashlytics.recordException(e) }
                .subscribeWith(createFinancesDisposable()))
    }

    override fun selectCreditCardAsDefault(creditCardId: Int) {
        view?.showLoadingDialog()
        // Follows the same pattern: the lists are reloaded only after the card is successfully
        // made the default.
        val selectDefaultCreditCardSingle = financesInteractor.selectCreditCardAsDefault(creditCardId)
                .flatMap { output ->
                    if (output.isSuccess) loadPaymentMethodsSingle() else Single.just(output)
                }
                .observeOn(AndroidSchedulers.mainThread())

        val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
        disposables.add(selectDefaultCreditCardSingle
                .doOnError { e -> firebaseCrashlytics.recordException(e) }
                .subscribeWith(createFinancesDisposable()))
    }
}
