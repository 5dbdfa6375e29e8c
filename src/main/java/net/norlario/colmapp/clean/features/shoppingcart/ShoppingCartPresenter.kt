/*
 * Handles the shopping cart screen. It places orders, chooses the default payment method and the
 * best store for the cart, runs a Google social login started from the cart, and fetches a label
 * message. Each operation builds an RxJava Single from an interactor and delivers the result on
 * the Android main thread. The result goes back through the nullable view, so when the view is
 * null those calls do nothing. Every subscription joins one CompositeDisposable, which
 * cleanDisposables clears. ShoppingCartRepository and StoreRepository are shared objects that this
 * presenter reads and writes.
 */
package net.norlario.colmapp.clean.features.shoppingcart

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import java.net.SocketTimeoutException
import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.base.Constants
import net.norlario.colmapp.clean.data.models.dialog.DialogMessage
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuEvent
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.data.source.repositories.SettingsRepository
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository
import net.norlario.colmapp.clean.data.source.repositories.StoreRepository
import net.norlario.colmapp.clean.data.source.repositories.UserRepository
import net.norlario.colmapp.clean.features.finances.FinancesInteractor
import net.norlario.colmapp.clean.features.home.HomeInteractor
import net.norlario.colmapp.clean.features.prelogin.PreLoginInteractor
import net.norlario.colmapp.clean.features.register.RegisterPresentationModel
import net.norlario.colmapp.clean.usecases.address.AddressInteractor
import net.norlario.colmapp.clean.usecases.creditcard.CreditCardInteractor
import net.norlario.colmapp.clean.usecases.user.AuthenticationInteractor
import net.norlario.colmapp.model.dto.CreateOrderRequest
import net.norlario.colmapp.model.dto.CreditCard
import net.norlario.colmapp.model.entities.Address
import net.norlario.colmapp.model.entities.Customer
import net.norlario.colmapp.model.entities.PreShoppingCartStore
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.model.entities.Settings
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.Utility
import net.norlario.colmapp.utils.login.LoginHelper
import net.norlario.colmapp.utils.user.UserUtility

/**
 * Every collaborator except shoppingCartInteractor has a default: a fresh interactor or a
 * repository object. A caller can pass its own instance in place of any of them.
 */
class ShoppingCartPresenter(private val shoppingCartInteractor: ShoppingCartInteractor, private val creditCardInteractor: CreditCardInteractor = CreditCardInteractor(), private val financesInteractor: FinancesInteractor = FinancesInteractor(), private val settingsRepository: SettingsRepository = SettingsRepository, private val userRepository: UserRepository = UserRepository, private val bestStoreAvailableInteractor: BestStoreAvailableInteractor = BestStoreAvailableInteractor(), private val addressInteractor: AddressInteractor = AddressInteractor()) : BasePresenter<ShoppingCartContract.View>(), ShoppingCartContract.Presenter<ShoppingCartContract.View> {

    /**
     * Unlike the constructor collaborators, these two interactors are always created here and
     * cannot be passed in.
     */
    val preLoginInteractor = PreLoginInteractor()
    val homeInteractor = HomeInteractor()

    private val TAG = ShoppingCartPresenter::class.java.name

