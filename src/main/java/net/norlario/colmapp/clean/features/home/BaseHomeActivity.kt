/*
 * A base for home activities that sets the subclass layout and binds views. It handles a pending
 * Salesforce message or product, starts Marketing Cloud registration, and may show a bottom sheet
 * for the order being detailed. Marketing Cloud is requested only for a non-guest customer with a
 * non-empty entity_id, and the SDK then calls ready to tag the app version and set the contact
 * key. A local receiver, registered only between onResume and onPause, passes order-status
 * broadcasts to the subclass's performUpdateNotification.
 */
package net.norlario.colmapp.clean.features.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.widget.ImageButton
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import butterknife.ButterKnife
import butterknife.Unbinder

import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.salesforce.marketingcloud.MarketingCloudSdk

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.features.orderdetails.OrderDetailsActivity
import net.norlario.colmapp.clean.features.shoppingcart.ShoppingCartBarBaseActivity
import net.norlario.colmapp.utils.ActivityPermissionDelegate
import net.norlario.colmapp.utils.ColmappPreferences
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.orders.OrdersUtility
import net.norlario.colmapp.utils.product.ProductHelper
import net.norlario.colmapp.utils.user.UserUtility
import net.norlario.colmapp.view.custom_components.CustomButton
import net.norlario.colmapp.view.products.ProductsDetailActivity

