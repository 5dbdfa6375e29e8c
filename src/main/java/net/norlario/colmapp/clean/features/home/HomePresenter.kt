/*
 * Drives the home screen: each Presenter call reads from HomeInteractor, StoreInteractor or the
 * repositories and pushes the result to the attached view, which may be null, so every view call
 * is null-safe. Asynchronous calls observe on the Android main thread, record errors in
 * Crashlytics, and are kept in one CompositeDisposable. It also schedules a periodic product
 * refresh with WorkManager and turns deep links into ActionDispatcher actions.
 */
package net.norlario.colmapp.clean.features.home

import android.net.Uri

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.WorkManager

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableSingleObserver

import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.data.models.dialog.DialogMessage
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuEvent
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.data.source.repositories.ProductsRepository
import net.norlario.colmapp.clean.services.UpdateProductInventoryWorker
import net.norlario.colmapp.clean.usecases.actiondispatcher.ActionDispatcherFactory
import net.norlario.colmapp.clean.usecases.store.StoreInteractor

class HomePresenter<V : HomeContract.View> : BasePresenter<V>(), HomeContract.Presenter<V> {

    private val homeInteractor = HomeInteractor()
    private val storeInteractor = StoreInteractor()

    private val eventSessionRepository  = EventSessionRepository
    private val productsRepository = ProductsRepository

    private val disposables = CompositeDisposable()

    /**
     * clear disposes every tracked subscription but leaves the container usable, unlike dispose,
     * after which any added subscription is disposed at once.
     */
    override fun cleanDisposables() {
        disposables.clear()
    }

    override fun setUpRefreshProduct() {
        // Nothing is scheduled when the interactor has no context.
        homeInteractor.context?.let {
            val request = UpdateProductInventoryWorker.request
            // Because of the unique name and KEEP, an already enqueued "RefreshProducts" work wins
            // and the new request is dropped, so repeated setup does not restart the schedule.
            WorkManager
                    .getInstance(it)
                    .enqueueUniquePeriodicWork("RefreshProducts", ExistingPeriodicWorkPolicy.KEEP, request.workRequest)
        }
    }

    override fun setUpBannerAndPromotions() {
        val promotionsAndBanners = homeInteractor.run {
            // A null session or event falls to else, which, like Delivery, uses the regular
            // slides; the four session modes listed use the check-in slides.
            when (eventSession?.event) {
                HomeMenuEvent.Event, HomeMenuEvent.Checkin, HomeMenuEvent.Play, HomeMenuEvent.Channel -> {
                    getCheckinPromotionsAndBanners()
                }
                HomeMenuEvent.Delivery -> { getPromotionsAndBanners() }
                else -> { getPromotionsAndBanners() }
            }
        }
        view?.showPromotions(promotionsAndBanners)
    }

    override fun parseDeepLink(deepLink: String) {
        // Firebase dynamic links wrap the real link in the "link" query parameter
        val uri = if (Regex("^(http|https)?://colmapp\\.page\\.link").containsMatchIn(deepLink)) {
            val firebaseLink = Uri.parse(deepLink)
            // If the wrapped link has no "link" parameter, the method returns without dispatching.
            Uri.parse(firebaseLink.getQueryParameter("link") ?: return)
        } else {
            Uri.parse(deepLink)
        }
        val actionDispatcher = ActionDispatcherFactory.fromLink(uri)
        // A null dispatcher means no action runs.
        actionDispatcher?.let {
            view?.performDispatcherAction(uri, it)
        }
    }

    override fun loadStoresByLocation(eventSession: EventSession) {
        view?.showLoadingDialog()
        val disposable: Disposable = storeInteractor.getStoresByEventWithLocation(eventSession)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { FirebaseCrashlytics.getInstance().recordException(it) }
                .subscribeWith(object : DisposableSingleObserver<StoreInteractor.Output>() {
                    override fun onSuccess(output: StoreInteractor.Output) {
                        view?.hideLoadingDialog()
                        // An unsuccessful output is not a stream error: the dialog is still
                        // hidden, but its message is shown instead of navigating.
                        if (output.isSuccessful) {
                            view?.goToStoreList(output.stores, eventSession)
                            return
                        }
                        view?.showDialogMessage(DialogMessage(output.message))
                    }

                    override fun onError(e: Throwable) {
                        view?.hideLoadingDialog()
                        view?.showDialogMessage(storeInteractor.getErrorMessageFromException(e))
                    }
                })
        disposables.add(disposable)
    }

    override fun setupView() {
        val eventSession = eventSessionRepository.eventSession
        view?.setupEventSession(eventSession)
    }

    override fun setUpSearch() {
        val products = productsRepository.products
        view?.setUpSearchBar(products)
    }

    override fun getLabelMessage() {
        val disposable: Disposable = homeInteractor.getPersistentMessage()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { FirebaseCrashlytics.getInstance().recordException(it) }
                .subscribeWith(object : DisposableSingleObserver<String>() {
                    override fun onSuccess(message: String) {
                        // Empty strings from failed or message-less responses are not shown;
                        // stream errors are only recorded by doOnError.
                        if (message.isNotEmpty()) {
                            view?.showLabelMessage(message)
                        }
                    }

                    override fun onError(e: Throwable) {}
                })
        disposables.add(disposable)
    }

    override fun updateBannerAndPromotions() {
    }
}
