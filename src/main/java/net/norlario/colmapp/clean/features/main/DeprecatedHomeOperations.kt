/*
 * Runs the home screens' network loads and stores their results in shared singletons such as
 * ProductHelper, StoreUtility, AddressUtility, CategoryUtility and UserUtility. Each operation
 * checks connectivity where it needs to, enqueues a Retrofit call from WebServiceClient and
 * handles the reply in a TokenRefresherCallback. A reply without an error body counts as success.
 * An error body is parsed with Utility.parseError and may lead to an alert, a sign-out or a
 * process kill. Callers get results through ColmappCallBack, but several error paths never call
 * it. loadCheckinStores uses getStoresByLocation and opens the store list or an alert, depending
 * on the result.
 */
package net.norlario.colmapp.clean.features.main

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.IOException

import net.norlario.colmapp.client.TokenRefresherCallback
import net.norlario.colmapp.client.WebServiceClient
import net.norlario.colmapp.clean.features.prehome.PreHomeActivity
import net.norlario.colmapp.clean.features.storelist.StoreListActivity
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.InitLoadResponse
import net.norlario.colmapp.model.dto.ProductsListResponse
import net.norlario.colmapp.model.dto.StoresCheckinResponse
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.FeedbackQuestion
import net.norlario.colmapp.utils.Callback
import net.norlario.colmapp.utils.ColmappCallBack
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.Utility
import net.norlario.colmapp.utils.address.AddressUtility
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility
import net.norlario.colmapp.utils.category.CategoryUtility
import net.norlario.colmapp.utils.location.LocationUtility
import net.norlario.colmapp.utils.product.ProductHelper
import net.norlario.colmapp.utils.store.StoreUtility
import net.norlario.colmapp.utils.user.UserUtility
import net.norlario.colmapp.view.profile.ProfileFragment
import net.norlario.colmapp.view.store.SuggestStoreActivity

import retrofit2.Call
import retrofit2.Response

/**
 * All of this logic should be transferred to MainActivity's presenter to be modified so no-one
 * uses this anymore
 */
@Deprecated("Behaviour should be implemented in clean MainPresenter.")
object DeprecatedHomeOperations {

    /**
     * Log tag used by every Log call in this object.
     */
    val TAG = DeprecatedHomeOperations::class.java.simpleName

