/*
 * Runs the splash startup sequence as one Rx chain: refresh the auth token, run the init-load
 * process for a signed-in user, then fetch settings, with each step overwriting the shared
 * output's success flag and message. The result picks the route: guests go to the first screen,
 * and signed-in users follow a pending deep-link action. When there is no deep-link action, their
 * saved addresses are loaded and stored before the address view opens. Every subscription goes
 * into one CompositeDisposable, so clearing it cancels whatever step is still pending.
 */
package net.norlario.colmapp.clean.features.splashscreen

import android.util.Log
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.data.models.address.ListAddressResponse
import net.norlario.colmapp.clean.data.source.repositories.AddressRepository
import net.norlario.colmapp.clean.usecases.settings.InitLoadInteractor
import net.norlario.colmapp.clean.usecases.settings.SettingsInteractor
import net.norlario.colmapp.clean.usecases.user.TokenRefreshInteractor
import net.norlario.colmapp.clean.utils.AddressConverter
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.utils.address.AddressUtility
import retrofit2.Response

class SplashScreenPresenter<V: SplashScreenContract.View> : BasePresenter<V>(), SplashScreenContract.Presenter<V> {

    private val TAG = SplashScreenPresenter::class.java.simpleName
    val splashScreenInteractor = SplashScreenInteractor()
    private val settingsInteractor = SettingsInteractor()
    private val tokenRefreshUseCase = TokenRefreshInteractor()
    private val disposables = CompositeDisposable()
    private val initLoadInteractor =  InitLoadInteractor()

    override fun startLoginProcess() {
        // Only the first element of the pair is used, and it is stored in the repository before
        // the token refresh starts.
        val userAndSocialNetwork = splashScreenInteractor.getUserAndSocialNetwork()
        splashScreenInteractor.loadUserInRepository(userAndSocialNetwork.first)

        val disposable = tokenRefreshUseCase.refreshAuthToken()
                .flatMap { authOutput ->
                    splashScreenInteractor.startProcess()
                    // A null or blank entity_id counts as a guest: null gives true through the
                    // elvis, "" gives true, and "42" gives false.
                    val isGuest = authOutput.customer.entity_id?.isBlank() ?: true
                    val output = SplashScreenOutput().apply {
                        this.isGuest = isGuest
                        this.isSuccess = authOutput.isSuccess
                        this.message = authOutput.message
                    }

                    // Only signed-in users run init-load, and its success flag and message replace
                    // the ones from the token refresh.
                    if (!output.isGuest) {
                        splashScreenInteractor.getInitLoadProcess().flatMap {
                            output.isSuccess = it.isSuccess
                            output.message = it.message
                            Single.just(output)
                        }
                    }
                    else{
                        Single.just(output)
                    }
                }
                .flatMap { output->
                    settingsInteractor.fetchSettings().flatMap {
                        output.isSuccess = it.isSuccess
                        output.message = it.message
                        Single.just(output)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : DisposableSingleObserver<SplashScreenOutput>() {
                    override fun onSuccess(output: SplashScreenOutput) {
                        if (!output.isGuest) {
                            val deepLinkAction = splashScreenInteractor.getDeepLinkAction()
                            if(deepLinkAction == null) {

                                // This inner chain has its own subscription, which is added to the
                                // same disposables below so cleanDisposables also cancels it.
                                val disp = initLoadInteractor.getInitLoadAddress()
                                        .subscribeOn(Schedulers.io())
                                        .flatMap{ response: Response<BaseResponse<ListAddressResponse>> ->

                                            if(response.isSuccessful){
                                                // A successful response without data throws here.
                                                // That error goes to onError below, which shows the
                                                // error and exits.
                                                val addressListResponse = response.body()?.data ?: throw NullPointerException()
                                                //Save address
                                                addressListResponse.addresses?.let{addressList->
                                                    val addresses = AddressConverter.convertToAddress(addressList)
                                                    // Addresses go to both the repository and the
                                                    // AddressUtility singleton, and a null address list
                                                    // leaves both unchanged.
                                                    AddressRepository.addresses = addresses
                                                    AddressUtility.getInstance().addresses = addresses
                                                }


                                            }

                                            // An unsuccessful HTTP response is not an error here:
                                            // the save is skipped and onSuccess still opens the
                                            // address view.
                                            val output = InitLoadInteractor.Output().apply {
                                                this.isSuccess = response.isSuccessful
                                                this.message = response.message()
                                                this.shouldCallInitLoad = false
                                            }

                                            Single.just(output)
                                        }
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeWith(object : DisposableSingleObserver<InitLoadInteractor.Output>() {

                                            override fun onSuccess(t: InitLoadInteractor.Output) {
                                                view?.goToAddressView()
                                            }
                                            override fun onError(e: Throwable) {
                                                Log.d(TAG, e.message, e)
                                                view?.showErrorMessageAndExit(e)
                                            }
                                        })

                                disposables.add(disp)

                            }
                            else {
                                // With a pending deep-link action, address loading is skipped
                                // entirely.
                                view?.goToDeepLinkAction(deepLinkAction)
                            }
                        } else {
                            view?.goToFirstScreen()
                        }
                    }

                    // A failure in the token refresh, init-load or settings step ends here, and no
                    // route is taken.
                    override fun onError(e: Throwable) {
                        Log.d(TAG, e.message, e)
                        view?.showErrorMessageAndExit(e)
                    }
                })
        disposables.add(disposable)
    }

    override fun cleanDisposables() {
        // clear disposes the current subscriptions but leaves the container usable, so later
        // subscriptions can still be added.
        disposables.clear()
    }
}
