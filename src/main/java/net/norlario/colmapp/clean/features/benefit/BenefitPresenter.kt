/*
 * Drives the benefit products screen. loadBenefitProducts asks BenefitInteractor for one
 * category's products, receives the result on the Android main thread, and turns it into a product
 * list, an empty screen or an error dialog. The cart methods forward to the same interactor and
 * its benefitShoppingCart, then ask the view to refresh its list. Each load subscription is kept
 * in one CompositeDisposable, which cleanDisposables disposes; RxJava disposes anything added
 * after that at once, so loads must not start after that call.
 */
package net.norlario.colmapp.clean.features.benefit

import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.model.entities.BenefitsProduct

class BenefitPresenter : BasePresenter<BenefitContract.View>(), BenefitContract.Presenter<BenefitContract.View> {

    private val benefitInteractor: BenefitInteractor = BenefitInteractor()
    private val disposables = CompositeDisposable()

    override fun loadBenefitProducts(benefitProductCategoryId: String) {

        getView()?.showLoadingDialog()

        // doOnError sits before observeOn, so the exception is recorded on the thread that raised
        // it and before onError shows the dialog.
        val subscription = benefitInteractor.fetchBenefitProducts(benefitProductCategoryId)
            .doOnError { e-> FirebaseCrashlytics.getInstance().recordException(e) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<BenefitInteractor.Output>() {

                override fun onSuccess(output: BenefitInteractor.Output) {
                    getView()?.hideLoadingDialog()

                    if (output.isSuccess) {

                        // A successful output with a non-empty list calls updateProducts. A null
                        // or empty list shows the empty screen, just as a failed output does.
                        if (output.benefitProducts!=null && output.benefitProducts!!.isNotEmpty() ) {
                            if (output.benefitProducts != null) {
                                view?.updateProducts(output.benefitProducts ?: emptyList())
                            }
                        } else {
                            view?.showEmptyScreen()
                        }
                    } else {
                        view?.showEmptyScreen()

                    }
                }

                override fun onError(e: Throwable) {
                    getView()?.hideLoadingDialog()
                    getView()?.showDialogMessage(benefitInteractor.getErrorMessageFromException(e))
                }
            })
        disposables.add(subscription)

    }

    /**
     * Reads cartTotalQty from the interactor's cart on every access, so it reflects the latest
     * add, decrease or delete.
     */
    val shoppingCartTotalPrice: Int
        get() = benefitInteractor.benefitShoppingCart.cartTotalQty

    override fun getShoppingCartProducts(): List<BenefitsProduct>
        = benefitInteractor.benefitShoppingCart.allProducts

    override fun clearShoppingCart(){
        benefitInteractor.clearShoppingCart()
    }

    override fun addProductToCart(product: BenefitsProduct) {
        benefitInteractor.addProductToCart(product)
        view?.refreshList()
    }

    override fun decreaseProductFromCart(product: BenefitsProduct) {
        benefitInteractor.decreaseProductFromCart(product)
        view?.refreshList()
    }

    override fun deleteProductFromCart(product: BenefitsProduct) {
        benefitInteractor.deleteProductFromCart(product)
        view?.refreshList()
    }

    override fun cleanDisposables() {
        disposables.dispose()
    }
}