    /**
     * Performs the startup load. On success it replaces the global product, category, address,
     * store and cart state and calls callBack.onReady(null). Error codes, network failures and a
     * missing connection never call callBack, so callers must not wait on it in those cases.
     */
    fun initLoad(activity: Activity, inputProgressDialog: ProgressDialog?, showDialog: Boolean, callBack: ColmappCallBack<*>) {
        if (Utility.isInternetAvailable(activity)) {
            // Created even when it is never shown. Both response branches and onFailure dismiss
            // it.
            val progressDialog = ProgressDialog(activity)
            progressDialog.setCancelable(false)
            progressDialog.setCanceledOnTouchOutside(false)
            progressDialog.setMessage("Cargando...")
            // The local dialog appears only when the caller gives no dialog of its own and asks
            // for one. For example, a non-null inputProgressDialog stays on screen until the
            // response branches dismiss it.
            if (inputProgressDialog == null && showDialog) {
                progressDialog.show()
            }

            val call = WebServiceClient.getInstance().colmappService.initLoad()
            call.enqueue(object : TokenRefresherCallback<BaseResponse<InitLoadResponse>>() {

                override fun onResponseCompleted(call: Call<BaseResponse<InitLoadResponse>>, response: Response<BaseResponse<InitLoadResponse>>, responseBodyString: String?) {
                    try {
                        // Success is judged by the absence of an error body alone. A null body
                        // makes the !! throw, which lands in the outer catch and ends the process.
                        if (response.errorBody() == null) {
                            val initLoadInfo = response.body()!!.data
                            val addressUtility = AddressUtility.getInstance()
                            addressUtility.addresses = initLoadInfo.addresses
                            StoreUtility.getInstance().loadStoresMap(initLoadInfo.stores)
                            // The product list and the category map are emptied, and the previous
                            // promotions are pulled out of the promotions-and-banners list before
                            // the refill. Without this, a repeated initLoad would duplicate
                            // entries, while banners stay in place.
                            ProductHelper.getProducts().clear()
                            ProductHelper.getProductsByCategory().clear()
                            ProductHelper.getPromotionsAndBanners().removeAll(ProductHelper.getPromotions())
                            // A null product list from the server leaves the global product list
                            // empty instead of failing.
                            ProductHelper.getProducts().addAll(initLoadInfo.products ?: emptyList())
                            for (product in ProductHelper.getProducts()) {
                                // A product whose categories list is null makes the !! throw,
                                // which leads to the crash alert below.
                                for (categoryId in product.categories!!) {
                                    if (categoryId == null) continue
                                    // Adds the product to each category's list without duplicates.
                                    // For example, a product with categories [3, 3, null] creates
                                    // the list [P] under key 3 on the first 3, is skipped on the
                                    // second 3 because it is already there, and the null is
                                    // ignored.
                                    if (ProductHelper.getProductsByCategory()[categoryId] != null && ProductHelper.getProductsByCategory()[categoryId]?.contains(product) != true)
                                        ProductHelper.getProductsByCategory()[categoryId]?.add(product)
                                    else if (ProductHelper.getProductsByCategory()[categoryId] == null)
                                        ProductHelper.getProductsByCategory()[categoryId] = arrayListOf(product)
                                }
                            }
                            // Promotions are added back only after the product lists have been
                            // rebuilt.
                            ProductHelper.getPromotionsAndBanners().addAll(ProductHelper.getPromotions())
                            ProductHelper.setProductsDetailList(ProductHelper.getProducts())
                            // The saved cart is copied so that items can be removed through the
                            // iterator while looping.
                            val cart = ArrayList(ProductHelper.getCartFromPreferences(activity))
                            val iterator = cart.iterator()
                            while (iterator.hasNext()) {
                                val product = iterator.next()
                                // indexOf matches cart items to server products with the product
                                // type's equals. For example, an item no longer on the server
                                // gives -1 and is dropped, and a match gets the server price.
                                val productIndex = ProductHelper.getProducts().indexOf(product)
                                if (productIndex < 0) {
                                    //The product is not available anymore
                                    iterator.remove()
                                } else {
                                    //If the price changes, we update it in the user cart
                                    product.price = ProductHelper.getProducts()[productIndex].price
                                }
                            }

                            // The UI cart is cleared and then filled with the reconciled copy, so
                            // its old contents are replaced as a whole.
                            ShoppingCartUIUtility.getInstance().removeAll(activity)
                            ShoppingCartUIUtility.getInstance().addAll(activity, cart)
                            CategoryUtility.setCategories(initLoadInfo.categories)
                            inputProgressDialog?.dismiss()
                            progressDialog.dismiss()
                            // Only an empty, non-null store list opens the suggest-store screen. A
                            // null list does not. callBack still runs afterwards in both cases.
                            if (initLoadInfo.stores != null && initLoadInfo.stores!!.isEmpty()) {
                                UIUtility.startSubActivity(activity, SuggestStoreActivity::class.java)
                            }
                            callBack.onReady(null)

                        } else {
                            inputProgressDialog?.dismiss()
                            progressDialog.dismiss()
                            try {
                                // A 400 shows the server message and a 403 signs the user out. Any
                                // other error code is ignored.
                                val baseResponse = Utility.parseError(response.errorBody()?.string())
                                if (BaseResponse.CODE_400 == baseResponse.code) {
                                    UIUtility.showAlertWithoutTheme(activity, null, baseResponse.message, "Información")
                                } else if ((BaseResponse.CODE_403 == baseResponse.code)) {
                                    ProfileFragment.signOut(activity)
                                }
                            } catch (e: IOException) {
                                // Reading the error body can throw IOException. It is only
                                // recorded, and no alert is shown.
                                FirebaseCrashlytics.getInstance().recordException(e)
                            }

                        }
                    } catch (e: Exception) {
                        // Any exception while applying the data, such as a null body or null
                        // categories, is recorded. The user then sees an alert whose confirmation
                        // kills the app process.
                        FirebaseCrashlytics.getInstance().recordException(e)
                        UIUtility.showAlertWithoutTheme(activity, "Se produjo un error, iniciando la aplicación.", "Información", Callback { android.os.Process.killProcess(android.os.Process.myPid()) })
                    }
                }

                // Transport failures end the same way as the crash path above: the exception is
                // recorded and the alert's confirmation kills the process.
                override fun onFailure(call: Call<BaseResponse<InitLoadResponse>>, t: Throwable) {
                    progressDialog.dismiss()
                    FirebaseCrashlytics.getInstance().recordException(t)
                    UIUtility.showAlertWithoutTheme(activity, "Se produjo al iniciar la aplicación.", "Información", Callback { android.os.Process.killProcess(android.os.Process.myPid()) })
                }
            })
        } else {
            UIUtility.showNoInternetDialog(activity)
        }
    }

