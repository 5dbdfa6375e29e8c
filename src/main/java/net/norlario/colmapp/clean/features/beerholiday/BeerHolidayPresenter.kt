/*
 * Drives the beer holiday screen by turning view requests into BeerHolidayInteractor calls and
 * passing the results back to the view. Each request builds an RxJava Single, records errors to
 * Crashlytics, switches to the Android main thread and subscribes an observer. Every one of these
 * disposables joins one shared CompositeDisposable, so cleanDisposables cancels all calls still
 * running. The interactor also holds the selected store, which sendSurvey reads for its store
 * code, so the store should be set before a survey is sent.
 */
package net.norlario.colmapp.clean.features.beerholiday

import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver

import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.data.models.dialog.DialogMessage
import net.norlario.colmapp.model.entities.BeerHolidayQuestion
import net.norlario.colmapp.model.entities.Colmado

class BeerHolidayPresenter : BasePresenter<BeerHolidayContract.View>(), BeerHolidayContract.Presenter<BeerHolidayContract.View> {


    private val TAG = BeerHolidayPresenter::class.java.simpleName
    private val beerHolidayInteractor: BeerHolidayInteractor
    private val disposables: CompositeDisposable

    init {
        beerHolidayInteractor = BeerHolidayInteractor()
        disposables = CompositeDisposable()
    }

    /**
     * clear disposes every subscription added so far but leaves the container usable, so load
     * calls made afterwards still work.
     */
    override fun cleanDisposables() {
        disposables.clear()
    }

    override fun getSelectedStore(): Colmado? = beerHolidayInteractor.selectedStore

    override fun setSelectedStore(store: Colmado?) {
        beerHolidayInteractor.selectedStore = store
    }

    /**
     * Loads stores without coordinates and hands them to loadStoreObserver, which adds them as map
     * markers; errors are only logged and the user sees no message.
     */
    override fun loadStores() {
        disposables.add(
            beerHolidayInteractor.getSuggestedStores(true)
                .doOnError(FirebaseCrashlytics.getInstance()::recordException)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(loadStoreObserver())
        )
    }

    override fun loadStores(latitude: Double, longitude: Double) {
        disposables.add(
            beerHolidayInteractor.getSuggestedStores(latitude, longitude, true)
                .doOnError(FirebaseCrashlytics.getInstance()::recordException)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(loadStoreObserver())
        )
    }

        /**
         * Used when the map stops moving. The loading marker is shown first and hidden on both
         * success and error so it does not stay on screen. The stores go to the address panel
         * rather than becoming new markers.
         */
        override fun loadStoresOnIdleMap(latitude: Double, longitude: Double) {
        view?.showLoadingMarker()
        disposables.add(
            beerHolidayInteractor.getSuggestedStores(latitude, longitude, true)
                .doOnError(FirebaseCrashlytics.getInstance()::recordException)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<BeerHolidayInteractor.Output>() {
                    override fun onSuccess(output: BeerHolidayInteractor.Output) {
                        view?.hideLoadingMarker()
                        view?.updateAddressInformation(output.stores)
                    }

                    override fun onError(e: Throwable) {
                        view?.hideLoadingMarker()
                    }
                })
        )
    }

    /**
     * Builds a fresh observer on each call because a DisposableSingleObserver can be subscribed
     * only once; sharing one between the two loadStores overloads would break the second
     * subscription.
     */
    private fun loadStoreObserver(): DisposableSingleObserver<BeerHolidayInteractor.Output> {
        return object : DisposableSingleObserver<BeerHolidayInteractor.Output>() {
            override fun onSuccess(output: BeerHolidayInteractor.Output) {
                view?.addMapMarkers(output.stores)
            }

            override fun onError(e: Throwable) {
                Log.e(TAG, "error getting beer holiday stores", e)
            }
        }
    }

    override fun goToStoreProducts(store: Colmado, modeOption: String, mustAddProducts: MutableList<String>) {
        view?.showLoadingDialog()
        // A store with no id is still sent, with an empty string in place of the id.
        disposables.add(
            beerHolidayInteractor.fetchProductsByStore(store.id ?: "", modeOption, mustAddProducts)
                .doOnError(FirebaseCrashlytics.getInstance()::recordException)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<BeerHolidayInteractor.Output>() {
                    override fun onSuccess(output: BeerHolidayInteractor.Output) {
                        view?.hideLoadingDialog()
                        // A response can arrive without an error and still be unsuccessful; in
                        // that case its message is shown in a dialog and no navigation happens.
                        if (output.isSuccessful) {
                            view?.goToStoreProducts(store, output.products)
                        }
                        else {
                            view?.showDialogMessage(DialogMessage(output.message))
                        }
                    }

                    // Failures of the Single end here. The loading dialog is hidden before the
                    // interactor turns the exception into a dialog message, so the spinner does
                    // not stay behind the message.
                    override fun onError(e: Throwable) {
                        Log.d(TAG, e.message, e)
                        view?.hideLoadingDialog()
                        view?.showDialogMessage(beerHolidayInteractor.getErrorMessageFromException(e))
                    }
                })
        )
    }

    override fun refreshLocation() {

    }

    /**
     * Submits the answers for the store held by the interactor, using an empty string as the code
     * when no store is selected. On success the form is reset before the view is told the survey
     * is complete.
     */
    override fun sendSurvey(answers: List<BeerHolidayQuestion>, comment: String) {
        view?.showLoadingDialog()
        disposables.add(
            beerHolidayInteractor.submitSurvey(beerHolidayInteractor.selectedStore?.cnd_code ?: "", answers, comment)
                .doOnError(FirebaseCrashlytics.getInstance()::recordException)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<BeerHolidayInteractor.Output>() {
                    override fun onSuccess(successResponse: BeerHolidayInteractor.Output) {
                        view?.hideLoadingDialog()
                        view?.resetSurvey()
                        view?.onSendSurveyComplete()
                    }

                    override fun onError(e: Throwable) {
                        view?.hideLoadingDialog()
                        view?.showDialogMessage(beerHolidayInteractor.getErrorMessageFromException(e))
                    }
                })
        )
    }


    /**
     * Delegates to the interactor; the presenter keeps no cart state of its own.
     */
    override fun cleanShoppingCart() {
        beerHolidayInteractor.cleanShoppingCart()
    }
}