abstract class BaseHomeActivity : ShoppingCartBarBaseActivity(), MarketingCloudSdk.WhenReadyListener {
    private var permissionDelegate: ActivityPermissionDelegate? = null
    /**
     * Built in onCreate by setupBroadcastReceiver, so it exists before onResume registers it.
     */
    protected lateinit var statusChangeBroadcastReceiver: BroadcastReceiver
    private lateinit var unbinder: Unbinder
    abstract fun setupActivityContentView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before ButterKnife.bind, which looks views up in it. The receiver
        // must also be built here, ahead of onResume.
        setupActivityContentView()
        unbinder = ButterKnife.bind(this)
        setUpShoppingCartBaseEvent()
        setupBroadcastReceiver()
        setupSalesForce()
        setupMarketingCloudSdk()
        openOrderFollowUpDialog()
        LogEventUtility.logPageViewEvent(LogEventUtility.PageViewEvent.HOME)
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause, so order-status broadcasts reach this screen only
        // while it is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(statusChangeBroadcastReceiver, IntentFilter(ColmappPreferences.ORDER_STATUS_CHANGED.getProperty()))
    }

    override fun onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusChangeBroadcastReceiver)
        super.onPause()
    }

    private fun setupMarketingCloudSdk() {
        // Both checks keep the contact key later built in ready from being just the "DO" prefix.
        if (!UserUtility.isGuestUser() && UserUtility.getCustomer().entity_id != null && "" != UserUtility.getCustomer().entity_id){
            MarketingCloudSdk.requestSdk(this)
        }
    }

    private fun setupBroadcastReceiver(){
        // LocalBroadcastManager delivers on the main thread, so the subclass can update views in
        // performUpdateNotification.
        statusChangeBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                performUpdateNotification()
            }
        }
    }

    private fun setupSalesForce() {
        val loginSalesforcePreferences = getSharedPreferences("salesforce", Context.MODE_PRIVATE)
        val salesforceMessage = loginSalesforcePreferences.getString("mensaje_sales_force", null)
        val editor = loginSalesforcePreferences.edit()
        // The message is removed before it is shown, so it appears at most once, even if this
        // activity is created again. A null or empty message only clears the key.
        editor.remove("mensaje_sales_force")
        editor.apply()
        if (salesforceMessage != null && salesforceMessage.isNotEmpty()) {
            UIUtility.showAlertWithoutTheme(this, salesforceMessage, "Colmapp")
        }
        // Runs after the message check, so a pending alert and a product detail screen can both
        // come up during the same onCreate.
        openProductFromSalesForce()
    }

    private fun openProductFromSalesForce() {
        var salesforceProductId: String? = null; // obtenemos el ID del producto, para redireccionarlo en la app.
        val bundle = intent.extras
        if (bundle != null) {
            salesforceProductId = bundle.getString("salesforce_product")
        }
        // An intent extra takes priority, and an empty extra counts as missing. Only the fallback
        // path reads and then clears the stored product id, so a stored id waits until no extra is
        // given.
        if (salesforceProductId == null || salesforceProductId.isEmpty()) {
            val loginSalesforcePreferences = getSharedPreferences("salesforce", Context.MODE_PRIVATE)
            val salesforceProduct = loginSalesforcePreferences.getString("producto_sales_force", null)
            val editor = loginSalesforcePreferences.edit()
            editor.remove("producto_sales_force")
            editor.apply()
            if (salesforceProduct != null) {
                showSalesForceProduct(salesforceProduct)
            }
        } else {
            showSalesForceProduct(salesforceProductId)
        }
    }

    private fun showSalesForceProduct(salesForceProductID: String) {
        // With products loaded, the matching product opens in ProductsDetailActivity, and its list
        // position is passed as "position". An unknown id does nothing.
        if (ProductHelper.getProducts().size > 0) {
            val selectedProduct = ProductHelper.getProductById(salesForceProductID)
            if (selectedProduct != null) {
                val intent = Intent(this, ProductsDetailActivity::class.java)
                ProductHelper.setSelectedProductDetail(selectedProduct)
                ProductHelper.setProductsDetailList(ProductHelper.getProducts())
                intent.putExtra("position", ProductHelper.getProductPositionById(salesForceProductID))
                UIUtility.startSubActivity(this, intent)
            }
        } else {
            // With no products loaded yet, the id is only handed to ProductHelper and no screen
            // opens.
            ProductHelper.setProductIdUrl(salesForceProductID)
        }
    }

    private fun disableShiftMode(view: BottomNavigationView) {
        val menuView = view.getChildAt(0) as BottomNavigationMenuView
        try {
            // Uses reflection because the shifting flag is a private field. A missing field or a
            // denied access is logged and the items are left as they were.
            val shiftingMode = menuView::class.java.getDeclaredField("mShiftingMode")
            shiftingMode.isAccessible = true
            shiftingMode.setBoolean(menuView, false)
            shiftingMode.isAccessible = false
            for (i in 0 until menuView.childCount) {
                val item = menuView.getChildAt(i) as BottomNavigationItemView
                item.setShifting(false)
                item.setChecked(!item.itemData!!.isChecked)
            }
        } catch (e: NoSuchFieldException) {
            Log.e(TAG, "Unable to get shift mode field", e)
        } catch (e: IllegalAccessException) {
            Log.e(TAG, "Unable to change value of shift mode", e)
        }
    }

    override fun ready(marketingCloudSdk: MarketingCloudSdk) {
        Log.v("Sam", "Calling onReadyForPush")
        try {
            // The version name becomes a tag, and the contact key is "DO" followed by the
            // entity_id, for example "DO42" for an entity_id of "42". A missing own package is
            // rethrown as a RuntimeException. Any other failure is only logged.
            marketingCloudSdk.registrationManager.edit()
                    .addTags(packageManager.getPackageInfo(this.packageName, 0).versionName)
                    .setContactKey("DO" + UserUtility.getCustomer().entity_id)
                    .commit()
        } catch (e: PackageManager.NameNotFoundException) {
            throw RuntimeException(e.message)
        } catch (e: Exception){
            Log.e(TAG, e.message, e)
        }
    }

    private fun openOrderFollowUpDialog(){
        // Nothing is shown when no detailing order is set.
        val detailingOrder = OrdersUtility.getDetailingOrder()
        detailingOrder?.let { order ->
            val bottomSheetDialog= BottomSheetDialog(this)
            val thanksDialogView = layoutInflater.inflate(R.layout.order_thanks_layout, null)
            bottomSheetDialog.setContentView(thanksDialogView)
            bottomSheetDialog.setCancelable(false)
            // Shows the increment_id with a hash prefix, for example "#100023".
            thanksDialogView.findViewById<TextView>(R.id.orderIdTextView).text = "#" + order.increment_id
            val closeButton = thanksDialogView.findViewById<ImageButton>(R.id.closeDialogButton)
            closeButton.setOnClickListener {
                // Clearing the detailing order here keeps the sheet from reappearing the next time
                // a home activity is created.
                OrdersUtility.setDetailingOrder(null)
                bottomSheetDialog.dismiss()
            }
            val goToOrderDetailButton = thanksDialogView.findViewById<CustomButton>(R.id.goToOrderButton)
            goToOrderDetailButton.setOnClickListener {
                // Unlike the close button, this path leaves the detailing order set. The order
                // object and eventSession are passed to the details screen.
                bottomSheetDialog.dismiss()
                val mainIntent = Intent(this, OrderDetailsActivity::class.java)
                mainIntent.putExtra("current_order", order)
                mainIntent.putExtra("eventSession", eventSession)
                UIUtility.startSubActivity(this, mainIntent)
            }
            bottomSheetDialog.setOnCancelListener {
                //Do nothing
            }
            // This lets a tap outside cancel the sheet. The cancel listener does nothing, so that
            // path also leaves the detailing order set.
            bottomSheetDialog.setCanceledOnTouchOutside(true)
            bottomSheetDialog.show()

        }
    }

    override fun onDestroy() {
        // Views are unbound before super.onDestroy, so the binder holds no views past this point.
        unbinder.unbind()
        super.onDestroy()
    }

    abstract fun switchBackToDeliveryMode()
    abstract fun performUpdateNotification()

    companion object {
        // The fully qualified class name, used as the log tag here and available to subclasses.
        val TAG: String = BaseHomeActivity::class.java.name
    }

}