    /**
     * Fetches the feedback questions and stores them through UserUtility.setFeedbackQuestions.
     * Callers get no callback, so completion can only be seen through UserUtility.
     */
    fun getFeedbackQuestions(activity: Activity) {
        if (Utility.isInternetAvailable(activity)) {
            try {
                // This dialog is configured and dismissed in both callbacks, but show is never
                // called on it.
                val dialog = ProgressDialog(activity)
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                dialog.setMessage("Cargando...")
                val colmappService = WebServiceClient.getInstance().colmappService
                val call = colmappService.feedbackQuestions
                call.enqueue(object : TokenRefresherCallback<BaseResponse<List<FeedbackQuestion>>>() {
                    override fun onResponseCompleted(call: Call<BaseResponse<List<FeedbackQuestion>>>, response: Response<BaseResponse<List<FeedbackQuestion>>>, responseBodyString: String?) {
                        Log.d(TAG, " onResponse... this is the response body: " + response.body())
                        dialog.dismiss()
                        if (response.errorBody() == null) {
                            // A successful reply whose status is not exactly 200, such as 204, is
                            // treated as fatal and kills the process after the alert.
                            if (BaseResponse.CODE_200 != response.code()) {
                                UIUtility.showAlertWithoutTheme(activity, "Se produjo un error, reiniciando la aplicación.", "Información", Callback { android.os.Process.killProcess(android.os.Process.myPid()) })
                            } else {
                                // The !! throws if the body is null, and this callback has no
                                // surrounding catch.
                                val feedbackQuestions = response.body()!!.data as List<FeedbackQuestion>
                                UserUtility.setFeedbackQuestions(feedbackQuestions)
                                val params = HashMap<String, Any>()
                                params["feedback"] = feedbackQuestions
                            }
                        } else {
                            try {
                                val baseResponse = Utility.parseError(response.errorBody()?.string())
                                // Only 400 and 404 error codes trigger the restart alert. Any
                                // other error code is silently ignored.
                                if (BaseResponse.CODE_400 == baseResponse.code || BaseResponse.CODE_404 == baseResponse.code)
                                    UIUtility.showAlertWithoutTheme(activity, "Se produjo un error, reiniciando la aplicación.", "Información", Callback { android.os.Process.killProcess(android.os.Process.myPid()) })

                            } catch (e: IOException) {
                                UIUtility.showAlertWithoutTheme(activity, "Se produjo un error, reiniciando la aplicación.", "Información", Callback { android.os.Process.killProcess(android.os.Process.myPid()) })
                                FirebaseCrashlytics.getInstance().recordException(e)
                            }
                        }
                    }

                    // Network failures are logged and recorded only. The user sees nothing, and
                    // the process keeps running.
                    override fun onFailure(call: Call<BaseResponse<List<FeedbackQuestion>>>, t: Throwable) {
                        Log.e(TAG, "error trying to update couponLists", t)
                        dialog.dismiss()
                        FirebaseCrashlytics.getInstance().recordException(t)
                    }
                })
            } catch (e: Exception) {
                // Catches only exceptions raised while building and enqueuing the call, not those
                // thrown later inside the callbacks.
                Log.e(TAG, e.message, e)
            }

        } else {
            UIUtility.showNoInternetDialog(activity)
        }
    }

