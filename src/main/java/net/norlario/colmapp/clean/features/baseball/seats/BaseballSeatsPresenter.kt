/*
 * Loads a store's stadium seats through the interactor, takes the result on the main thread and
 * hands it, with the saved seat settings, to the view. The loading dialog is shown before the
 * request and hidden on both success and error. Each subscription is held in one composite
 * disposable, which cleanDisposables disposes.
 */
package net.norlario.colmapp.clean.features.baseball.seats

import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.data.models.baseball.BaseballSettings
import net.norlario.colmapp.clean.features.baseball.BaseballInteractor

class BaseballSeatsPresenter<V : BaseballSeatsContract.View> :
    BasePresenter<V>(), BaseballSeatsContract.Presenter<V> {

    val interactor = BaseballInteractor()
    /**
     * Once disposed, a CompositeDisposable disposes any subscription added later right away, so
     * loadSeats after cleanDisposables delivers nothing.
     */
    val disposables = CompositeDisposable()

    override fun cleanDisposables() {
        disposables.dispose()
    }

    override fun saveStadiumSeatsAndGoToHome(section: String, row: String, seat: String) {
        // Navigation follows at once; nothing here waits for or checks the result of the save.
        interactor.saveBaseballSettings(BaseballSettings(section, row, seat))
        view?.goToBaseballHome()
    }

    override fun loadSeats(storeId: String) {
        view?.showLoadingDialog()

        val subscription = interactor.getStadiumSeats(storeId)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { FirebaseCrashlytics.getInstance().recordException(it) }
            .subscribeWith(object : DisposableSingleObserver<BaseballInteractor.Output>() {
                override fun onSuccess(output: BaseballInteractor.Output) {
                    view?.hideLoadingDialog()
                    // Saved settings are read only after the seats arrive, on the main thread.
                    val savedBaseballSettings = interactor.getSavedBaseballSettings()
                    // A null seat list leaves the view unchanged, though the dialog is already
                    // hidden.
                    output.seats?.let {
                        view?.updateView(
                            it, savedBaseballSettings
                        )
                    }
                }

                override fun onError(e: Throwable) {
                    view?.hideLoadingDialog()
                    view?.showDialogMessage(interactor.getErrorMessageFromException(e))
                }
            })
        disposables.add(subscription)
    }
}
