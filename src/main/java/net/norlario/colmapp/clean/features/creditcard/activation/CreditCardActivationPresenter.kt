/*
 * Drives the card activation screen: it loads the customer's cards, picks the newest one and marks
 * it as default, submits activation codes and removal requests, and passes each outcome to the
 * view. Each interactor call is a Single subscribed on the io scheduler and observed on the
 * Android main thread. The load, activate and remove calls show a loading dialog first, and their
 * observers hide it before handling the result. All subscriptions go into one CompositeDisposable,
 * which cleanDisposables clears. Because view is nullable, callbacks that arrive after the view is
 * detached make no UI calls.
 */
package net.norlario.colmapp.clean.features.creditcard.activation

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Comparator
import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.usecases.creditcard.CreditCardInteractor
import net.norlario.colmapp.clean.usecases.creditcard.CreditCardInteractor.BooleanOutput
import net.norlario.colmapp.clean.usecases.creditcard.CreditCardInteractor.CreditCardsOutput
import net.norlario.colmapp.model.dto.ActivateCreditCardRequest
import net.norlario.colmapp.model.dto.CreditCard

class CreditCardActivationPresenter : BasePresenter<CreditCardActivationContract.View>(),CreditCardActivationContract.Presenter<CreditCardActivationContract.View>{

    private val creditCardsInteractor = CreditCardInteractor()
    /**
     * Orders cards by createdAt, parsed as "yyyy-MM-dd HH:mm:ss", with the later card first. A
     * card created at 10:00 compared with one created at 09:00 on the same day gives -1, so it
     * sorts ahead. If either string fails to parse, the pair compares as equal.
     */
    private val creditCardComparator = Comparator<CreditCard> { creditCard1, creditCard2 ->
        try {
            val date1 = SimpleDateFormat ("yyyy-MM-dd HH:mm:ss").parse (creditCard1.createdAt)
            val calendar1 = Calendar.getInstance ()
            calendar1.time = date1
            val date2 = SimpleDateFormat ("yyyy-MM-dd HH:mm:ss").parse (creditCard2.createdAt)
            val calendar2 = Calendar.getInstance ()
            calendar2.time = date2
            return@Comparator when {
                calendar1.timeInMillis > calendar2.timeInMillis -> -1
                calendar1.timeInMillis < calendar2.timeInMillis -> 1
                else -> 0
            }
        } catch (e: ParseException) {
            e.printStackTrace ()
        }

        return@Comparator 0
    }
    /**
     * clear() disposes every held subscription but leaves the container usable, so later calls can
     * still add to it.
     */
    private val disposables = CompositeDisposable()

    override fun loadLastCreditCard(){

        view?.showLoadingDialog ()

        // A plain thread waits 3 seconds before subscribing. The request itself still runs on
        // Schedulers.io and delivers on the main thread. An interrupt during the sleep skips the
        // request entirely.
        object : Thread(){
            override fun run() {

                try {

                    sleep(3_000)

                    val disposable = creditCardsInteractor
                            .getCustomerCreditCards()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(object : DisposableSingleObserver<CreditCardsOutput>(){
                                override fun onSuccess(t: CreditCardsOutput) {

                                    view?.hideLoadingDialog()

                                    // An unsuccessful response only hides the dialog and shows
                                    // nothing else.
                                    if(t.isSuccessful){

                                        // Sorts the list in place, newest first, so firstOrNull
                                        // below picks the most recently created card.
                                        t.creditCards.sortWith(creditCardComparator)

                                        // firstOrNull() gives null when the list is empty; the
                                        // callback then returns, with the dialog already hidden.
                                        val creditCard = t.creditCards.firstOrNull() ?: return

                                        // A card with no id is still shown, but it is not marked
                                        // as default.
                                        creditCard.id?.let {
                                            setCreditCardAsDefault(it.toInt())
                                        }

                                        // Runs right after setCreditCardAsDefault is subscribed,
                                        // without waiting for its result.
                                        view?.showCreditCardInfo(creditCard)

                                    }

                                }

                                override fun onError(e: Throwable) {
                                    view?.hideLoadingDialog()
                                    view?.showError ("Error","")
                                    e.printStackTrace()
                                }

                            })

                    disposables.add(disposable)

                }
                catch (e : InterruptedException){
                    e.printStackTrace()
                }

            }
        }.start()

    }

    override fun activateCreditCard(id: Int, activationCode: String) {

        view?.showLoadingDialog ()

        // The API takes the card id as a string, so the Int is converted here.
        val activateRequest = ActivateCreditCardRequest()

        activateRequest.cardId = id.toString()
        activateRequest.activationCode = activationCode

        class ActivateCreditCardObserver : DisposableSingleObserver<BooleanOutput>() {

            override fun onSuccess(t: BooleanOutput){

                view?.hideLoadingDialog()

                // On success, the outcome is logged and the user is sent on to payment methods. On
                // failure, the server message is logged and shown, with an empty string used when
                // it is null.
                if (t.isSuccessful) {

                    creditCardsInteractor.logCardSuccess()

                    view?.goToPaymentMethodActivity()
                }
                else{

                    creditCardsInteractor.logCardFailure (t.message?:"")

                    view?.showError ("Error",t.message?:"")
                }
            }

            override fun onError(e: Throwable) {
                view?.hideLoadingDialog()

                view?.showError ("Error","Ocurrió un error al intentar activar su tarjeta, intente mas tarde.")
            }
        }

        val disposable = creditCardsInteractor.activate(activateRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(ActivateCreditCardObserver())

        disposables.add (disposable)

    }

    override fun removeCreditCard(id: Int) {

        view?.showLoadingDialog()

        class RemoveCreditCardObserver : DisposableSingleObserver<BooleanOutput>() {

            override fun onSuccess(t: BooleanOutput){

                view?.hideLoadingDialog()

                if(t.isSuccessful){
                    // Passes false to the view's navigation call, which takes one Boolean
                    // argument.
                    view?.goToShoppingCartActivity(false)
                }
                else{
                    view?.showError ("","")
                }
            }

            override fun onError(e: Throwable) {

                view?.hideLoadingDialog()

                view?.showError ("Error","")
            }
        }

        val disposable = creditCardsInteractor
                .removeCreditCard(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(RemoveCreditCardObserver())

        disposables.add (disposable)

    }

    /**
     * Sends the request without a loading dialog. Both callbacks are empty, so success and failure
     * are ignored.
     */
    override fun setCreditCardAsDefault(id : Int){

        val disposable = creditCardsInteractor
                .setAsDefault(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<BooleanOutput>(){
                    override fun onSuccess(t: BooleanOutput) {

                    }

                    override fun onError(e: Throwable) {

                    }
                })

        disposables.add(disposable)

    }

    override fun cleanDisposables() {
        disposables.clear()
    }
}
