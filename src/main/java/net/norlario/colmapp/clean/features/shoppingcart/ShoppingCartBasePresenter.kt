/*
 * Runs the shopping cart bar's store-selection, social-login and save-address flows, and reports
 * their results to a ShoppingCartBarBaseContract.View. getBestAvailableStore and
 * getAvailableProductsByStore both run an interactor off the main thread and pass the resulting
 * PreShoppingCartStore to selectStore. selectStore either resets the cart to that store and opens
 * the cart or shows the no-stores message. loginWithSocialNetwork sends a verified user on to
 * saveAddressAndContinue, which writes a pre-call cart snapshot back once the address is stored.
 * Every subscription goes into one CompositeDisposable, which cleanDisposables clears, and attach
 * must be called first or every view call is skipped.
 */
package net.norlario.colmapp.clean.features.shoppingcart

import android.util.Log

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.data.models.dialog.DialogMessage
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository
import net.norlario.colmapp.clean.data.source.repositories.StoreRepository
import net.norlario.colmapp.clean.features.prelogin.PreLoginInteractor
import net.norlario.colmapp.clean.features.register.RegisterPresentationModel
import net.norlario.colmapp.clean.usecases.address.AddressInteractor
import net.norlario.colmapp.clean.usecases.preshoppingcart.PreShoppingCartInteractor
import net.norlario.colmapp.clean.usecases.user.AuthenticationInteractor
import net.norlario.colmapp.model.entities.Address
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.Customer
import net.norlario.colmapp.model.entities.PreShoppingCartStore
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.utils.login.LoginHelper

/**
 * The constructor defaults build real interactors and use the EventSessionRepository object, so
 * callers only pass arguments to substitute them.
 */
