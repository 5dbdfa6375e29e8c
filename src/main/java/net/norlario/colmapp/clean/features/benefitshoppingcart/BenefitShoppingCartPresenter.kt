/*
 * Runs the benefit shopping cart screen: it reads cart, store and points state from a
 * BenefitInteractor and pushes it to the attached view. The two network calls, creating an order
 * and fetching stores, run as RxJava Singles observed on the Android main thread. Each call shows
 * the loading dialog first and hides it in both outcomes, and errors are recorded to Crashlytics
 * before the interactor maps them to a user message. Both subscriptions go into one
 * CompositeDisposable that cleanDisposables disposes, and RxJava disposes anything added to it
 * after that at once. The cart edit methods only change interactor state, so the view changes only
 * when updateView or getBenefitStore runs again.
 */
package net.norlario.colmapp.clean.features.benefitshoppingcart

import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import java.text.DecimalFormat
import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.data.models.dialog.DialogMessage
import net.norlario.colmapp.clean.features.benefit.BenefitInteractor
import net.norlario.colmapp.model.entities.BenefitsProduct
import net.norlario.colmapp.model.entities.Colmado

class BenefitShoppingCartPresenter : BasePresenter<BenefitShoppingCartContract.View>(), BenefitShoppingCartContract.Presenter<BenefitShoppingCartContract.View> {

    /**
     * The presenter builds its own interactor, and every read and write of cart, store and points
     * below goes through this one instance.
     */
    private var benefitInteractor: BenefitInteractor = BenefitInteractor()
    private val compositeDisposable = CompositeDisposable()

    override fun cleanDisposables() {
        compositeDisposable.dispose()
    }

    /**
     * The loading dialog is shown before subscribing and hidden in onSuccess or onError.
     */
    override fun createOrder() {
        view?.showLoadingDialog()
        val createOrderSingle = benefitInteractor.createOrder()
            .doOnError { FirebaseCrashlytics.getInstance().recordException(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<BenefitInteractor.Output>() {
        override fun onSuccess(output: BenefitInteractor.Output) {
            view?.hideLoadingDialog()
            val successMessage = output?.successMessage
            // A null or blank success message falls back to a plain dialog built from
            // output.message, so "" shows a dialog while "Order placed" shows the success message.
            if (successMessage.isNullOrBlank()) {
            view?.showDialogMessage(DialogMessage(output.message))
            } else {
            view?.showSuccessMessage(successMessage)
            }
        }

        override fun onError(e: Throwable) {
            // The error is recorded in doOnError and shown to the user here
            view?.hideLoadingDialog()
            view?.showDialogMessage(benefitInteractor.getErrorMessageFromException(e))
        }
        })
        compositeDisposable.add(createOrderSingle)
    }

    override fun updateView() {
        // With an empty cart the screen closes before any address, points or total is set.
        if (benefitInteractor.getBenefitShoppingCartProducts().isEmpty()) {
            view?.goBack()
            return
        }
        
        val selectedStore:Colmado? = benefitInteractor.getDefaultStore()
        // With no default store the address shows as an empty string, and order confirmation stays
        // disabled until a store exists.
        view?.setAddress(selectedStore?.address?:"")
        view?.enableConfirmOrder(selectedStore != null)
        val points = benefitInteractor.getPoints()
        // Points arrive as text and are parsed only when non-blank, so a null or blank value skips
        // setPoints entirely.
        if (!points.isNullOrBlank()) {
            val totalPoints = points.toDouble()
                view?.setPoints(totalPoints)
        }
        view?.setTotalPrice(formatPrice(benefitInteractor.getCartTotalPriceAmount()))
        view?.showCart(benefitInteractor.getBenefitShoppingCartProducts())
    }

    override fun getBenefitStore() {
        val storesFromInteractor = benefitInteractor.getBenefitStores()
        // Only a null store list starts a network fetch; any non-null list, even an empty one, is
        // shown straight from the interactor.
        if (storesFromInteractor == null) {
            view?.showLoadingDialog()
            val fetchBenefitStoreSingle = benefitInteractor.fetchBenefitStores()
                .doOnError { FirebaseCrashlytics.getInstance().recordException(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<BenefitInteractor.Output>() {
                    override fun onSuccess(output: BenefitInteractor.Output) {
                        view?.hideLoadingDialog()
                        val stores = output.benefitStores
                        // The default store is read from the interactor once the fetch has
                        // succeeded, not before it.
                        val defaultStore = benefitInteractor.getDefaultStore()
                        view?.setAddress(defaultStore?.address?:"")
                        if (stores != null) {
                            view?.setStores(stores)
                        }
                    }
                    override fun onError(e: Throwable) {
                        view?.hideLoadingDialog()
                        // As in createOrder, a fetch failure hides the dialog and shows a message
                        // mapped by the interactor.
                        view?.showDialogMessage(benefitInteractor.getErrorMessageFromException(e))
                    }
                })
            compositeDisposable.add(fetchBenefitStoreSingle)
        } else {
            view?.setStores(storesFromInteractor)
            val defaultStore = benefitInteractor.getDefaultStore()
            view?.setAddress(defaultStore?.address?:"")
        }
        // This runs right away in both branches, so the cart is shown before an async store fetch
        // has finished.
        view?.showCart(benefitInteractor.getBenefitShoppingCartProducts())
    }

    override fun setDefaultStore(store: Colmado) {
        benefitInteractor.setDefaultStore(store)
    }

    private fun formatPrice(price: Double): String {
        // There is no fraction pattern, so decimals are rounded away: 1234567.0 becomes "Pts:
        // 1,234,567" and 1234.6 becomes "Pts: 1,235", with the grouping sign taken from the
        // default locale.
        return "Pts: " + DecimalFormat("#,###").format(price)
    }

    override fun decreaseProductFromCart(benefitProduct: BenefitsProduct) {
        benefitInteractor.decreaseProductFromCart(benefitProduct)
    }

    override fun increaseProductQuantityInCart(benefitProduct: BenefitsProduct) {
        benefitInteractor.addProductToCart(benefitProduct)
    }

    override fun deleteProductFromCart(benefitProduct: BenefitsProduct) {
        benefitInteractor.deleteProductFromCart(benefitProduct)
    }
}
