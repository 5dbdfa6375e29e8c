/*
 * Lists the user's saved addresses and lets them add, edit, remove or pick a default one, then
 * decides where to go next. A presenter loads and changes addresses and calls back through the
 * view methods, while a router opens the other screens and reports whether the caller was the
 * shopping cart. Flags read from the launching intent and the shared event session pick the next
 * step after a store change or a message. A local broadcast closes the screen from outside.
 */
package net.norlario.colmapp.clean.features.addresslist

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuBehavior
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.features.shoppingcart.ShoppingCartActivity
import net.norlario.colmapp.clean.usecases.uihelpers.ErrorMessagesUIHelper
import net.norlario.colmapp.clean.usecases.user.PreHomeSettingsInteractor
import net.norlario.colmapp.model.entities.Address
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.utils.Callback
import net.norlario.colmapp.utils.UIUtility

/**
 * Acts as the view for the presenter, the listener for list rows and the target of swipe gestures.
 */
class AddressListActivity : BaseActivity(), AddressListContract.View, AddressListContract.AddressListItemListener,
    SwipingAddressBehavior.OnSwipingAction {

    @JvmField
    @BindView(R.id.addressList)
     var addressList: RecyclerView? = null
    /**
     * Bound by a raw view id rather than an R constant; the view must exist in the layout set in
     * onCreate.
     */
    @JvmField
    @BindView(2131363330)
     var toolbarTitle: TextView? = null
    @JvmField
    @BindView(2131361953)
     var backButton: ImageButton? = null
    /**
     * Built once in onCreate and reused for every load, so show and dismiss always act on the same
     * dialog.
     */
    private lateinit var dialog: ProgressDialog
    private var adapter: AddressListAdapter? = null
    private var swipingBehavior: SwipingAddressBehavior? = null
    private lateinit var presenter: AddressListContract.Presenter<AddressListContract.View>
    private lateinit var router: AddressListContract.Router
    private lateinit var addressWithNoStoresReceiver: BroadcastReceiver
    /**
     * Kept so the divider is added to the list only once, however often showAddresses runs.
     */
    private var dividerItemDecoration: DividerItemDecoration? = null

    private var isFromHome: Boolean = false
    private var isFromPrehome: Boolean = false
    private var isFromLogin = false
    private var isFromStoreList = false
    private var isFromAddressConfirmation = false

    companion object {
        /**
         * Exposed to Java as a mutable static field.
         */
        @JvmField
        var PICK_DELIVERY_ADDRESS_REQUEST = 102
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_list)
        setupViewBinds()
        toolbarTitle?.text = getString(R.string.my_addresses)
        // The dialog and router are created before the presenter loads, because its callbacks show
        // the dialog and navigate through the router.
        dialog = setUpProgressDialog()
        router = AddressListRouter(this)
        presenter = AddressListPresenter()
        presenter.attach(this)
        presenter.loadAddresses()
        // Any broadcast with the action "address-with-no-stores" closes this screen; the receiver
        // is unregistered in onDestroy.
        addressWithNoStoresReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                finish()
            }
        }
        val bm = LocalBroadcastManager.getInstance(this)
        bm.registerReceiver(addressWithNoStoresReceiver, IntentFilter("address-with-no-stores"))

        isFromPrehome = intent.getBooleanExtra("isFromPrehome", false)
        isFromLogin = intent.getBooleanExtra("isFromLogin", false)
        isFromStoreList = intent.getBooleanExtra("isFromStoreList", false)
        // Unlike the other flags, this one is true when the extra is missing; it is passed to
        // every setDefaultAddress call.
        isFromAddressConfirmation = intent.getBooleanExtra("isFromAddressConfirmation", true)
        setUpEvents()

        isFromHome = intent.getBooleanExtra("isFromHome", false)
    }

    override fun onDestroy() {
        // The presenter is detached before the receiver is removed, so no late callback reaches a
        // destroyed view.
        presenter.detach()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(addressWithNoStoresReceiver)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume so that addresses added or edited in other screens show up here.
        presenter.loadAddresses()
    }

    override fun onBackPressed() {
        // When opened from login, Back does nothing and the user cannot leave without choosing an
        // address.
        if (!isFromLogin) {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Checks run in order: no-stores dialog, store-list caller, product-only menu, manual
        // store selection, shopping-cart caller. Only the first that matches acts. A caller other
        // than the cart with automatic selection, or a missing event session, gets no further
        // action.
        if (requestCode == AddressListRouter.CHANGE_STORE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // This dialog leaves the screen open so the user can pick another address.
                if (data != null && data.getBooleanExtra("shouldShowDialog", false)) {
                    UIUtility.showAlertWithoutTheme(this, "Desafortunadamente no encontramos tiendas cerca de la dirección, cambie la dirección de entrega o indique tiendas que aún no estén registrados en el Colmapp.", getString(R.string.alert_label_information))
                } else if (isFromStoreList) {
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    // In the product-only menu mode no store step follows, so the screen stays as
                    // it is.
                    if (EventSessionRepository.eventSession?.channelBehavior?.behavior == HomeMenuBehavior.Products.type) {
                        return
                    }

                    if (EventSessionRepository.eventSession != null && !EventSessionRepository.eventSession!!.automaticStoreSelection) {
                        if (!router.isFromShoppingCart()) {
                            presenter.getStoresByLocation()
                            return
                        }
                    }

                    // From the shopping cart with automatic selection, the caller gets result code
                    // SHOPPING_CART_ADDRESS_UPDATED_RESULT_CODE and this screen closes.
                    if (router.isFromShoppingCart() && EventSessionRepository.eventSession != null && EventSessionRepository.eventSession!!.automaticStoreSelection) {
                        setResult(ShoppingCartActivity.SHOPPING_CART_ADDRESS_UPDATED_RESULT_CODE)
                        finish()
                        return
                    }

                    // From the cart with manual selection, the user goes back through the pre-cart
                    // screen instead of getting a result code.
                    if (router.isFromShoppingCart() && EventSessionRepository.eventSession != null && !EventSessionRepository.eventSession!!.automaticStoreSelection) {
                        router.goToPreShoppingCart()
                        return
                    }
                }
            }
        }
    }

    private fun setUpEvents() {
        backButton?.setOnClickListener {
            // Mirrors onBackPressed: callers from login cannot close the screen with the toolbar
            // button.
            if (!isFromLogin) {
                finish()
            }
        }

        findViewById<LinearLayout>(R.id.btnAddNewAddress).setOnClickListener {
            router.goToConfirmLocation()
        }
    }

    override fun showNetworkError() {
        UIUtility.showAlertWithoutTheme(this, getString(R.string.network_error_try_again), getString(R.string.oops))
    }

    private fun setUpProgressDialog(): ProgressDialog {
        val dialog = ProgressDialog(this)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setMessage(getString(R.string.loading_dialog_label))
        return dialog
    }

    override fun showAddresses(addresses: List<Address>) {
        // An empty list sends the user straight to adding an address; no adapter is set, so the
        // list shows nothing.
        if (addresses.isEmpty()) {
            router.goToAddAddress()
            return
        }
        adapter = AddressListAdapter(addresses.toMutableList(), this)
        addressList?.adapter = adapter
        // One swipe helper for the list; it follows the adapter of the latest load.
        swipingBehavior?.adapter = adapter!!
        if (swipingBehavior == null) {
            // The ItemTouchHelper is attached only on the first load; attaching again would add a
            // second set of swipe gestures.
            swipingBehavior = SwipingAddressBehavior(adapter!!, this).also { ItemTouchHelper(it).attachToRecyclerView(addressList) }
        }
        addressList?.setHasFixedSize(true)
        addressList?.layoutManager = LinearLayoutManager(this)
        if (dividerItemDecoration == null) {
            val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
            addressList?.addItemDecoration(dividerItemDecoration)
            this.dividerItemDecoration = dividerItemDecoration
        }
    }

    override fun showLoadingDialog() {
        dialog.show()
    }

    override fun hideLoadingDialog() {
        dialog.dismiss()
    }

    override fun showMessage(message: String) {
        UIUtility.showAlertWithoutTheme(this, message, getString(R.string.alert_label_information), Callback {
            // The callback checks in order: the store-list caller gets RESULT_OK and the screen
            // closes; prehome callers and product-only mode stop there.
            if (isFromStoreList) {
                setResult(Activity.RESULT_OK)
                finish()
                return@Callback
            }
            if (isFromPrehome) {
                return@Callback
            }
            if (EventSessionRepository.eventSession?.channelBehavior?.behavior == HomeMenuBehavior.Products.type) {
                return@Callback
            }
            // This repeats the store-selection branches of onActivityResult, with the same result
            // code SHOPPING_CART_ADDRESS_UPDATED_RESULT_CODE for shopping-cart callers.
            if (EventSessionRepository.eventSession != null && !EventSessionRepository.eventSession!!.automaticStoreSelection && !router.isFromShoppingCart()) {
                presenter.getStoresByLocation()
            } else if (router.isFromShoppingCart() && EventSessionRepository.eventSession != null && EventSessionRepository.eventSession!!.automaticStoreSelection) {
                setResult(ShoppingCartActivity.SHOPPING_CART_ADDRESS_UPDATED_RESULT_CODE)
                finish()
                return@Callback
            } else if (router.isFromShoppingCart() && EventSessionRepository.eventSession != null && !EventSessionRepository.eventSession!!.automaticStoreSelection) {
                router.goToPreShoppingCart()
                return@Callback
            }
        })

    }

    override fun addressWithNoStores(previousDefaultAddress: Address) {
        UIUtility.showAlertWithoutTheme(this, "Desafortunadamente no encontramos tiendas cerca de la dirección, cambie la dirección de entrega o indique tiendas que aún no estén registrados en el Colmapp.", getString(R.string.alert_label_information))
        // Data is synced only when the screen was not opened from prehome; the same rule holds in
        // setDefaultAddress and both remove paths.
        val syncData = !isFromPrehome
        // Restores the address that was the default before the change that found no stores; unlike
        // a normal selection, the fourth argument is true.
        presenter.setDefaultAddress(previousDefaultAddress, EventSessionRepository.eventSession?.eventName, syncData, true, isFromAddressConfirmation)
    }

    override fun goToStoreSelection(stores: List<Colmado>) {
        router.goToStoreSelection(stores)
    }

    override fun goToAddAddress(shouldPreventBack: Boolean) {
        router.goToAddAddress(shouldPreventBack)
    }

    override fun goToEditAddress(address: Address) {
        router.goToConfirmLocation(address)
    }

    override fun setDefaultAddress(address: Address) {
        // Without a connection the presenter is not called, and only the no-internet message
        // shows.
        if (ErrorMessagesUIHelper.isInternetAvailable(this)) {
            val syncData = !isFromPrehome
            presenter.setDefaultAddress(address, EventSessionRepository.eventSession?.eventName, syncData, false, isFromAddressConfirmation)
        } else {
            ErrorMessagesUIHelper.showNoInternetMessage(this)
        }
    }

    override fun removeAddress(address: Address) {
        val builder = AlertDialog.Builder(this)
        val dialogView = layoutInflater.inflate(R.layout.delete_address_layout, null)
        val addressDescription = dialogView.findViewById<TextView>(R.id.addressName)
        addressDescription?.text = address.address_label
        val back = ColorDrawable(Color.TRANSPARENT)
        // Transparent background inset by 64 pixels on each side; it replaces the colour resource
        // set just before it.
        val inset = InsetDrawable(back, 64)
        builder.setView(dialogView)
        val alert = builder.create()
        alert.window?.setBackgroundDrawableResource(R.color.colorTransparent)
        alert.window?.setBackgroundDrawable(inset)
        alert.show()
        dialogView.findViewById<Button>(R.id.btnNegativeAnswer).setOnClickListener {
            alert.dismiss()
        }

        // The dialog closes on confirm whether or not the removal was sent.
        dialogView.findViewById<Button>(R.id.btnPositiveAnswer).setOnClickListener {
            if (ErrorMessagesUIHelper.isInternetAvailable(this)) {
                val syncData = !isFromPrehome
                presenter.removeAddress(address, EventSessionRepository.eventSession?.eventName, syncData)
            } else {
                ErrorMessagesUIHelper.showNoInternetMessage(this)
            }
            alert.dismiss()
        }
    }

    /** A left swipe asks before removing, with the swiped row put back meanwhile. */
    override fun swipeLeft(address: Address) {
        adapter?.notifyDataSetChanged()
        removeAddress(address)
    }

    /** A right swipe has already taken the row out of the list, so the address is removed at once. */
    override fun swipeRight(address: Address) {
        presenter.removeAddress(address, EventSessionRepository.eventSession?.eventName, !isFromPrehome)
    }

    override fun goToPreHome() {
        // When opened from home, finishing goes back to the existing home screen. Otherwise the
        // global pre-home setting chooses between pre-home and home.
        if (isFromHome) {
            finish()
        } else if (PreHomeSettingsInteractor.IS_PRE_HOME_ENABLED) {
            router.goToPreHome()
        } else {
            router.goToHome()
        }
    }

    override fun goToHome() {
        router.goToHome()
    }

}
