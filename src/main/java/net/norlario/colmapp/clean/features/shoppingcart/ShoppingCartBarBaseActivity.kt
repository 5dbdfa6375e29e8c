/*
 * Base activity that keeps a cart summary bar in step with ShoppingCartRepository and opens either
 * a bottom sheet listing the cart's products or a cart or store-selection screen. onCreate builds
 * the progress dialog, attaches the presenter and registers a local broadcast receiver that reruns
 * updateCartBar whenever the cart-updated action arrives; onDestroy detaches and unregisters the
 * same objects. Subclasses call setUpShoppingCartBaseEvent so that a swipe up on the bar opens the
 * sheet and a tap navigates according to the event session's behavior. The presenter answers
 * through the View contract methods below, and Google sign-in results reach it through
 * onActivityResult.
 */
package net.norlario.colmapp.clean.features.shoppingcart

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.auth.api.Auth
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.bottomsheet.BottomSheetDialog

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.data.models.dialog.DialogMessage
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuBehavior
import net.norlario.colmapp.clean.data.source.local.PreferencesManager
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository
import net.norlario.colmapp.clean.features.dialog.ageconfirmation.AgeConfirmationDialog
import net.norlario.colmapp.clean.features.prelogin.PreLoginRouter
import net.norlario.colmapp.clean.features.preshoppingcart.PreShoppingCartActivity
import net.norlario.colmapp.clean.features.register.RegisterDialogFragment
import net.norlario.colmapp.clean.features.register.RegisterPresentationModel
import net.norlario.colmapp.clean.usecases.uihelpers.ErrorMessagesUIHelper
import net.norlario.colmapp.clean.utils.logging.EventLogger
import net.norlario.colmapp.clean.utils.logging.EventLoggerImpl
import net.norlario.colmapp.model.entities.Address
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.utils.ColmappCallBack
import net.norlario.colmapp.utils.ColmappPreferences
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.OnSwipeTouchListener
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility
import net.norlario.colmapp.utils.login.LoginHelper
import net.norlario.colmapp.utils.user.UserUtility
import net.norlario.colmapp.view.store.SuggestStoreActivity

/**
 * Every view lookup uses a safe call, so a subclass layout without the cart bar, count, total or
 * cartview ids simply skips those updates instead of failing.
 */
abstract class ShoppingCartBarBaseActivity : BaseActivity(), ShoppingCartBarBaseContract.View, AgeConfirmationDialog.AgeConfirmationDialogListener, GoogleApiClient.OnConnectionFailedListener {

    private val screenName : String = "Modal Cart"
    /**
     * Stays null until showBottomSheetCart runs, is replaced by a new dialog on each call, and is
     * dismissed by updateCartBar once the cart becomes empty.
     */
    private var bottomSheetDialog : BottomSheetDialog? = null
    /**
     * Assigned in onCreate before it is registered, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var productsBroadcastReceiver : BroadcastReceiver
    private lateinit var dialog : ProgressDialog
    private lateinit var preloginRouter : PreLoginRouter
    private lateinit var eventLogger: EventLogger
    /**
     * Read from EventSessionRepository once, when the instance is built; later changes there are
     * not seen unless a subclass assigns this property.
     */
    var eventSession: EventSession? = EventSessionRepository.eventSession
        protected set

    /**
     * Compared in onActivityResult to pick out the Google sign-in result from other activity
     * results.
     */
    private val RC_SIGN_IN = 9001

    /**
     * Attached to this view in onCreate and detached in onDestroy, so presenter callbacks are
     * expected only between those two calls.
     */
    private val presenter: ShoppingCartBarBaseContract.Presenter<ShoppingCartBarBaseContract.View> = ShoppingCartBasePresenter()

