/*
 * Runs two RxJava chains for the prehome screen and hands their results to the attached view on
 * the main thread. One chain is the notification count, and the other is the init load followed by
 * a chat connection. Both subscriptions go into one CompositeDisposable. Once cleanDisposables has
 * disposed it, any later subscription is disposed as soon as it is added, so these calls stop
 * doing work. Errors from either chain are recorded in Crashlytics and never reach the view.
 */
package net.norlario.colmapp.clean.features.prehome

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver

import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.data.source.repositories.UserRepository
import net.norlario.colmapp.clean.features.main.MainInteractor
import net.norlario.colmapp.clean.usecases.chat.ChatInteractor
import net.norlario.colmapp.clean.usecases.settings.InitLoadInteractor

class PrehomeActivityPresenter: BasePresenter<PrehomeActivityContract.View>(),
    PrehomeActivityContract.Presenter<PrehomeActivityContract.View>{

    private val mainInteractor = MainInteractor()
    private val initLoadInteractor = InitLoadInteractor()
    private val chatInteractor = ChatInteractor()
    private val disposables = CompositeDisposable()

    override fun cleanDisposables() {
        disposables.dispose()
    }

    override fun fetchNotificationCount() {
        // On failure the error is recorded by doOnError and then ignored, so the view keeps
        // whatever count it last showed.
        val disposable = mainInteractor.loadNotificationCount()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { FirebaseCrashlytics.getInstance().recordException(it) }
            .subscribeWith(object : DisposableSingleObserver<MainInteractor.Output>() {
                override fun onSuccess(output: MainInteractor.Output) {
                    // The view is nullable here, so a result that arrives after the view detaches
                    // is dropped.
                    view?.showNotificationCount(output.notificationCount)
                }

                override fun onError(e: Throwable) {
                    //Do nothing
                }
            })

        disposables.add(disposable)
    }

    /**
     * The init-load result only acts as a trigger; once it succeeds, the chat service is connected
     * for the current customer.
     */
    override fun silentlyPerformInitLoad() {
        val disposable = initLoadInteractor.fetchInitLoad()
            .flatMap {
                // UserRepository.customer must be set by this point. Otherwise the !! throws
                // inside flatMap, and RxJava delivers that as onError.
                chatInteractor.connectChatService(UserRepository.customer!!)
            }
            .flatMap { outputIsSuccessfullyConnected ->
                Single.just(outputIsSuccessfullyConnected)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { FirebaseCrashlytics.getInstance().recordException(it) }
            .subscribeWith(object : DisposableSingleObserver<Boolean>() {
                // The Boolean is not checked, so initLoadPerformed runs whether the chat
                // connection reported true or false.
                override fun onSuccess(t: Boolean) {
                    view?.initLoadPerformed()
                }

                override fun onError(e: Throwable) {
                    // Reading the message has no effect; the failure is recorded only by doOnError
                    // above, and the view is not told.
                    e.message
                }
            })

        disposables.add(disposable)
    }

}