    /**
     * Loads the product details for one store in check-in mode. callBack gets true only for a 200
     * reply with no error body, and false in every other case. On an error body, false is
     * delivered only after the user dismisses the alert. There is no connectivity check or
     * progress dialog here.
     */
    fun initLoadByStore(context: Activity, store: Colmado, callBack: ColmappCallBack<Boolean>) {
        val colmappService = WebServiceClient.getInstance().colmappService
        colmappService.getProductsDetailsInStore(store.id).enqueue(object : TokenRefresherCallback<BaseResponse<ProductsListResponse>>() {
            override fun onResponseCompleted(call: Call<BaseResponse<ProductsListResponse>>, response: Response<BaseResponse<ProductsListResponse>>, responseBodyString: String?) {
                Log.d(TAG, " onResponse... this is the response body: " + response.body())
                if (response.errorBody() == null) {
                    if (BaseResponse.CODE_200 != response.code()) {
                        callBack.onReady(false)
                    } else {
                        // Same pattern as the startup load: the old check-in promotions are
                        // removed before updateProductsCheckIn and re-added after it, so repeated
                        // check-ins do not duplicate them.
                        ProductHelper.getCheckinPromotionsAndBanners().removeAll(ProductHelper.getPromotionsCheckin())
                        val initLoadInfo = response.body()!!.data
                        ProductHelper.updateProductsCheckIn(initLoadInfo.products)
                        ProductHelper.getCheckinPromotionsAndBanners().addAll(ProductHelper.getPromotionsCheckin())
                        callBack.onReady(true)
                    }
                } else {
                    try {
                        // The !! cannot fail here because this branch runs only when errorBody()
                        // is non-null.
                        val baseResponse = Utility.parseError(response.errorBody()!!.string())
                        UIUtility.showAlertWithoutTheme(context, baseResponse.message, "Información", Callback { callBack.onReady(false) })
                    } catch (e: IOException) {
                        Log.e(TAG, "error trying to bindElement", e)
                        FirebaseCrashlytics.getInstance().recordException(e)
                        callBack.onReady(false)
                    }

                }

            }

            override fun onFailure(call: Call<BaseResponse<ProductsListResponse>>, t: Throwable) {
                Log.e(TAG, "error trying to bindElement", t)
                FirebaseCrashlytics.getInstance().recordException(t)
                callBack.onReady(false)
            }
        })
    }

