/*
 * Sends a password change through ProfileInteractor and reports the result to the attached view.
 * The loading dialog is shown before subscribing and hidden on both success and error. Errors are
 * sent to Crashlytics before the result moves to the main thread. The subscription is kept in
 * disposables so that cleanDisposables can drop a pending result.
 */
package net.norlario.colmapp.clean.features.changepassword

import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.data.models.dialog.DialogMessage
import net.norlario.colmapp.clean.usecases.profile.ProfileInteractor

class ChangePasswordPresenter : BasePresenter<ChangePasswordContract.View>(),
  ChangePasswordContract.Presenter {

  val interactor = ProfileInteractor()
  val disposables = CompositeDisposable()

  override fun cleanDisposables() {
    disposables.clear()
  }

  override fun changePassword(
    newPassword: String,
    currentPassword: String,
    confirmNewPassword: String
  ) {
    view?.showLoadingDialog()
    // doOnError sits before observeOn, so the exception is recorded on the upstream thread; only
    // the observer callbacks, which touch the view, run on the main thread.
    val disposable = interactor.changePassword(newPassword, currentPassword, confirmNewPassword)
      .doOnError { FirebaseCrashlytics.getInstance().recordException(it) }
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeWith(object : DisposableSingleObserver<ProfileInteractor.Output>() {
        override fun onSuccess(output: ProfileInteractor.Output) {
          view?.hideLoadingDialog()
          // A failed Output is not an exception: its message goes in a dialog and the screen stays
          // open, while success closes it.
          if (output.isSuccess) {
            view?.showMessageAndClose(output.message)
          } else {
            view?.showDialogMessage(DialogMessage(output.message))
          }
        }

        override fun onError(e: Throwable) {
          view?.hideLoadingDialog()
          view?.showDialogMessage(interactor.getErrorMessageFromException(e))
        }
      })
    // clear() disposes pending work but keeps the composite usable, so changePassword can be
    // called again after cleanDisposables.
    disposables.add(disposable)
  }
}