    /**
     * Holds every subscription this presenter starts. clear() disposes them but, unlike dispose(),
     * leaves the container usable, so later calls can still add to it.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Puts the event session on the request, creates the order, and may then update the customer's
     * default payment method to match the chosen one. The follow-up step runs for every emitted
     * output, whether or not output.isSuccess is true.
     */
    override fun createOrder(createOrderRequest: CreateOrderRequest, eventSession: EventSession) {
        view?.showLoadingDialog()

        // The request is changed in place, so the caller's object also carries the session and its
        // event name afterwards.
        createOrderRequest.eventSession = eventSession
        createOrderRequest.eventIdentifier =
            eventSession.eventName

        val disposable = shoppingCartInteractor.createOrder(createOrderRequest).flatMap { output ->
            val settings = settingsRepository.appSettingsMap[Settings.Code.DEFAULT_PAYMENT_METHOD_OPTIONS]
            // If the settings entry or its content is missing, the list is empty, no default is
            // found, and the order output passes through unchanged.
            val defaultPaymentMethods = settings?.content?.defaultPaymentMethods ?: emptyList()
            when (createOrderRequest.paymentMethod) {
                Utility.PaymentMethod.CASH -> {
                    // With no default method under this label the update is skipped.
                    val defaultPaymentMethod = defaultPaymentMethods.firstOrNull { it.label == "Efectivo" }
                    // The update is skipped when the customer's stored default, compared as text,
                    // already equals the chosen method's id.
                    if (defaultPaymentMethod == null || userRepository.customer?.defaultPaymentMethod.toString() == defaultPaymentMethod.id) {
                        Single.just(output)
                    } else {
                        // The update runs after createOrder has emitted. If it fails, the created
                        // order's output is still what onSuccess gets.
                        financesInteractor.updatePaymentMethod(defaultPaymentMethod).flatMap {
                            Single.just(output)
                        }.onErrorReturnItem(output)
                    }
                }
                Utility.PaymentMethod.CREDIT_CARD -> {
                    // Same flow as the cash branch, except it looks up the default method labelled
                    // "Token".
                    val defaultPaymentMethod = defaultPaymentMethods.firstOrNull { it.label == "Token" }
                    if (defaultPaymentMethod == null || userRepository.customer?.defaultPaymentMethod.toString() == defaultPaymentMethod.id) {
                        Single.just(output)
                    } else {
                        financesInteractor.updatePaymentMethod(defaultPaymentMethod).flatMap {
                            Single.just(output)
                        }.onErrorReturnItem(output)
                    }
                }
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<ShoppingCartInteractor.Output>() {
                // Server-side failures arrive here with isSuccess false. Thrown exceptions go to
                // onError instead.
                override fun onSuccess(output: ShoppingCartInteractor.Output) {
                    view?.hideLoadingDialog()
                    if (output.isSuccess) {
                        view?.removeCoupon()
                        // Both analytics events are logged before navigation, using the
                        // interactor's context.
                        LogEventUtility.logOrderPurchase(createOrderRequest.coupon, output.order, shoppingCartInteractor.context)
                        LogEventUtility.logPurchase(output.order, createOrderRequest.coupon, shoppingCartInteractor.context)
                        // Play and Event go to the baseball home, Channel goes to the event home
                        // with the session, and any other event goes to the general home.
                        when (eventSession.event) {
                            HomeMenuEvent.Play, HomeMenuEvent.Event -> {
                                view?.goToBaseballHomeActivity()
                            }
                            HomeMenuEvent.Channel -> {
                                view?.goToEventHomeActivity(eventSession)
                            }
                            else -> {
                                view?.goToHomeActivity()
                            }
                        }
                    } else {
                        // HTTP_ADULT_ERROR (417): the user has to accept the updated user agreement
                        if (output.errorCode != null && output.errorCode == Constants.HTTP_ADULT_ERROR) {
                            // Returns before the generic dialog and crash report. The !! throws if
                            // no customer is stored at the moment the view is present.
                            view?.updateUserAgreement(UserUtility.getCustomer()!!)
                            return
                        } else if (output.bannedPromotionError != null && output.bannedPromotionError!!) {
                            view?.showBannedPromotionsdialog()
                            return
                        }

                        // Any other failure shows the server message and is recorded in
                        // Crashlytics as a new Throwable built from that message.
                        view?.showDialogMessage(DialogMessage(output.message))
                        Log.e(TAG, "error trying to create orders::${output.order}")
                        FirebaseCrashlytics.getInstance().recordException(Throwable(output.message))
                        // When price-change data is present, the cart is re-read from the
                        // repository and passed with that data to the view. The view then marks
                        // the prices and shows the price-changed label.
                        output.priceChangedOrderError?.let {
                            val products = ShoppingCartRepository.getAllProducts()
                            view?.labelProductPricesAsFixed(products, it)
                            view?.showPriceChangedLabel()
                        }
                    }
                }

                // Timeouts get a fixed slow-connection message. Other exceptions are turned into a
                // dialog by the interactor. Both kinds are recorded in Crashlytics.
                override fun onError(e: Throwable) {
                    view?.hideLoadingDialog()

                    if (e is SocketTimeoutException) {
                        view?.showMessage("Error", "Conexion a Internet muy lenta")
                    } else {
                        view?.showDialogMessage(shoppingCartInteractor.getErrorMessageFromException(e))
                    }

                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            })

        compositeDisposable.add(disposable)
    }

    /**
     * Reads the cart synchronously on the calling thread.
     */
    override fun loadCartProducts() {
        val products = ShoppingCartRepository.getAllProducts()

        view?.showCart(products)
    }

    /**
     * Stores the coupon id in the shared cart repository, where other readers of that repository
     * see it.
     */
    override fun setCouponId(couponId: String) {
        ShoppingCartRepository.setCouponId(couponId)
    }

    override fun cleanDisposables() {
        compositeDisposable.clear()
    }

    /**
     * Decides which payment method to show and whether to lock it. Example: if a cart product is
     * limited to "Tarjeta", the card is shown locked, even when another product is limited to
     * "Efectivo". If only cash limits exist, cash is shown locked. With no limits, the user's
     * saved choice is shown unlocked.
     */
    override fun loadDefaultPaymentMethods() {
        val userSelectedPaymentMethod = financesInteractor.getUserSelectedPaymentMethod()
        val hasProductsLimitedByCash = ShoppingCartRepository.hasProductsLimitedByPaymentMethod("Efectivo")
        val hasProductsLimitedByCard = ShoppingCartRepository.hasProductsLimitedByPaymentMethod("Tarjeta")

        if(!hasProductsLimitedByCash && !hasProductsLimitedByCard) {
            // With no limits, the card is used only when the saved method's text equals the token
            // constant. Any other value, including an unset one, falls to cash.
            if (userSelectedPaymentMethod.toString() == Constants.CREDIT_CARD_TOKEN_PAYMENT_METHOD_ID) {
                setupCreditCardPaymentMethod(false)
            } else {
                setupCashPaymentMethod(false)
            }
        } else {
            if (hasProductsLimitedByCard) {
                setupCreditCardPaymentMethod(true)
            } else {
                setupCashPaymentMethod(true)
            }
        }
    }

    override fun findBestStoreAvailable(products: List<Product>, eventSession: EventSession?) {
        view?.showLoadingDialog()
        // The products list is copied into a mutable list before it is handed to the interactor.
        val disposable = bestStoreAvailableInteractor.getBestAvailableStore(StoreRepository.getStoresList(), products.toMutableList())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<PreShoppingCartStore>() {
                override fun onSuccess(preShoppingCartStore: PreShoppingCartStore) {
                    // The repository store is replaced only when the result carries a store. A
                    // null store leaves the previous one in place, but the UI is still refreshed.
                    preShoppingCartStore.store?.let { store ->
                        ShoppingCartRepository.setStore(store)
                    }
                    view?.hideLoadingDialog()
                    view?.refreshUI()
                }

                override fun onError(e: Throwable) {
                    view?.hideLoadingDialog()
                    // An IndexOutOfBoundsException from the store search is treated as no store
                    // serving the current address. Other errors are only logged.
                    if (e is IndexOutOfBoundsException) view?.noStoresOnThisAddress()
                    e.printStackTrace()
                    Log.e(TAG, e.message)
                }
            })

        compositeDisposable.add(disposable)
    }

    /**
     * Like findBestStoreAvailable, but the chosen store must also accept the given payment method
     * before it is kept.
     */
    override fun findBestStoreAvailableWithPaymentMethod(products: List<Product>, paymentMethod: Utility.PaymentMethod, card: CreditCard?, eventSession: EventSession?) {
        view?.showLoadingDialog()
        val disposable = bestStoreAvailableInteractor.getBestAvailableStore(StoreRepository.getStoresList(), products.toMutableList(), paymentMethod)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<PreShoppingCartStore>() {
                override fun onSuccess(preShoppingCartStore: PreShoppingCartStore) {
                    view?.hideLoadingDialog()

                    val store = preShoppingCartStore.store
                    // Example: CASH with a store whose isCashSupported() is true shows the
                    // methods, saves the store and refreshes. A null store, or one that rejects
                    // the method, only shows the dialog and leaves the repository store unchanged.
                    if ((paymentMethod == Utility.PaymentMethod.CASH && store?.isCashSupported() == true)
                        || (paymentMethod == Utility.PaymentMethod.CREDIT_CARD && store?.isTarjetaSupported() == true)) {
                        view?.showPaymentMethods(paymentMethod, card)

                        preShoppingCartStore.store?.let { store ->
                            ShoppingCartRepository.setStore(store)
                        }
                        view?.refreshUI()
                    } else {
                        view?.showDialogMessage(DialogMessage("Este punto de venta no toma este método de pago."))
                    }
                }

                // Unlike findBestStoreAvailable, no error here is mapped to a no-stores message.
                override fun onError(e: Throwable) {
                    view?.hideLoadingDialog()
                    e.printStackTrace()
                    Log.e(TAG, e.message)
                }
            })

        compositeDisposable.add(disposable)
    }

