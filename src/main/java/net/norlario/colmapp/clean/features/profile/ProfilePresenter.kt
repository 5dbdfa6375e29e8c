/*
 * Checks the phone number, then sends the edited profile to ProfileInteractor on an IO thread and
 * reports the result to the view on the main thread. updateCustomer shows the loading dialog and
 * validates the phone synchronously through ValidationInteractor. Only when the phone passes does
 * it build a ProfilePresentationModel and subscribe. Every path hides the dialog and shows a
 * titled message. Pending subscriptions are collected in a shared CompositeDisposable that
 * cleanDisposables empties.
 */
package net.norlario.colmapp.clean.features.profile

import android.app.Activity
import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import java.util.Date

import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.features.register.ValidationInteractor
import net.norlario.colmapp.clean.usecases.profile.ProfileInteractor
import net.norlario.colmapp.clean.usecases.profile.ProfilePresentationModel

/**
 * Implementación del contrato [ProfileContract.Presenter].
 * Permite editar la información del usuario.
 */
class ProfilePresenter : BasePresenter<ProfileContract.View>(),
    ProfileContract.Presenter<ProfileContract.View> {

    private val profileInteractor = ProfileInteractor()
    private val validationInteractor = ValidationInteractor()

    /**
     * Public and shared by every updateCustomer call, so several requests can be in flight and
     * cleared together.
     */
    val disposables = CompositeDisposable()

    override fun saveCustomer(
        activity: Activity?,
        name: String,
        lastName: String,
        email: String,
        phone: String,
        profileDate: Date?,
        showDialog: Boolean,
        socialId: String
    ) {

    }

    override fun updateCustomer(
        name: String,
        lastName: String,
        email: String,
        socialId: String,
        phone: String,
        profileDate: Date?,
        identificationType: String,
        gender: String
    ) {
        // The dialog is shown before validation, so it stays visible during the blocking phone
        // check. The invalid-phone branch must hide it again.
        view?.showLoadingDialog()

        // This runs on the caller's thread and waits for the check to finish before any request is
        // built.
        if (isPhoneValid(phone)) {
            val disposable = profileInteractor.updateProfile(
                    ProfilePresentationModel(
                            name,
                            lastName,
                            email,
                            phone,
                            socialId = socialId
                    ))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<ProfileInteractor.Output>() {
                    override fun onSuccess(output: ProfileInteractor.Output) {
                        view?.hideLoadingDialog()
                        // A completed call with isSuccess false is treated as a failure but does
                        // not reach onError. It shows the same error text as an exception does.
                        if (output.isSuccess) {
                            view?.showMessage("Información",
                                "Su información de perfil fue actualizada exitosamente")
                        } else {
                            view?.showMessage("Error",
                                "No se pudo actualizar la información de su perfil."
                            )
                        }
                    }

                    // Reached when the interactor's Single fails. The error is printed, recorded
                    // in Crashlytics and logged; toString keeps a null message from breaking
                    // Log.e.
                    override fun onError(e: Throwable) {
                        view?.hideLoadingDialog()
                        e.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(e)
                        Log.e("ProfilePresenter", e.message.toString())
                        view?.showMessage("Error",
                            "No se pudo actualizar la información de su perfil."
                        )
                    }
                })

            // Registering the subscription lets cleanDisposables dispose it while the request is
            // still pending.
            disposables.add(disposable)
        } else {
            view?.hideLoadingDialog()
            view?.showMessage(
                "Información",
                "El telefono introducido no tiene un formato valido")
        }
    }

    /**
     * subscribeOn moves the check to an IO thread, but blockingGet still blocks the calling thread
     * until the result arrives. onErrorReturn maps any error to false, so a failed check is
     * reported to the user as an invalid phone format.
     */
    private fun isPhoneValid(phoneText: String): Boolean =
        validationInteractor.checkPhone(phoneText)
            .subscribeOn(Schedulers.io())
            .doOnError { it.printStackTrace() }
            .onErrorReturn { false }
            .blockingGet()

    /**
     * clear disposes every held subscription and leaves the container usable for later
     * updateCustomer calls, unlike dispose.
     */
    override fun cleanDisposables() {
        disposables.clear()
    }
}