    /**
     * Fetches the stores near the current location and returns them with the available ones first.
     * The callback receives null when there is no location or a coordinate is zero. It is not
     * called on non-200 success codes, on error bodies or on network failures.
     */
    fun getStoresByLocation(activity: Activity, callback: ColmappCallBack<List<Colmado>>) {
        if (Utility.isInternetAvailable(activity)) {
            if (LocationUtility.getCurrentLocation() == null) {
                Log.d(TAG, "current location is null")
                callback.onReady(null)
                return
            }
            // Coordinates are sent as Double.toString strings, for example 18.47 becomes "18.47".
            val currentLatitude = LocationUtility.getCurrentLocation()!!.latitude.toString()
            val currentLongitude = LocationUtility.getCurrentLocation()!!.longitude.toString()

            // Compares string forms, so an exact 0.0 latitude or longitude, as from an unset fix,
            // is rejected. A value such as -0.0 gives "-0.0" and passes.
            if ("0.0" == currentLatitude || "0.0" == currentLongitude) {
                Log.d(TAG, "either latitude or longitude are 0.0")
                callback.onReady(null)
                return
            }
            val dialog = ProgressDialog(activity)
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setMessage("Cargando...")
            dialog.show()
            val colmappService = WebServiceClient.getInstance().colmappService
            val call = colmappService.getStoresByLocation(currentLatitude, currentLongitude)
            call.enqueue(object : TokenRefresherCallback<BaseResponse<StoresCheckinResponse>>() {
                override fun onResponseCompleted(call: Call<BaseResponse<StoresCheckinResponse>>, response: Response<BaseResponse<StoresCheckinResponse>>, responseBodyString: String?) {
                    Log.d(TAG, " onResponse... this is the response body: " + response.body())
                    dialog.dismiss()
                    if (response.errorBody() == null) {
                        // A successful reply with a status other than 200 just closes the dialog.
                        // The callback is never called.
                        if (BaseResponse.CODE_200 != response.code()) {
                        } else {
                            val stores = ArrayList<Colmado>()
                            val responseData = response.body()!!.data
                            stores.addAll(responseData.stores)
                            // Available stores first
                            stores.sortWith(Comparator { c1, c2 -> (if (c1.isAvailability_status == true) 0 else 1) - (if (c2.isAvailability_status == true) 0 else 1) })
                            callback.onReady(stores)
                        }
                    } else {
                        try {
                            val baseResponse = Utility.parseError(response.errorBody()!!.string())
                            // Only code 400 shows the server message, and the alert's callback
                            // does nothing. Other codes are dropped.
                            if (BaseResponse.CODE_400 == baseResponse.code) {
                                UIUtility.showAlertWithoutTheme(activity, baseResponse.message, "Información", Callback { })
                            }
                        } catch (e: IOException) {
                            Log.e(TAG, "error trying to update address", e)
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }

                    }
                }

                override fun onFailure(call: Call<BaseResponse<StoresCheckinResponse>>, t: Throwable) {
                    dialog.dismiss()
                    Log.e(TAG, " onFailure... there was an error...: ", t)
                    FirebaseCrashlytics.getInstance().recordException(t)
                }
            })
        } else {
            UIUtility.showNoInternetDialog(activity)
        }
    }

    /**
     * Starts check-in from the nearby store list. An empty list shows an alert, and a null or
     * non-empty list opens StoreListActivity in check-in mode.
     */
    fun loadCheckinStores(activity: Activity) {
        getStoresByLocation(activity, object: ColmappCallBack<List<Colmado>> {
            override fun onReady(stores: List<Colmado>?) {
                Log.d(TAG, "checkin stores:::$stores")
                // An empty list shows the alert. On confirmation, MainActivity returns to delivery
                // mode, PreHomeActivity stays open and any other activity is finished.
                if (stores != null && stores.isEmpty()) {
                    UIUtility.showAlertWithoutTheme(activity, "No hay colmados disponibles para check-in en su ubicación", "Información", Callback {
                        if (activity is MainActivity) {
                            activity.switchBackToDeliveryMode()
                        } else if (activity !is PreHomeActivity) {
                            activity.finish()
                        }
                    })
                } else {
                    val intent = Intent(activity, StoreListActivity::class.java)
                    // The cast holds because getStoresByLocation delivers an ArrayList. A null
                    // result reaches here too and is passed as a null extra.
                    intent.putParcelableArrayListExtra("stores", stores as ArrayList<Colmado>?)
                    intent.putExtra("isCheckin", true)
                    // NO_HISTORY keeps the store list off the back stack once the user leaves it.
                    intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                    UIUtility.startSubActivity(activity, intent)
                }
            }
        })
    }
}