    private fun setupCashPaymentMethod(lockPaymentMethod: Boolean) {
        // Cash needs no card lookup, so the view is updated at once.
        view?.showPaymentMethods(Utility.PaymentMethod.CASH, null, lockPaymentMethod)
    }

    /**
     * Loads the customer's default card before showing the card method. There is no subscribeOn
     * here, so the work runs on whatever scheduler getCustomerDefaultCreditCard sets, or else on
     * the calling thread.
     */
    private fun setupCreditCardPaymentMethod(lockPaymentMethod: Boolean) {
        view?.showLoadingDialog()

        val disposable = creditCardInteractor.getCustomerDefaultCreditCard()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<CreditCardInteractor.DefaultCreditCardOutPut>() {
                override fun onSuccess(defaultCreditCardOutPut: CreditCardInteractor.DefaultCreditCardOutPut) {
                    view?.hideLoadingDialog()

                    // When the lookup fails, the payment methods are not shown; only the returned
                    // message is displayed.
                    if (defaultCreditCardOutPut.isSucessful) {
                        view?.showPaymentMethods(Utility.PaymentMethod.CREDIT_CARD, defaultCreditCardOutPut.creditCard, lockChangeMethod = lockPaymentMethod)
                    } else {
                        view?.showDialogMessage(DialogMessage(defaultCreditCardOutPut.message))
                    }
                }

                override fun onError(e: Throwable) {
                    view?.hideLoadingDialog()
                    view?.showDialogMessage(shoppingCartInteractor.getErrorMessageFromException(e))
                }
            })

