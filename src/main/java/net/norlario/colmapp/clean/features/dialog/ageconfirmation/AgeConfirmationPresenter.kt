/*
 * Sends the age agreement through ProfileInteractor on an IO thread and handles the result on the
 * main thread. On success it tells the attached view and sets the shared adult observer to true.
 * On error it prints the exception and records it with Crashlytics, but the view is never told.
 * Guests skip the request; only their flag is written to preferences. Each subscription is held in
 * disposables until cleanDisposables clears it.
 */
package net.norlario.colmapp.clean.features.dialog.ageconfirmation

import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import com.google.firebase.crashlytics.FirebaseCrashlytics

import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.data.source.local.PreferencesManager
import net.norlario.colmapp.clean.usecases.profile.ProfileInteractor
import net.norlario.colmapp.core.ColmappApplication
import net.norlario.colmapp.model.entities.Customer
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.utils.user.UserUtility

class AgeConfirmationPresenter(val profileInteractor: ProfileInteractor = ProfileInteractor()) :
    BasePresenter<AgeConfirmationContract.View>(), AgeConfirmationContract.AgeConfirmationPresenter<AgeConfirmationContract.View> {

    val disposables = CompositeDisposable()
    /**
     * Built from the application context at construction, so it is ready before any view attaches.
     */
    val preferencesManager = PreferencesManager(ColmappApplication.application.applicationContext)

    override fun setGuessIsAdultProperty(value: Boolean){
        preferencesManager.setIsAdult(value)
    }

    override fun updateUserAgeAgreement(customer: Customer, product: Product?) {

        disposables.add(
            profileInteractor.updateUserAgeAgreement(customer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<ProfileInteractor.Output>() {
                    override fun onSuccess(t: ProfileInteractor.Output) {
                        // Skipped when no view is attached, but the adult observer below is still
                        // updated.
                        view?.userAgreementAccepted(product)
                        // Both null and false become true.
                        if(UserUtility.getIsAdultObserver()!!.value != true){
                            UserUtility.getIsAdultObserver()!!.value = true
                        }

                    }

                    // The view gets no callback on failure. The dialog's loading flag stays set
                    // and the activity stays open.
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                })
        )
    }

    override fun cleanDisposables() {
        // clear disposes the current subscriptions but keeps the container usable for later calls.
        disposables.clear()
    }
}
