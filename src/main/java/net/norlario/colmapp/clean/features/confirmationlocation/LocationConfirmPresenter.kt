/*
 * Drives the location confirmation screen by calling the interactor and pushing results to the
 * attached view, which may be null, so each update is silently skipped while no view is attached.
 * Autocomplete and the store-availability email run as singles whose observers go into one
 * CompositeDisposable, and cleanDisposables releases them together. The coverage lookup is an
 * observable moved to the main thread, and its observer is returned to the caller instead of being
 * stored. The email and coverage calls show the loading dialog first and hide it on both success
 * and error.
 */
package net.norlario.colmapp.clean.features.confirmationlocation

import android.util.Log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.observers.DisposableSingleObserver
import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.data.models.locationconfirmation.SuggestedPlace
import net.norlario.colmapp.clean.usecases.confirmlocation.LocationConfirmInteractor
import net.norlario.colmapp.model.dto.StoreAvailbleNotificationRequest

class LocationConfirmPresenter : BasePresenter<LocationConfirmationContract.View>(),
    LocationConfirmationContract.Presenter<LocationConfirmationContract.View> {
    private var interactor: LocationConfirmInteractor = LocationConfirmInteractor()
    /**
     * Collects the subscriptions of searchAutoComplete and sendEmailNotificationAvailableStore
     * only; getStoreByGuessToken's observer is never added here.
     */
    private val disposables = CompositeDisposable()
    override fun addLocationGuessUser(
        key: String,
        value: String
    )
    {
        interactor.setPreference(key, value)
    }
    override fun searchAutoComplete(word: String) {

        val singleObserver = object : DisposableSingleObserver<List<SuggestedPlace>>() {
            override fun onSuccess(t: List<SuggestedPlace>) {
                view?.searchSuggestionPlaces(t)
            }

            override fun onError(e: Throwable) {
                // Failures are only logged, so the view keeps whatever suggestions it already
                // showed.
                Log.d(e.message, e.message)
            }
        }

        disposables.add(interactor.searchAutoComplete(word).subscribeWith(singleObserver))
    }
    override fun sendEmailNotificationAvailableStore(
        email: String,
        lat: String,
        lng: String
    ) {
        val request = StoreAvailbleNotificationRequest()
        request.email = email
        request.latitud = lat
        request.longitud = lng

        val singleObserver = object : DisposableSingleObserver<LocationConfirmInteractor.Output>()
        {
            override fun onSuccess(t: LocationConfirmInteractor.Output)
            {
               view?.hideLoadingDialog()
               // Output.message must be non-null here, or the !! operator throws a
               // NullPointerException.
               view?.successOperation(t.message!!)
            }

            override fun onError(e: Throwable) {
                // On failure the dialog is hidden but no message reaches the view.
                view?.hideLoadingDialog()
            }
        }

        // Shown before subscribing, so an emission that arrives synchronously still hides the
        // dialog after it was shown.
        view?.showLoadingDialog()

        disposables.add(interactor.sendEmailNotificationAvailableStore(request).subscribeWith(singleObserver))
    }
    override fun getStoreByGuessToken(
        lat: String,
        lng: String
    ): DisposableObserver<LocationConfirmInteractor.Output>
    {
        view?.showLoadingDialog()

        val singleObserver = interactor.getStoreByGuessToken(lat, lng)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<LocationConfirmInteractor.Output>()
            {
                override fun onNext(t: LocationConfirmInteractor.Output)
                {
                    view?.setNotStoreCoverageUI(t.isThereCoverage)

                   view?.hideLoadingDialog()
                }

                override fun onError(e: Throwable)
                {
                    // A failed lookup is shown the same way as a location without store coverage.
                    view?.setNotStoreCoverageUI(false)

                    view?.hideLoadingDialog()
                }

                override fun onComplete() {
                }

            })
        // Because this observer is not in disposables, the caller must dispose it;
        // cleanDisposables does not.
        return singleObserver
    }

    override fun goToAddress() {
        view?.goToAddress()
    }

    override fun cleanDisposables()
    {
        // clear disposes every held subscription but leaves the container usable for later
        // additions.
        disposables.clear()
    }

}