        compositeDisposable.add(disposable)
    }

    /**
     * Logs in through Google with the given customer. The call's position does not change where
     * subscribeOn takes effect, so the login still runs on the io scheduler while results come
     * back on the main thread.
     */
    override fun loginWithSocialNetwork(customer: Customer) {
        val socialNetwork = LoginHelper.SocialNetwork.GOOGLE
        view?.showLoadingDialog()
        compositeDisposable.add(
            preLoginInteractor
                .loginWithSocialRegister(
                    socialNetwork,
                    customer)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : DisposableSingleObserver<AuthenticationInteractor.Output>() {
                    override fun onSuccess(output: AuthenticationInteractor.Output) {
                        view?.hideLoadingDialog()
                        if (output.isSuccess) {
                            // A logged-in customer without a verified phone is sent to phone
                            // confirmation before any address is saved.
                            if (!output.customer.hasVerifiedPhone) {
                                view?.goToPhoneConfirmation(socialNetwork)
                            } else {
                                view?.let {
                                    // If the preferences hold no address, nothing further happens
                                    // after the loader is hidden.
                                    val address = it.getAddressFromPreferences()
                                    address?.let { address ->
                                        saveAddressAndContinue(address)
                                    }
                                }
                            }
                        } else {
                            // An unknown user with a valid social token gets the token and auth
                            // code copied onto the returned customer. A register model is then
                            // built from the passed customer and marked as coming from the
                            // shopping cart.
                            if(!output.userExists && output.isSocialTokenValid){
                                output.customer.socialNetworkToken = customer.socialNetworkToken
                                output.customer.socialNetworkAuthCode = customer.socialNetworkAuthCode

                                val registerPresentationModel = RegisterPresentationModel()
                                registerPresentationModel.firstName = customer.firstname
                                registerPresentationModel.lastName = customer.lastName
                                registerPresentationModel.email = customer.email
                                registerPresentationModel.socialNetworkToken = customer.socialNetworkToken
                                registerPresentationModel.customer = customer
                                registerPresentationModel.socialNetwork = socialNetwork
                                registerPresentationModel.socialNetworkServerAuthCode = customer.socialNetworkAuthCode
                                registerPresentationModel.isFromShoppingCart = true
                                registerPresentationModel.isAdult = view?.getCustomerIsAdult()
                                view?.showSocialRegisterDialogConfirmation(output.message, registerPresentationModel, socialNetwork)
                            }else if (output.shouldValidateNumber) {
                                view?.goToPhoneConfirmation(socialNetwork)
                            } else {
                                view?.showDialogMessage(DialogMessage(output.message))
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        view?.hideLoadingDialog()
                        view?.showDialogMessage(preLoginInteractor.getErrorMessageFromException(e))
                    }
                })
        )
    }

    override fun cancelLogin() {
        // Delegates to the pre-login interactor. No subscription here is disposed.
        preLoginInteractor.cancelLogin()
    }

    /**
     * Saves the address for the current event, if any, then asks the view to confirm the order. A
     * failure only hides the loader, so the order is not confirmed.
     */
    override fun saveAddressAndContinue(address: Address) {
        view?.showLoadingDialog()
        val disposable = addressInteractor.addAddress(address, EventSessionRepository.eventSession?.eventName, true)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<AddressInteractor.Output>() {
                override fun onSuccess(output: AddressInteractor.Output) {
                    view?.hideLoadingDialog()
                    view?.confirmOrderFromSocialLogin()
                }

                override fun onError(e: Throwable) {
                    view?.hideLoadingDialog()
                }

            })
        compositeDisposable.add(disposable)
    }

    override fun getLabelMessage() {
        // Shows no loader. Empty messages are skipped, and errors are ignored entirely.
        val disposable = homeInteractor.getPersistentMessage().observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<String>() {
                override fun onSuccess(labelMessage: String) {
                    if(labelMessage.length > 0) {
                        view?.showLabelMessage(labelMessage)
                    }
                }

                override fun onError(e: Throwable) {

                }

            })
        compositeDisposable.add(disposable)
    }
}