class ShoppingCartBasePresenter(
    private val preShoppingCartInteractor: PreShoppingCartInteractor = PreShoppingCartInteractor(),
    private val bestStoreAvailableInteractor: BestStoreAvailableInteractor = BestStoreAvailableInteractor(),
    private val eventSessionRepository: EventSessionRepository = EventSessionRepository,
    private val preLoginInteractor: PreLoginInteractor = PreLoginInteractor(),
    private val addressInteractor: AddressInteractor = AddressInteractor()
) : BasePresenter<ShoppingCartBarBaseContract.View>(),
    ShoppingCartBarBaseContract.Presenter<ShoppingCartBarBaseContract.View> {
    /**
     * Holds the subscriptions from loadStoresByProducts, loginWithSocialNetwork and
     * saveAddressAndContinue, and the one in getAvailableProductsByStore.
     */
    val compositeDisposable = CompositeDisposable()
    /**
     * Log tag, set to the fully qualified class name.
     */
    private val TAG = ShoppingCartBasePresenter::class.java.name
    /**
     * With no stores the error message is shown, but with stores and an empty cart the method
     * returns without a loading dialog, a request or any message.
     */
    override fun getBestAvailableStore() {
        val availableStores = StoreRepository.getStoresList()
        if (availableStores.isNotEmpty()) {
            val allProducts = ShoppingCartRepository.getAllProducts()
            if (allProducts.isNotEmpty()) {
                loadStoresByProducts(availableStores, allProducts)
            }
        } else {
            view?.showErrorMessage("No hay tiendas disponibles para tu dirección o con el método pago exclusivo de alguno de los productos que seleccionaste en el carrito.")
        }
    }

    /**
     * Asks the interactor to rebuild the cart against one chosen store, then sends the result
     * through the same selectStore path as loadStoresByProducts.
     */
    override fun getAvailableProductsByStore(store: Colmado) {
        view?.showLoadingDialog()
        compositeDisposable.add(bestStoreAvailableInteractor.updateShopingCartWithStore(store)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<PreShoppingCartStore>() {
                override fun onSuccess(store: PreShoppingCartStore) {
                    view?.hideLoadingDialog()
                    val eventSession = eventSessionRepository.eventSession
                    selectStore(store, eventSession)
                }

                // Failures here are only logged, so the user sees the loading dialog close with no
                // message.
                override fun onError(e: Throwable) {
                    view?.hideLoadingDialog()
                    e.printStackTrace()
                    Log.e(TAG, e.message)
                }

            }))
    }

    /**
     * Passes the interactor a new mutable copy of the cart's products, so the list returned by
     * ShoppingCartRepository is not the one handed over.
     */
    private fun loadStoresByProducts(
        availableStores: List<Colmado>,
        allProducts: List<Product>
    ) {
        view?.showLoadingDialog()
        compositeDisposable.add(
            bestStoreAvailableInteractor.getBestAvailableStore(
                availableStores,
                allProducts.toMutableList()
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<PreShoppingCartStore>() {
                    override fun onSuccess(store: PreShoppingCartStore) {
                        view?.hideLoadingDialog()
                        val eventSession = eventSessionRepository.eventSession
                        selectStore(store, eventSession)
                    }

                    // Only an IndexOutOfBoundsException is shown as the no-stores message; any
                    // other error is only logged.
                    override fun onError(e: Throwable) {
                        view?.hideLoadingDialog()
                        if(e is IndexOutOfBoundsException){
                            view?.showErrorMessage("No hay tiendas disponibles para tu dirección o con el método pago exclusivo de alguno de los productos que seleccionaste en el carrito.")
                        }
                        e.printStackTrace()
                        Log.e(TAG, e.message)
                    }

                })
        )
    }

    /**
     * The social network is fixed to GOOGLE for every call, and that value goes to the interactor,
     * the phone-confirmation screen and the register model.
     */
    override fun loginWithSocialNetwork(customer: Customer) {
        val socialNetwork = LoginHelper.SocialNetwork.GOOGLE
        view?.showLoadingDialog()
        compositeDisposable.add(
            preLoginInteractor.loginWithSocialRegister(
                socialNetwork,
                customer
            ).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(
                object : DisposableSingleObserver<AuthenticationInteractor.Output>() {
                    override fun onSuccess(output: AuthenticationInteractor.Output) {
                        view?.hideLoadingDialog()
                        // A successful login with an unverified phone goes to phone confirmation;
                        // with a verified phone it continues only when the view returns a saved
                        // address, and otherwise stops after hiding the dialog.
                        if (output.isSuccess) {
                            if (!output.customer.hasVerifiedPhone) {
                                view?.goToPhoneConfirmation(socialNetwork)
                            } else {
                                view?.getAddressFromPreferences()?.let {
                                    saveAddressAndContinue(it)
                                }
                            }
                        } else if (!output.userExists && output.isSocialTokenValid) {
                            output.customer.socialNetworkToken = customer.socialNetworkToken
                            output.customer.socialNetworkAuthCode = customer.socialNetworkAuthCode
                            val model = RegisterPresentationModel()
                            model.firstName = customer.firstname
                            model.lastName = customer.lastName
                            model.email = customer.email
                            model.socialNetworkToken = customer.socialNetworkToken
                            model.customer = customer
                            model.socialNetwork = socialNetwork
                            model.socialNetworkServerAuthCode = customer.socialNetworkAuthCode
                            model.isAdult = view?.getCustomerIsAdult()
                            // Marks the registration so that it returns to the shopping cart when
                            // it finishes.
                            model.shouldRedirectToShopingCart = true
                            view?.gotoSocialRegister(model, socialNetwork)
                        } else if (output.shouldValidateNumber) {
                            view?.goToPhoneConfirmation(socialNetwork)
                        } else {
                            view?.showDialogMessage(DialogMessage(output.message))
                        }
                    }

                    override fun onError(e: Throwable) {
                        view?.hideLoadingDialog()
                        // The interactor turns the exception into the message shown to the user.
                        view?.showDialogMessage(preLoginInteractor.getErrorMessageFromException(e))
                    }

                }
            )
        )
    }

    /**
     * A store passes only if neither flag is false; for example, is_store_open true and a null
     * isAvailability_status still selects the store.
     */
    private fun selectStore(store: PreShoppingCartStore, eventSession: EventSession?) {
        // Only an explicit "closed" or "unavailable" flag rejects the store
        if (store.store?.is_store_open != false) {
            if (store.store?.isAvailability_status != false) {
                // The cart is reset to the chosen store before the event session gets it and the
                // cart opens.
                preShoppingCartInteractor.resetShoppingCart(store);
                eventSession?.store = store.store
                view?.goToShoppingCart(eventSession)
                // Returning here keeps the error message below for stores that fail a check.
                return
            }
        }
        view?.showErrorMessage("No hay tiendas disponibles para tu dirección o con el método pago exclusivo de alguno de los productos que seleccionaste en el carrito.")
    }

    /**
     * Stores the view through the base presenter, and every later view?.call depends on it.
     */
    override fun attach(view: ShoppingCartBarBaseContract.View) {
        setView(view)
    }

    /**
     * Snapshots the cart before the address request, so on success the repository gets back
     * exactly the pre-call product list, whatever it holds after the call.
     */
    fun saveAddressAndContinue(address: Address) {
        val backupCart = ShoppingCartRepository.getAllProducts()
        view?.showLoadingDialog()
        compositeDisposable.add(
            addressInteractor.addAddress(
                address,
                EventSessionRepository.eventSession?.eventName, true
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<AddressInteractor.Output>() {
                    override fun onSuccess(t: AddressInteractor.Output) {
                        view?.hideLoadingDialog()
                        view?.notifyUserRegister()
                        // With an empty snapshot the user is notified of the registration but the
                        // cart does not open.
                        if (backupCart.isNotEmpty()) {
                            ShoppingCartRepository.replaceProducts(backupCart)
                            view?.goToShoppingCart(eventSessionRepository.eventSession)
                        }
                    }

                    // On failure the snapshot is not written back and the error is shown.
                    override fun onError(e: Throwable) {
                        view?.hideLoadingDialog()
                        view?.showDialogMessage(preLoginInteractor.getErrorMessageFromException(e))
                    }
                })
        )
    }

    /**
     * clear() disposes every pending subscription but leaves the container usable, so this
     * presenter can still start new requests afterwards.
     */
    override fun cleanDisposables() {
        compositeDisposable.clear()
    }
}