    companion object {
        private val TAG = ShoppingCartBarBaseActivity::class.java.name
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        eventLogger = EventLoggerImpl(this@ShoppingCartBarBaseActivity)
        // Any broadcast on the registered action only refreshes the bar; the intent's contents are
        // logged and otherwise ignored.
        productsBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.d(TAG, "broadcast receiver Action:: " + intent.action?.toString())
                updateCartBar(context)
            }
        }

        if(!UserUtility.isGuestUser()){
            Log.d(TAG, "User " + UserUtility.getCustomer().entity_id)
        }

        // Not cancelable by back press or outside touch, so it stays visible until
        // hideLoadingDialog dismisses it.
        dialog = ProgressDialog(this@ShoppingCartBarBaseActivity).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setMessage(getString(R.string.loading_dialog_label))
        }

        // Start listening to the cart to be updated after a product is added to it.
        presenter.attach(this)
        // Must be balanced by the unregisterReceiver call in onDestroy, which uses the same
        // receiver instance.
        LocalBroadcastManager.getInstance(this@ShoppingCartBarBaseActivity).registerReceiver(productsBroadcastReceiver,
                IntentFilter(ColmappPreferences.CART_PRODUCT_UPDATED.property))

        preloginRouter = PreLoginRouter(this@ShoppingCartBarBaseActivity)

    }

    /**
     * Rebuilds the bar from repository state on every call. For a non-empty cart it shows the bar
     * and cartview, puts the total quantity between the two parenthesis string resources, for
     * example a quantity of 3 between "(" and ")" gives "(3)", and formats the total amount. For
     * an empty cart it hides both views and closes any open bottom sheet, so the sheet is never
     * left open with nothing in it.
     */
    open fun updateCartBar(context: Context){
        if(!ShoppingCartRepository.isCartEmpty()){
            val constraintLayout = findViewById<ConstraintLayout>(R.id.shoppingCartBarConstraintLayout)
            constraintLayout?.visibility = View.VISIBLE

            val qty = findViewById<TextView>(R.id.shoppingCartQty)
            qty?.text = "${context.resources.getString(R.string.shopping_cart_left_parenthesis)}${ShoppingCartRepository.getCartTotalQty()}${context.resources.getString(R.string.shopping_cart_right_parenthesis)}"

            val subTotalPrice = findViewById<TextView>(R.id.shoppingCartTotalPrice)
            subTotalPrice?.text = ShoppingCartUIUtility.getPriceFormatted(context, ShoppingCartRepository.getCartTotalAmount())

            val addProductView = findViewById<View>(R.id.cartview)
            addProductView?.visibility = View.VISIBLE
        }
        else{
            val constraintLayout = findViewById<ConstraintLayout>(R.id.shoppingCartBarConstraintLayout)
            constraintLayout?.visibility = View.GONE

            bottomSheetDialog?.dismiss()

            val addProductView = findViewById<View>(R.id.cartview)
            addProductView?.visibility = View.GONE

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detach()

        // Runs after super.onDestroy; the receiver was registered with the activity context, so it
        // is unregistered through the same LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this@ShoppingCartBarBaseActivity).unregisterReceiver(productsBroadcastReceiver)
    }

    /**
     * Builds a fresh sheet from the repository each time, so its list is a snapshot taken when the
     * sheet opens.
     */
    fun showBottomSheetCart(){
        bottomSheetDialog = BottomSheetDialog(this@ShoppingCartBarBaseActivity)

        // Sends "update-products" through the application context on every dismissal, whether the
        // sheet was closed by the user or by updateCartBar.
        bottomSheetDialog?.setOnDismissListener {
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent("update-products"))
        }

        val view = layoutInflater.inflate(R.layout.fragment_cart_bar_modal, null)

        val listCart = view?.findViewById<RecyclerView>(R.id.productCartContainer)
        listCart?.setHasFixedSize(true)
        listCart?.layoutManager = LinearLayoutManager(this@ShoppingCartBarBaseActivity)

        val items = ArrayList<Product>()
        // The channel name falls back to an empty string when eventSession or its channel name is
        // not set.
        val adapter = ShoppingCartBarProductsAdapter(this@ShoppingCartBarBaseActivity, R.layout.shopping_cart_products_item_bar, items, SimpleLogProductActionListener(eventLogger, screenName, eventSession?.channelBehavior?.channelName ?: ""))

        // The adapter starts with an empty list and receives these products once; later repository
        // changes are not pushed into this list.
        val products = ShoppingCartRepository.getAllProducts()

        adapter.elements.addAll(products)
        listCart?.adapter = adapter

        val updatePriceTextView = view.findViewById<View>(R.id.priceChangedLabel)
        // The price-changed notice appears if at least one cart product has isPriceChanged set,
        // and is hidden otherwise.
        updatePriceTextView.visibility = if (products.any { it.isPriceChanged }) View.VISIBLE else View.GONE

        val callback = ItemTouchHelperCallback(0, 141)
        val touchHelper = ItemTouchHelper(callback)
        // Adds swipe handling from ItemTouchHelperCallback to the cart list.
        touchHelper.attachToRecyclerView(listCart)

        (view.findViewById<View>(R.id.clearCartBtn) as ImageButton).setOnClickListener {
            eventSession?.let {
                LogEventUtility.logEventWithEventSession("Remove CartBar All Products", eventSession!!)
            }

            // The removal event is logged with the full product list before the repository is
            // reset, so it records what was in the cart.
            EventLoggerImpl(this@ShoppingCartBarBaseActivity).logRemoveFromCart(ShoppingCartRepository.getAllProducts())
            // The count is taken before the reset so that notifyItemRangeRemoved covers every row
            // the adapter held; for a cart of 4 products it removes rows 0 to 3.
            val size = ShoppingCartRepository.getAllProducts().size
            ShoppingCartRepository.resetInventory()
            ShoppingCartUIUtility.getInstance().cleanUpShoppingCart(this@ShoppingCartBarBaseActivity)
            ShoppingCartUIUtility.getInstance().cleanTemperatureProducts()
            ShoppingCartRepository.setCouponId("")
            // Clearing the adapter's list before notifying keeps the adapter's count and the
            // removed range consistent.
            adapter.elements.clear()
            listCart?.adapter?.notifyItemRangeRemoved(0, size)
        }

        bottomSheetDialog?.setContentView(view)
        bottomSheetDialog?.show()

    }

    /**
     * Only the bar container gets the listener, so subclasses must call this after their layout
     * with shoppingCartBarConstraintLayout is set.
     */
    fun setUpShoppingCartBaseEvent(){
        val constraintLayout = findViewById<ConstraintLayout>(R.id.shoppingCartBarConstraintLayout)
        constraintLayout?.setOnTouchListener(object : OnSwipeTouchListener(this@ShoppingCartBarBaseActivity) {
            override fun onSwipeUp() {
                eventSession?.let {
                    LogEventUtility.logEventWithEventSession("Swipe Up CartBar", eventSession!!)
                }

                showBottomSheetCart()
            }

            override fun onSwipeDown() {}

            override fun onSwipeLeft() {}

            override fun onSwipeRight() {}

            // Does nothing when eventSession is null. For Delivery it asks the presenter for the
            // best store when automatic selection is on, or for the products available in the
            // chosen store, and opens PreShoppingCartActivity when no store is set. Any other
            // behavior copies the session's store, if present, into the repository and opens
            // ShoppingCartActivity with the session.
            override fun onClick(){
                eventSession?.let {

                    LogEventUtility.logEventWithEventSession("Open CartBar", eventSession!!)
                    when(eventSession?.behavior){
                        HomeMenuBehavior.Delivery -> {
                            if(eventSession?.automaticStoreSelection == true){
                                presenter.getBestAvailableStore()
                            }
                            else{
                                if(eventSession?.store != null){
                                    eventSession?.store?.let { store ->
                                        presenter.getAvailableProductsByStore(store)
                                    }

                                }
                                else{
                                    val intent = Intent(this@ShoppingCartBarBaseActivity, PreShoppingCartActivity::class.java)
                                    intent.putExtra("eventSession", eventSession)
                                    UIUtility.startSubActivity(this@ShoppingCartBarBaseActivity, intent)
                                }
                            }
                        }
                        else -> {
                            eventSession?.store?.let {
                                ShoppingCartRepository.setStore(it)
                            }
                            val intent = Intent(this@ShoppingCartBarBaseActivity, ShoppingCartActivity::class.java)
                            intent.putExtra("eventSession", eventSession)
                            UIUtility.startSubActivity(this@ShoppingCartBarBaseActivity, intent)
                        }
                    }
                }
            }

        })
    }

    /*************************/
    /**** VIEW CONTRACTS *****/
    /*************************/
    override fun userAcceptedTermsAndConditions(product: Product?) {
        // A null product is ignored; a non-null one is added to the cart with a callback that does
        // nothing with the result.
        product?.let { ShoppingCartUIUtility.getInstance().add(it, this@ShoppingCartBarBaseActivity, ColmappCallBack<Any?> { }) }
    }

    override fun showErrorMessage(message: String) {
        showDialogMessage(DialogMessage(message))
    }

    override fun goToSuggestStoreActivity(){
        UIUtility.startSubActivity(this@ShoppingCartBarBaseActivity, SuggestStoreActivity::class.java)
    }

    /**
     * Guests get a RegisterDialogFragment instead of the cart; only signed-in users reach
     * ShoppingCartActivity with the given session.
     */
    override fun goToShoppingCart(eventSession : EventSession?){
        if(!UserUtility.isGuestUser()){
            val intent = Intent(this@ShoppingCartBarBaseActivity, ShoppingCartActivity::class.java)
            intent.putExtra("eventSession", eventSession)
            UIUtility.startSubActivity(this@ShoppingCartBarBaseActivity, intent)
        }
        else{
            val dialog = RegisterDialogFragment(false, true)
            dialog.show(supportFragmentManager, dialog.tag)
        }
    }



    /**
     * Shows the single non-cancelable dialog built in onCreate; calling this before onCreate
     * throws because the dialog is lateinit.
     */
    override fun showLoadingDialog() {
        dialog.show()
    }

    override fun hideLoadingDialog() {
        dialog.dismiss()
    }

    override fun goToPhoneConfirmation(socialNetwork: LoginHelper.SocialNetwork) {
        preloginRouter.goToPhoneConfirmation(socialNetwork)
    }

    /**
     * Every field is read with an empty-string default. If applicationContext is null,
     * preferencesManager is null, every field stays null, the coordinate check passes and an
     * address with all fields null is returned.
     */
    override fun getAddressFromPreferences(): Address? {
        val address = Address()
        val preferencesManager = applicationContext?.let {
            PreferencesManager(it)
        }
        address.address_label = preferencesManager?.getPreference(ColmappPreferences.ADDRESS_LABEL.property, "")
        address.help_delivery = preferencesManager?.getPreference(ColmappPreferences.HELP_DELIVERY.property, "")
        address.latitude = preferencesManager?.getPreference(ColmappPreferences.LATITUDE.property, "")
        address.longitude = preferencesManager?.getPreference(ColmappPreferences.LONGITUDE.property, "")
        address.street0 = preferencesManager?.getPreference(ColmappPreferences.STREET0.property, "")
        address.edificio = preferencesManager?.getPreference(ColmappPreferences.EDIFICIO.property, "")
        address.building = preferencesManager?.getPreference(ColmappPreferences.BUILDING.property, "")
        address.numero_casa = preferencesManager?.getPreference(ColmappPreferences.NUMERO_CASA.property, "")
        address.city = preferencesManager?.getPreference(ColmappPreferences.CITY.property, "")

        // Only a stored but empty coordinate discards the address
        val latitude = address.latitude
        val longitude = address.longitude
        if((latitude != null && latitude.isEmpty()) || (longitude != null && longitude.isEmpty())){
            return null
        }

        return address
    }

    /**
     * Reads the stored guest adult flag on each call instead of caching it.
     */
    override fun getCustomerIsAdult(): Boolean {
        return PreferencesManager(this).guestUserIsAdult()
    }

    override fun gotoSocialRegister(model: RegisterPresentationModel, socialNetwork: LoginHelper.SocialNetwork) {
        preloginRouter.goToSocialRegister(model, socialNetwork)
    }


    /**************************/
    /*** CALLBACK CONTRACTS ***/
    /*************************/
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Result of the Google sign-in request
        if (requestCode == RC_SIGN_IN) {
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            if (result != null && result.isSuccess) {
                // Internet access is checked before the response is parsed, so offline users only
                // see the no-internet message and the presenter is not called.
                if (ErrorMessagesUIHelper.isInternetAvailable(this)) {

                    val customer = LoginHelper.parseGoogleLoginResponse(result)
                    presenter.loginWithSocialNetwork(customer)
                } else {
                    ErrorMessagesUIHelper.showNoInternetMessage(this)
                }
            }
        }
    }

    override fun notifyUserRegister() {
        // Informs local listeners of a completed registration through a "user-did-register"
        // broadcast with no extras.
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("user-did-register"))
    }

    override fun onConnectionFailed(result: ConnectionResult) {

    }


}
