/*
 * Drives the coupon screen. Each public method shows a loading dialog and subscribes to a Single
 * from CouponInteractor. Any error is recorded with Crashlytics, and the result moves to the main
 * thread before the view is touched. An Output's isSuccess decides between the data path and
 * showing its message. All subscriptions share one CompositeDisposable, which cleanDisposables
 * releases at the end of the view's life, and a validated coupon is also checked against the cart
 * before the view accepts it.
 */
package net.norlario.colmapp.clean.features.coupon

import android.annotation.SuppressLint
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.data.models.dialog.DialogMessage
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository
import net.norlario.colmapp.model.dto.ValidateCouponResponse
import net.norlario.colmapp.utils.Utility
import net.norlario.colmapp.utils.coupon.CouponUtility
import net.norlario.colmapp.utils.user.UserUtility

class CouponPresenter : BasePresenter<CouponContract.View>(),
    CouponContract.Presenter<CouponContract.View> {

    private val interactor = CouponInteractor()
    /**
     * Shared by all three requests; once disposed, RxJava disposes anything added later right
     * away, so no new request runs after cleanDisposables.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    @SuppressLint("CheckResult")
    override fun checkCoupon(couponCode: String, isCheckIn: Boolean) {
        // An empty code is rejected before the loading dialog appears, so there is nothing to hide
        // on this path.
        if (couponCode.isEmpty()) {
            view?.showDialogMessage(DialogMessage(interactor.getInvalidCouponErrorMessage()))
            return
        }
        view?.showLoadingDialog()
        // A missing customer or phone number sends an empty string instead of null.
        val phone = UserUtility.getCustomer()?.phonenumber.orEmpty()
        val imei = Utility.getDeviceImei()
        val crash = FirebaseCrashlytics.getInstance()
        // The second parameter keeps its default value
        val source = interactor.validateCoupon(
            couponCode, phoneNumber = phone, IMEI = imei
        )

        // doOnError sits before observeOn, so the exception is recorded on the thread where the
        // source fails, and the observer's onError still runs afterwards on the main thread.
        disposables.add(
            source.doOnError { throwable ->
                crash.recordException(throwable)
            }.observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<CouponInteractor.Output>() {
                    override fun onSuccess(t: CouponInteractor.Output) {
                        view?.hideLoadingDialog()
                        if (t.isSuccess) {
                            // A successful result with no validation response ends here, with the
                            // loading dialog hidden and nothing else shown.
                            t.validationResponse?.let {
                                validateCouponConstraints(it)
                            }
                        } else {
                            view?.showMessage(t.message) {}
                        }
                    }

                    // Failures of the Single arrive here instead of in onSuccess; the interactor
                    // maps the throwable to the dialog shown.
                    override fun onError(e: Throwable) {
                        view?.hideLoadingDialog()
                        view?.showDialogMessage(interactor.getErrorMessageFromException(e))
                    }
                })
        )
    }

    @SuppressLint("CheckResult")
    override fun getCouponList() {
        view?.showLoadingDialog()
        val crash = FirebaseCrashlytics.getInstance()
        val source = interactor.getCoupons()
        disposables.add(
            source.doOnError { throwable ->
                crash.recordException(throwable)
            }.observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<CouponInteractor.Output>() {
                    override fun onSuccess(t: CouponInteractor.Output) {
                        view?.hideLoadingDialog()
                        if (t.isSuccess) {
                            // The coupon count is written for every list, so an empty one
                            // leaves no count on the badge.
                            CouponUtility.getCouponQty().value = t.coupons.size
                            if (t.coupons.isEmpty()) {
                                view?.showNoCoupon()
                            } else {
                                view?.showCoupons(t.coupons)
                            }
                        } else {
                            view?.showMessage(t.message) {}
                        }
                    }

                    override fun onError(e: Throwable) {
                        view?.hideLoadingDialog()
                        view?.showDialogMessage(interactor.getErrorMessageFromException(e))
                    }
                })
        )
    }

    @SuppressLint("CheckResult")
    override fun assignCoupon(couponCode: String) {
        view?.showLoadingDialog()
        val crash = FirebaseCrashlytics.getInstance()
        disposables.add(interactor.assignCoupon(couponCode).doOnError { throwable ->
            crash.recordException(throwable)
        }.observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<CouponInteractor.Output>() {
                override fun onSuccess(t: CouponInteractor.Output) {
                    view?.hideLoadingDialog()
                    if (t.isSuccess) {
                        // A successful assignment reloads the list, which opens a fresh loading
                        // dialog and updates the coupon count.
                        getCouponList()
                    } else {
                        view?.showMessage(t.message) {}
                    }
                }

                override fun onError(e: Throwable) {
                    view?.hideLoadingDialog()
                    view?.showDialogMessage(interactor.getErrorMessageFromException(e))
                }
            }))
    }

    override fun cleanDisposables() {
        disposables.dispose()
    }

    /**
     * Accepts the coupon only if the cart holds at least one product whose sku is not in
     * not_products. With min and max both 0.0 no total is checked; otherwise only min is compared
     * with getTotalAmountForCoupon. For min 500.0, a total of 450.0 shows the minimum-purchase
     * message, while exactly 500.0 is validated because the test is strictly less-than.
     */
    private fun validateCouponConstraints(couponResponse: ValidateCouponResponse) {
        val items =
            ShoppingCartRepository.getProducts().filter { product -> couponResponse.not_products.none { product.sku == it.sku } }
        if (items.isEmpty()) {
            view?.showMessage("No tienes productos aplicables para este cupon en el carrito.") {}
        } else {
            if (couponResponse.min == 0.0 && couponResponse.max == 0.0) {
                view?.couponValidated(couponResponse)
            } else {
                val carTotal = ShoppingCartRepository.getTotalAmountForCoupon(couponResponse)
                if (carTotal < couponResponse.min) {
                    view?.showMessage("Este cupón solo es válido para compras de al menos \$RD" + couponResponse.min) {}
                } else {
                    view?.couponValidated(couponResponse)
                }
            }
        }
    }

}
