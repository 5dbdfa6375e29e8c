/*
 * Drives the checkout screen: it shows the cart's products, the delivery address or check-in
 * store, the payment method, an optional coupon and the totals, and turns them into a
 * CreateOrderRequest that the presenter submits. onCreate builds the router, presenter and
 * request, then runs setUpValues and setUpEvents, and the presenter calls back through the view
 * methods such as showCart, showPaymentMethods and showMessage. Results from child screens arrive
 * in onActivityResult, keyed by request code, and change the payment method, coupon or store. Cart
 * products, store and totals are read from ShoppingCartRepository, while the activity keeps the
 * coupon, the selected card and a backup copy of the cart products.
 */
package net.norlario.colmapp.clean.features.shoppingcart

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView

import com.google.android.gms.auth.api.Auth
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.textfield.TextInputLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.data.models.dialog.DialogMessage
import net.norlario.colmapp.clean.data.models.orders.PriceChangedOrderError
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuBehavior
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuEvent
import net.norlario.colmapp.clean.data.source.local.PendingFeedBackHandler
import net.norlario.colmapp.clean.data.source.local.PreferencesManager
import net.norlario.colmapp.clean.data.source.repositories.AddressRepository
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository
import net.norlario.colmapp.clean.data.source.repositories.UserRepository
import net.norlario.colmapp.clean.features.addresslist.AddressListActivity
import net.norlario.colmapp.clean.features.coupon.CouponActivity
import net.norlario.colmapp.clean.features.creditcard.savedcreditcards.SavedCreditCardsActivity
import net.norlario.colmapp.clean.features.creditcard.utils.CreditCardUtils
import net.norlario.colmapp.clean.features.creditcard.webactivation.CreditCardWebViewActivity
import net.norlario.colmapp.clean.features.dialog.GenericModalFragment
import net.norlario.colmapp.clean.features.dialog.GenericMultipleOptionModalFragment
import net.norlario.colmapp.clean.features.dialog.ModalListener
import net.norlario.colmapp.clean.features.dialog.ModalMultipleOptionListener
import net.norlario.colmapp.clean.features.livechat.ChatActivity
import net.norlario.colmapp.clean.features.paymentmethod.PaymentMethodListActivity
import net.norlario.colmapp.clean.features.prelogin.PreLoginRouter
import net.norlario.colmapp.clean.features.register.RegisterDialogFragment
import net.norlario.colmapp.clean.features.register.RegisterPresentationModel
import net.norlario.colmapp.clean.features.storelist.StoreListActivity
import net.norlario.colmapp.clean.usecases.actiondispatcher.Action
import net.norlario.colmapp.clean.usecases.chat.ChatInteractor
import net.norlario.colmapp.clean.usecases.uihelpers.ErrorMessagesUIHelper
import net.norlario.colmapp.clean.utils.logging.EventLogger
import net.norlario.colmapp.clean.utils.logging.EventLoggerImpl
import net.norlario.colmapp.core.ColmappApplication
import net.norlario.colmapp.exception.NoDefaultAddressException
import net.norlario.colmapp.exception.NoSelectedStoreException
import net.norlario.colmapp.model.dto.CreateOrderRequest
import net.norlario.colmapp.model.dto.CreditCard
import net.norlario.colmapp.model.entities.Address
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.Coupon
import net.norlario.colmapp.model.entities.Customer
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.utils.Callback
import net.norlario.colmapp.utils.ColmappPreferences
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.Utility
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility
import net.norlario.colmapp.utils.date.DateUtility
import net.norlario.colmapp.utils.login.LoginHelper
import net.norlario.colmapp.utils.user.UserUtility

/**
 * Activity that represents the Shopping Cart View on which the user can confirm an order
 */
class ShoppingCartActivity : BaseActivity(),ShoppingCartContract.View,
        ModalListener,
        ModalMultipleOptionListener, GoogleApiClient.OnConnectionFailedListener {

    companion object {
        private val TAG = ShoppingCartActivity::class.java.name
        const val SHOPPING_CART_UPDATED_RESULT_CODE = 9005
        /**
         * Request code for the address list opened from onModalPositiveButtonClicked. Its result
         * branch in onActivityResult restores the backup cart and searches for a store again.
         */
        const val SHOPPING_CART_ADDRESS_UPDATED_REQUEST_CODE = 9006
        const val SHOPPING_CART_ADDRESS_UPDATED_RESULT_CODE = 9007
    }

    @BindView(R.id.addressContainerLabel)
    @JvmField var addressContainerLabel: TextView? = null
    @BindView(R.id.addressDescription)
    @JvmField var addressDescription: TextView? = null
    @BindView(R.id.changeForEditText)
    @JvmField var changeForEditText: EditText? = null
    @BindView(R.id.addressInstructionsEditText)
    @JvmField var addressInstructionsEditText: EditText? = null
    @BindView(R.id.paymentMethodTextView)
    @JvmField var paymentMethodTextView: TextView? = null
    @BindView(R.id.shoppingCartProductsList)
    @JvmField var shoppingCartProductsList: RecyclerView? = null
    @BindView(R.id.orderTotalButton)
    @JvmField var orderTotalButton: Button? = null
    @BindView(R.id.confirmOrderButton)
    @JvmField var confirmOrderButton: Button? = null
    @BindView(R.id.toolBarTitle)
    @JvmField var toolBarTitle: TextView? = null
    @BindView(R.id.backButton)
    @JvmField var backButton: ImageButton? = null
    @BindView(R.id.addressLabel)
    @JvmField var addressLabel: TextView? = null
    @BindView(R.id.addressInstructionsLayout)
    @JvmField var addressInstructionsLayout: TextInputLayout? = null
    @BindView(R.id.tvCardType)
    @JvmField var cardType: TextView? = null
    @BindView(R.id.tvCardOwner)
    @JvmField var cardOwner: TextView? = null
    @BindView(R.id.tvCardExpiration)
    @JvmField var cardExpiration: TextView? = null
    @BindView(R.id.ivBrandLogo)
    @JvmField var brandLogo: ImageView? = null
    @BindView(R.id.tvLastFour)
    @JvmField var lastFour: TextView? = null
    @BindView(R.id.tvCardStatus)
    @JvmField var cardStatus: TextView? = null
    @BindView(R.id.noSavedCreditCardText)
    @JvmField var noSavedCreditCardText: TextView? = null
    @BindView(R.id.savedCreditCardView)
    @JvmField var savedCreditCardView: ConstraintLayout? = null
    @BindView(R.id.changeForContainer)
    @JvmField var changeForContainer: ConstraintLayout? = null
    @BindView(R.id.tvPaymentMethodStatus)
    @JvmField var paymentMethodStatusText: AppCompatTextView? = null
    @BindView(R.id.shoppingCartPromotionArrowDown)
    @JvmField var shoppingCartPromotionArrowDown: LinearLayout? = null
    @BindView(R.id.shoppingCartPaymentArrowDown)
    @JvmField var shoppingCartPaymentArrowDown: LinearLayout? = null
    @BindView(R.id.btnGoToCreditCards)
    @JvmField var goToCreditCardsButton: ImageButton? = null
    @BindView(R.id.imgEditAddress)
    @JvmField var imgEditAddress: ImageView? = null

    /**
     * Registered in onCreate for the "address-with-no-stores" local broadcast and unregistered in
     * onDestroy. When that broadcast arrives, this screen closes.
     */
    private lateinit var addressWithNoStoresReceiver: BroadcastReceiver
    /**
     * Registered in onCreate for the "user-did-register" local broadcast, which
     * confirmOrderFromSocialLogin sends. On receipt it only checks connectivity and shows the
     * no-internet message when offline.
     */
    private lateinit var userDidRegisterReceiver: BroadcastReceiver

    /**
     * Matched in onActivityResult to treat the returned intent as a Google sign-in result.
     */
    private val RC_SIGN_IN = 9001
    private val screenName = "Shopping Cart"

    /**
     * Non-cancelable progress dialog built once in onCreate and toggled by showLoadingDialog and
     * hideLoadingDialog.
     */
    private lateinit var dialog: ProgressDialog
    /**
     * One request object for the activity's lifetime. updatePaymentMethod writes the payment
     * method and card token into it, and the confirm button handler adds the observation, change,
     * shipping, discount and coupon fields just before the order is sent.
     */
    private lateinit var createOrderRequest: CreateOrderRequest
    private lateinit var presenter: ShoppingCartContract.Presenter<ShoppingCartContract.View>
    private lateinit var router: ShoppingCartContract.Router
    private lateinit var preloginRouter: PreLoginRouter
    private lateinit var productsBroadcastReceiver: BroadcastReceiver
    /**
     * Comes from the router or, failing that, from EventSessionRepository. Its behavior (Delivery,
     * AskStoreProducts, Checkin, Ask) decides which address or store is shown and which total is
     * used.
     */
    private var eventSession: EventSession? = null
    private var eventLogger: EventLogger? = null
    /**
     * Set in setUpValues to whether the session event is Play, and copied into the order request
     * on confirm.
     */
    private var isBaseball:Boolean?=null
    /**
     * The applied coupon, or null. Every total subtracts getCouponDiscount(), which returns 0
     * while this is null.
     */
    private var coupon: Coupon? = null
    /**
     * Only updatePaymentMethod sets this: the card for CREDIT_CARD and null for CASH.
     * orderRequestIsValid rejects a credit card order while it is null.
     */
    private var selectedCreditCard:CreditCard? = null
    private val chatInteractor = ChatInteractor()
    private var chatDisposable: Disposable? = null

    /**
     * Copy of the cart products taken in onCreate and again on every cart-updated broadcast. After
     * the user returns from the address list, the cart is emptied and refilled from this copy
     * before the best store is searched again.
     */
    private var backupShoppingCart: MutableList<Product> = mutableListOf()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flow state picks one of two layouts. Both must hold the views bound below and the
        // ids looked up with findViewById.
        val state = ColmappApplication.getFlowState()
        when (state) {
            ColmappApplication.FlowState.A -> setContentView(R.layout.activity_shopping_cart_a)
            ColmappApplication.FlowState.B -> setContentView(R.layout.activity_shopping_cart)
            else -> {}
        }
        setupViewBinds()
        preloginRouter = PreLoginRouter(this)
        router = ShoppingCartRouter(this)
        // An event session handed over through the router wins; otherwise the one held by
        // EventSessionRepository is used. It may still be null, and every use below goes through a
        // safe call.
        eventSession = router.getEventSession() ?: EventSessionRepository.eventSession
        createOrderRequest = CreateOrderRequest()
        dialog = setupDialog()
        eventLogger = EventLoggerImpl(this)
        presenter = ShoppingCartPresenter(ShoppingCartInteractor())
        // The presenter is attached before any call to it, because loadDefaultPaymentMethods and
        // the loads in setUpValues run right after.
        presenter.attach(this)
        // A card and payment method passed in the intent are applied directly. Only when one of
        // them is missing does the presenter load the default payment method.
        val card = intent.getParcelableExtra<CreditCard>("card")
        val method = intent.getSerializableExtra("paymentMethod") as? Utility.PaymentMethod
        if (card != null && method != null) updatePaymentMethod(method, card)
        else presenter.loadDefaultPaymentMethods()
        // Both receivers are created before their registration below. They stay registered until
        // onDestroy, unlike the products receiver, which follows onResume and onPause.
        addressWithNoStoresReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                finish()
            }
        }
        userDidRegisterReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (!ErrorMessagesUIHelper.isInternetAvailable(this@ShoppingCartActivity))
                    ErrorMessagesUIHelper.showNoInternetMessage(this@ShoppingCartActivity)
            }
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(addressWithNoStoresReceiver, IntentFilter("address-with-no-stores"))
        LocalBroadcastManager.getInstance(this).registerReceiver(userDidRegisterReceiver, IntentFilter("user-did-register"))
        // Order matters: setUpValues fills labels, the adapter and the totals; setUpEvents
        // attaches listeners and creates productsBroadcastReceiver, which onResume then registers.
        // The store-based payment fix runs last so it can override the method chosen in
        // setUpValues.
        setUpValues()
        setUpEvents()
        updateProductNotAvailableLabelVisibility()
        updatePayMentMethodIfNecessary()
        // The backup is taken only after setup, so it holds the cart as the screen first shows it.
        backupShoppingCart.addAll(ShoppingCartRepository.getProducts())
        // The persistent banner is requested only while the app-wide closed flag, set from
        // showLabelMessage's close icon, is still false.
        if (!ColmappApplication.persistentMessageClosed) presenter.getLabelMessage()
    }

    /**
     * Skipped in check-in mode. Otherwise the "products not available" label is shown whenever the
     * repository reports that some cart products are not available at the store.
     */
    private fun updateProductNotAvailableLabelVisibility() {
        if (eventSession?.behavior == HomeMenuBehavior.Checkin) return
        val productNotAvailable = findViewById<TextView>(R.id.productsNoAvailableLabel)
        val productsAreAvailable = ShoppingCartRepository.areProductsAvailableOnStore()
        productNotAvailable.visibility = if (productsAreAvailable) View.GONE else View.VISIBLE
    }

    /**
     * Only acts for a store that supports exactly one of cash and card: it forces that method,
     * passing along any card from the launch intent. Stores with both methods, or with neither,
     * and a missing store leave the current choice alone.
     */
    private fun updatePayMentMethodIfNecessary() {
        ShoppingCartRepository.getStore()?.let { store ->
            if (store.isCashSupported() && store.isTarjetaSupported()) return
            val card = intent.getParcelableExtra<CreditCard>("card")
            if (store.isCashSupported()) {
                updatePaymentMethod(Utility.PaymentMethod.CASH, card)
                return
            }
            if (store.isTarjetaSupported()) {
                updatePaymentMethod(Utility.PaymentMethod.CREDIT_CARD, card)
                return
            }
        }
    }

    /**
     * Skipped in check-in mode. Missing store values count as 0. Example: delivery minimum 0, card
     * minimum 0 and times 20 and 40 hide the price rows and label, keep the container visible and
     * show "20 - 40 mins".
     */
    private fun updateMinimumPriceAndTimeVisibility() {
        if (eventSession?.behavior == HomeMenuBehavior.Checkin) return
        val store = ShoppingCartRepository.getStore()
        val minimumPrice = store?.orderMinimumAmount ?: 0.00
        val minimumPriceCreditCard = store?.orderMinimumCreditCardAmount ?: 0.00
        val minTime = store?.minDeliveryTime ?: 0
        val maxTime = store?.maxDeliveryTime ?: 0
        // Nothing to show at all, so the whole container is hidden and the time rows are left as
        // they are.
        if (minimumPrice == 0.00 && minimumPriceCreditCard==0.00 && minTime == 0 && maxTime == 0) {
            findViewById<LinearLayout>(R.id.minPriceContainer).visibility = View.GONE
            return
        }
        // With no positive minimum, both price rows and their label are hidden. Otherwise each row
        // appears only when its own minimum is non-zero, so a card-only minimum shows just the
        // card row.
        if (minimumPrice <= 0.00 && minimumPriceCreditCard <= 0.00) {
            findViewById<TextView>(R.id.minPriceLabel).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.groupDeliveryAmount).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.groupCreditCardAmount).visibility = View.GONE
        }
        else {
            findViewById<LinearLayout>(R.id.minPriceContainer).visibility = View.VISIBLE
            findViewById<TextView>(R.id.minPriceLabel).visibility = View.VISIBLE
            if(minimumPrice==0.00)
                findViewById<ConstraintLayout>(R.id.groupDeliveryAmount).visibility = View.GONE
            else findViewById<ConstraintLayout>(R.id.groupDeliveryAmount).visibility = View.VISIBLE
            if (minimumPriceCreditCard == 0.00)
                findViewById<ConstraintLayout>(R.id.groupCreditCardAmount).visibility = View.GONE
            else findViewById<ConstraintLayout>(R.id.groupCreditCardAmount).visibility = View.VISIBLE
            findViewById<TextView>(R.id.minPriceDelivery).text = ShoppingCartUIUtility.getPriceFormatted(this, minimumPrice)
            findViewById<TextView>(R.id.minPriceCreditCard).text = ShoppingCartUIUtility.getPriceFormatted(this, minimumPriceCreditCard)
        }
        // Time is shown only when both bounds are positive. A single known bound hides the time
        // row, even though the container may stay visible for the prices.
        if (minTime > 0 && maxTime > 0) {
            findViewById<LinearLayout>(R.id.minPriceContainer).visibility = View.VISIBLE
            findViewById<TextView>(R.id.averageTimeText).visibility = View.VISIBLE
            findViewById<TextView>(R.id.orderTimeLabel).visibility = View.VISIBLE
            findViewById<TextView>(R.id.averageTimeText).text = "$minTime - $maxTime mins"
        }
        else {
            findViewById<TextView>(R.id.averageTimeText).visibility = View.GONE
            findViewById<TextView>(R.id.orderTimeLabel).visibility = View.GONE
        }

    }

    /**
     * This method is responsible to configure the loading dialog for this view
     */
    private fun setupDialog(): ProgressDialog {
        val dialog = ProgressDialog(this)
        dialog.setMessage(getString(R.string.loading_dialog_label))
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * Lifecycle callback that is executed right after the activity is displayed
     */
    override fun onResume() {
        super.onResume()
        // Logged on every resume, so returning from a child screen logs the cart view again.
        LogEventUtility.logViewCart(this, ShoppingCartRepository.getAllProducts(), ShoppingCartRepository.getStore()?.name)
        // Registered per resume and unregistered in onPause. The receiver exists by now because
        // onCreate already ran setUpEvents.
        LocalBroadcastManager.getInstance(this).registerReceiver(productsBroadcastReceiver, IntentFilter(ColmappPreferences.CART_PRODUCT_UPDATED.getProperty()))
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.productsBroadcastReceiver)
    }

    override fun onDestroy() {
        // Resets the price-changed flags set by labelProductPricesAsFixed so they are not left on
        // the repository's products after this screen closes.
        clearPriceChanged()
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.userDidRegisterReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.addressWithNoStoresReceiver)
        // Cancels a chat URL request still in flight from onActionClicked.
        chatDisposable?.dispose()
    }


    private fun clearPriceChanged() {
        ShoppingCartRepository.getProducts().forEach { p -> p.isPriceChanged = false }
    }

    /**
     * Connection failures of the Google API client are ignored, and nothing is shown.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked in any branch; each one acts on the request code and on
        // whether data is present.
        if (requestCode == RC_SIGN_IN) {
            // A successful Google sign-in, while online, is parsed into a customer and handed to
            // the presenter for social login. Failed or missing results are dropped.
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            if (result != null && result.isSuccess) {
                if (ErrorMessagesUIHelper.isInternetAvailable(this)) {
                    val customer = LoginHelper.parseGoogleLoginResponse(result)
                    presenter.loginWithSocialNetwork(customer)
                } else
                    ErrorMessagesUIHelper.showNoInternetMessage(this)
            }
        }
        else if (requestCode == StoreListActivity.PICK_STORE_REQUEST_CODE) {
            if (data != null) {
                // The returned store is only used to drop a credit card choice when that store
                // does not take cards.
                val store = data.getParcelableExtra<Parcelable>("store") as Colmado
                updatePaymentMethod(store)
            }
        }
        else if (requestCode == PaymentMethodListActivity.PICK_PAYMENT_METHOD_REQUEST_CODE) {
            if (data != null) {
                // A method the current store supports is applied at once. Otherwise the presenter
                // searches for the best store that supports it, passing the card for the credit
                // card case.
                val paymentMethod = data.getSerializableExtra("paymentMethod") as? Utility.PaymentMethod

                if (paymentMethod != null) {
                    val selectedStore = ShoppingCartRepository.getStore()
                    when (paymentMethod) {
                        Utility.PaymentMethod.CASH -> {
                            if (selectedStore != null && selectedStore.isCashSupported())
                                updatePaymentMethod(paymentMethod, null)
                            else presenter.findBestStoreAvailableWithPaymentMethod(
                                    ShoppingCartRepository.getAllProducts(), paymentMethod, null, eventSession)
                        }
                        Utility.PaymentMethod.CREDIT_CARD -> {
                            // This branch needs a "card" extra in the result; the non-null cast
                            // fails without one.
                            val card = data.getParcelableExtra<Parcelable>("card") as CreditCard
                            if (selectedStore != null && selectedStore.isTarjetaSupported()) updatePaymentMethod(paymentMethod, card)
                            else presenter.findBestStoreAvailableWithPaymentMethod(
                                    ShoppingCartRepository.getAllProducts(), paymentMethod, card, eventSession)
                        }
                        else -> {
                        }
                    }
                }

            }
        }
        else if(requestCode == CouponActivity.APPLY_COUPON_REQUEST_CODE){
            if (data != null) {
                // Applying the coupon first and then recomputing totals lets updateTotal check
                // that the cart still has products the coupon covers.
                val coupon = data.getParcelableExtra<Coupon?>("coupon")
                coupon?.let {
                    setCoupon(coupon)
                    updateTotal()
                }
            }

        }
        else if (requestCode == 104)
            // 104 is the request code used in setupCreditCard when opening the add-card web view;
            // on return, the default payment method is loaded again so a newly added card can be
            // picked up.
            presenter.loadDefaultPaymentMethods()
        else if (requestCode== SHOPPING_CART_ADDRESS_UPDATED_REQUEST_CODE){
            // The cart is emptied and refilled from backupShoppingCart, then the best store for
            // those products under the new address is searched for.
            ShoppingCartUIUtility.getInstance().cleanUpShoppingCart(this)
            ShoppingCartUIUtility.getInstance().addAll(this, backupShoppingCart)
            presenter.findBestStoreAvailable(ShoppingCartRepository.getAllProducts(), eventSession)
        }

    }

    /**
     * A "money" coupon takes its balance, capped at the total of products the coupon applies to:
     * balance 500 on an eligible 300 gives 300. A "percentage" coupon takes balance percent of the
     * eligible total, where a positive max caps that total, not the discount: 10% with max 1000 on
     * an eligible 1500 gives 100. Any other type, or no coupon, gives 0.
     */
    private fun getCouponDiscount(): Double {
        var discountAmount = 0.00
        val totalAmountForCoupon = if(coupon!=null) ShoppingCartRepository.getTotalAmountForCoupon(coupon!!) else 0.0
        if (coupon?.type == "money"){
            discountAmount = coupon?.balance ?: 0.00
            if(totalAmountForCoupon< discountAmount) discountAmount = totalAmountForCoupon
        }
        else if (coupon?.type == "percentage") {
            var amountForDiscount = totalAmountForCoupon
            val coupon_max = coupon?.max ?: 0.0
            if (coupon_max > 0 && amountForDiscount > coupon_max)
                amountForDiscount = coupon_max
            discountAmount = coupon?.balance ?: 0.00
            val discount: Double = discountAmount / 100.00
            discountAmount = amountForDiscount * discount
        }
        return discountAmount
    }

    /**
     * Also re-run from updateTotal after each recomputation so the shown discount follows the
     * current cart.
     */
    private fun setCoupon(coupon: Coupon) {
        this.coupon = coupon
        findViewById<View>(R.id.couponContainer).setVisibility(View.GONE)
        findViewById<View>(R.id.couponAppliedContainer).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.couponTitle).setText(coupon.name)
        findViewById<TextView>(R.id.descriptionText).setText(coupon.description+" Válido hasta: " + DateUtility.getCouponExpDateFormatted(coupon.to_date)+" .")
        findViewById<TextView>(R.id.couponCode).setText(coupon.code)
        findViewById<TextView>(R.id.couponValue).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.couponText).setVisibility(View.VISIBLE)
        findViewById<ImageView>(R.id.couponIcon).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.couponValue).setText("-" + ShoppingCartUIUtility.getPriceFormatted(this, getCouponDiscount()))
        if (coupon.getType() == "percentage") {
            findViewById<TextView>(R.id.couponText).setText("Descuento(-" + coupon.getBalance() + "%): ")
        }
        // Only a percentage coupon without a max sets a discounted amount through the repository;
        // any other coupon clears it. The adapter is notified so the product rows redraw.
        if (coupon.getType() == "percentage" && coupon.getMax() == 0.0) ShoppingCartRepository.setDiscountedAmount(coupon)
        else ShoppingCartRepository.removeDiscountedAmount()
        ((shoppingCartProductsList?.adapter as ShoppingCartProductsAdapter)).notifyDataSetChanged()

    }

    /**
     * Clears the coupon, the repository's discounted amount and the coupon views. The totals are
     * not recomputed here.
     */
    override fun removeCoupon() {
        coupon = null
        ShoppingCartRepository.removeDiscountedAmount()
        ((shoppingCartProductsList?.adapter as ShoppingCartProductsAdapter)).notifyDataSetChanged()
        findViewById<View>(R.id.couponContainer).setVisibility(View.VISIBLE)
        findViewById<View>(R.id.couponAppliedContainer).setVisibility(View.GONE)
        findViewById<TextView>(R.id.couponValue).setVisibility(View.GONE)
        findViewById<TextView>(R.id.couponText).setVisibility(View.GONE)
        findViewById<ImageView>(R.id.couponIcon).setVisibility(View.GONE)
    }

    /**
     * Called when no store serves the address. The address card is refreshed before the message is
     * shown.
     */
    override fun noStoresOnThisAddress() {
        updateAddressContainer()
        showDialogMessage(DialogMessage("No hay colmados disponibles en esta dirección."))
    }


    /**
     * This method is responsible for configurate all the values corresponding to this activity
     */
    private fun setUpValues() {
        toolBarTitle?.text = resources.getString(R.string.shopping_cart_screen_title)
        // Also run again from refreshUI, so it has to cope with a session and store that changed
        // since onCreate.
        val store = ShoppingCartRepository.getStore()
        updateTotal()
        // isBaseball is true only for the Play event and stays false for other events or when
        // there is no event.
        isBaseball = (eventSession?.event == HomeMenuEvent.Play)
        imgEditAddress?.drawable?.setColorFilter(ContextCompat.getColor(this, R.color.purple), PorterDuff.Mode.SRC_IN)
        try {
            eventSession?.behavior?.let{behavior->
                when (behavior) {
                    HomeMenuBehavior.Delivery, HomeMenuBehavior.AskStoreProducts -> {
                        addressContainerLabel?.text = resources.getString(R.string.shopping_cart_order_delivery_label)
                        // A missing default address throws into the catch below, which only logs
                        // it. The delivery label keeps its text and the address lines stay as they
                        // were.
                        val address = AddressRepository.getDefaultAddress() ?: throw NoDefaultAddressException()
                        addressLabel?.text = address.address_label
                        addressLabel?.visibility = View.VISIBLE
                        addressDescription?.text = address.getAddressFormatText()
                    }

                    HomeMenuBehavior.Checkin, HomeMenuBehavior.Ask -> {
                        // For check-in and ask flows the session's store becomes the cart's store
                        // before its name and address are shown, and the delivery instructions
                        // field is hidden.
                        eventSession?.store?.let {
                            ShoppingCartRepository.setStore(it)
                        }
                        addressContainerLabel?.text = resources.getString(R.string.shopping_cart_order_checkin_label)
                        addressLabel?.text = eventSession?.store?.name
                        addressDescription?.text = eventSession?.store?.address
                        addressInstructionsLayout?.visibility = View.GONE
                    }
                    else -> {}
                }
            }
        } catch (e: NoDefaultAddressException) {
            Log.e(TAG, e.message, e)
        }

        // Product action events go to the event logger under this screen's name and the session's
        // channel name, or "" without one.
        val listener = SimpleLogProductActionListener(eventLogger, screenName,
                eventSession?.channelBehavior?.channelName ?: "")
        shoppingCartProductsList?.setLayoutManager(LinearLayoutManager(this))
        // The adapter starts with an empty list. Rows come later through showCart, updateCart or
        // labelProductPricesAsFixed. The Checkin flag tells the adapter it is in check-in mode.
        val adapter = ShoppingCartProductsAdapter(this, R.layout.shopping_cart_products_item,eventSession?.behavior == HomeMenuBehavior.Checkin,
                ArrayList(), listener)
        shoppingCartProductsList?.setAdapter(adapter)
        shoppingCartProductsList?.setNestedScrollingEnabled(false)
        presenter.loadCartProducts()
        orderTotalButton?.setText(ShoppingCartUIUtility.getPriceFormatted(this, ShoppingCartRepository.getCartTotalAmount(true)))
        // Reapplies the current choice: credit card when a card is already selected, cash
        // otherwise. Stores without card support still end on cash inside updatePaymentMethod.
        updatePaymentMethod(if(selectedCreditCard!=null) Utility.PaymentMethod.CREDIT_CARD else Utility.PaymentMethod.CASH, selectedCreditCard)
        updateMinimumPriceAndTimeVisibility()
    }

    /**
     * Fills the summary breakdown from the full cart total. Example: cart 1,200, delivery 100 and
     * coupon discount 130 give a subtotal of 1,200, a delivery of 100 and a total of 1,170.
     */
    private fun updateCartValues(store: Colmado) {
        val subTotalText = ShoppingCartUIUtility.getPriceFormatted(this, ShoppingCartRepository.getCartTotalAmount(true))
        val deliveryText = ShoppingCartUIUtility.getPriceFormatted(this, store.deliveryAmount ?:0.00)
        val orderTotalText = ShoppingCartUIUtility.getPriceFormatted(this, ShoppingCartRepository.getCartTotalAmount(true) + (store.deliveryAmount ?: 0.00) - getCouponDiscount())
        findViewById<TextView>(R.id.subTotalValue).setText(subTotalText)
        findViewById<TextView>(R.id.deliveryValue).setText(deliveryText)
        findViewById<TextView>(R.id.orderTotalValue).setText(orderTotalText)
    }
    /**
     * This method define the set up of all user interactions
     */
    private fun setUpEvents() {
        // In check-in mode the address cannot be changed, so the edit icon is hidden and no click
        // handler is attached.
        if (eventSession?.behavior == HomeMenuBehavior.Checkin)
            imgEditAddress?.visibility = View.INVISIBLE
        else {
            imgEditAddress?.visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.addressSelectorContainer)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Guests get no reaction. Registered users get a confirmation modal with the
                    // tag that dismissDialogFragment looks up; its positive button opens the
                    // address list in onModalPositiveButtonClicked.
                    if (!UserUtility.isGuestUser()) {
                        GenericModalFragment.newInstance(
                                "¿Estás seguro que quieres cambiar la dirección de entrega?",
                                "Recuerda que la disponibilidad de los productos y precios mostrados son basados en la ubicación seleccionada.",
                                "Si, Continuar", "No, Cancelar", R.layout.modal_content_change_address)
                                .show(supportFragmentManager, "generic_modal_fragment")
                    }
                }
            })
        }
        // Guests only get an alert. Registered users open the payment method list, whose result is
        // handled in onActivityResult.
        shoppingCartPaymentArrowDown?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (UserUtility.isGuestUser())
                    UIUtility.showAlertWithoutTheme(this@ShoppingCartActivity,null,"No se puede cambiar el método de pago de usuarios no registrados","Alerta")
                else{
                    val intent = Intent(this@ShoppingCartActivity, PaymentMethodListActivity::class.java)
                    // The current method is passed so the list can show it as selected. The result
                    // comes back with request code PICK_PAYMENT_METHOD_REQUEST_CODE.
                    intent.putExtra("paymentMethod", createOrderRequest.paymentMethod)
                    UIUtility.startActivityForResult(this@ShoppingCartActivity, intent, PaymentMethodListActivity.PICK_PAYMENT_METHOD_REQUEST_CODE)
                }

            }
        })
        // The coupon screen's result comes back under APPLY_COUPON_REQUEST_CODE and is applied
        // with setCoupon and updateTotal.
        findViewById<View>(R.id.couponContainer).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val couponActivity = Intent(this@ShoppingCartActivity, CouponActivity::class.java)
                UIUtility.startActivityForResult(this@ShoppingCartActivity, couponActivity, CouponActivity.APPLY_COUPON_REQUEST_CODE)
            }
        })
        backButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        // On every cart update the backup snapshot is retaken before totals and coupon validity
        // are recomputed. The receiver is made once, so the one onResume registered is the one
        // onPause unregisters.
        if (!::productsBroadcastReceiver.isInitialized) {
            productsBroadcastReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    Log.d(ShoppingCartActivity.TAG, "broadcast receiver Action:: " + intent.action?.toString())
                    backupShoppingCart.clear()
                    backupShoppingCart.addAll(ShoppingCartRepository.getProducts())
                    updateTotal()
                }
            }
        }
        findViewById<ImageView>(R.id.closeButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                removeCoupon()
            }
        })
        confirmOrderButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                try {
                    // The checkout is logged before validation, so a tap counts even when the
                    // order is then rejected.
                    val store = ShoppingCartRepository.getStore()
                    if (store != null) {
                        eventLogger?.logInitiatedCheckout(store, ShoppingCartRepository.getProducts(),
                                createOrderRequest.paymentMethod == Utility.PaymentMethod.CREDIT_CARD)
                    }
                    // Fields are copied into the request only after validation passes and just
                    // before sending, so they reflect the screen at tap time.
                    if (orderRequestIsValid()) {
                        createOrderRequest.observation = addressInstructionsEditText?.text.toString().trim { it <= ' ' }
                        // Only the digits of the change field are kept: "RD$ 1,500" becomes 1500.
                        // orderRequestIsValid has already checked that this amount covers the
                        // total.
                        if (changeForEditText?.text.toString().length > 0)
                            createOrderRequest.changeFor = changeForEditText?.text.toString().replace("[^\\d]".toRegex(), "").toInt()
                        if (ErrorMessagesUIHelper.isInternetAvailable(this@ShoppingCartActivity)) {
                            createOrderRequest.isBaseball = isBaseball
                            // Shipping comes from the store's delivery amount, or 0 when it has
                            // none. The discount is recomputed here with the same
                            // getCouponDiscount used for the totals shown.
                            if (ShoppingCartRepository.getStore() != null) createOrderRequest.shippingAmount = ShoppingCartRepository.getStore()!!.deliveryAmount ?: 0.00
                            createOrderRequest.discount = getCouponDiscount()
                            if (coupon!=null) {
                                createOrderRequest.coupon = coupon!!.code
                                createOrderRequest.couponName = coupon!!.getName()
                            }

                            // A guest's valid order is not sent; the register dialog is shown
                            // instead.
                            if (UserUtility.isGuestUser()) {
                                val registerDialog = RegisterDialogFragment(true)
                                registerDialog.show(supportFragmentManager, registerDialog.tag)
                            } else {
                                // The button stays unclickable after sending until showMessage,
                                // updateUserAgreement or one of the handlers below sets it
                                // clickable again. Without an event session no order is created.
                                confirmOrderButton?.isClickable = false
                                eventSession?.let {session->
                                    presenter.createOrder(createOrderRequest, session)
                                }
                            }
                        } else ErrorMessagesUIHelper.showNoInternetMessage(this@ShoppingCartActivity)
                    }
                } catch (e: NoSelectedStoreException) {
                    // Either exception raised during this flow is logged and the button is made
                    // clickable again.
                    e.printStackTrace()
                    confirmOrderButton?.isClickable = true
                } catch (e: NoDefaultAddressException) {
                    e.printStackTrace()
                    confirmOrderButton?.isClickable = true
                }
            }

        })

    }

    /**
     * Rebuilds the list from the repository: products first, then coupons, all in one adapter
     * list.
     */
    fun updateCart() {
        val shoppingCartAdapter = shoppingCartProductsList?.adapter as ShoppingCartProductsAdapter
        shoppingCartAdapter.let {
            it.elements.clear()
            it.elements.addAll(ShoppingCartRepository.getProducts())
            it.elements.addAll(ShoppingCartRepository.getCoupons())
            it.notifyDataSetChanged()
            updateProductNotAvailableLabelVisibility()
        }
    }

    /**
     * Same address and store handling as in setUpValues, used from noStoresOnThisAddress to redraw
     * the address card.
     */
    private fun updateAddressContainer() {
        try {
            eventSession?.behavior?.let{behavior->
                when (behavior) {
                    HomeMenuBehavior.Delivery, HomeMenuBehavior.AskStoreProducts -> {
                        addressContainerLabel?.text = resources.getString(R.string.shopping_cart_order_delivery_label)
                        val address = AddressRepository.getDefaultAddress() ?: throw NoDefaultAddressException()
                        addressLabel?.text = address.address_label
                        addressLabel?.visibility = View.VISIBLE
                        addressDescription?.text = address.getAddressFormatText()
                    }

                    HomeMenuBehavior.Checkin, HomeMenuBehavior.Ask -> {
                        eventSession?.store?.let{
                            ShoppingCartRepository.setStore(it)
                        }
                        addressContainerLabel?.text = resources.getString(R.string.shopping_cart_order_checkin_label)
                        addressLabel?.text = eventSession?.store?.name
                        addressDescription?.text = eventSession?.store?.address
                        addressInstructionsLayout?.visibility = View.GONE
                    }
                    else -> {}
                }
            }
        } catch (e: NoDefaultAddressException) {
            Log.e(ShoppingCartActivity.TAG, e.message, e)
        }

    }
    /**
     * Stores without card support force cash whatever was asked for. Example: CREDIT_CARD with
     * card X at such a store ends as CASH with a null token. With no store set, the requested
     * method is kept.
     */
    private fun updatePaymentMethod(paymentMethod: Utility.PaymentMethod, creditCard:CreditCard?, lockChangeMethod: Boolean = false) {
        var userPreferredPaymentMethod= paymentMethod
        var text = ""
        var icon: Drawable? = null
        val store = ShoppingCartRepository.getStore()
        if (store != null && !store.isTarjetaSupported()) userPreferredPaymentMethod = Utility.PaymentMethod.CASH
        when(userPreferredPaymentMethod){
            Utility.PaymentMethod.CASH ->{
                // Cash clears the selected card, re-enables the change field and hides every card
                // view.
                selectedCreditCard= null
                text= resources.getString(R.string.shopping_cart_payment_method_cash)
                icon= AppCompatResources.getDrawable(this, R.drawable.ic_money_bill)
                changeForEditText?.isEnabled=true
                savedCreditCardView?.visibility=View.GONE
                findViewById<LinearLayout>(R.id.addNewCreditCard).visibility=View.GONE
            }
            Utility.PaymentMethod.CREDIT_CARD ->{
                selectedCreditCard=creditCard
                text= resources.getString(R.string.shopping_cart_payment_method_credit_card)
                icon= AppCompatResources.getDrawable(this, R.drawable.ic_credit_card)
                // Change for cash does not apply to cards, so the field is emptied and disabled.
                changeForEditText?.text?.clear()
                changeForEditText?.isEnabled=false
                setupCreditCard(selectedCreditCard)
            }
            else -> {}
        }
        paymentMethodTextView?.text = text
        paymentMethodTextView?.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        // The request mirrors the method actually chosen. A CREDIT_CARD request keeps the given
        // card as token even when it is null, which orderRequestIsValid rejects on confirm.
        createOrderRequest.paymentMethod = userPreferredPaymentMethod
        createOrderRequest.tokenCreditCard = if (userPreferredPaymentMethod == Utility.PaymentMethod.CASH) null else creditCard
    }
    /**
     * With a card, its details are shown. Without one, the add-card link is shown. In both cases
     * the blocked state of the "token" method decides whether the card shortcuts work or a status
     * text appears instead.
     */
    private fun setupCreditCard(creditCard: CreditCard?) {
        val paymentMethodBlocked= UserRepository.isPaymentMethodBlocked("token")
        if(creditCard!=null){
            findViewById<LinearLayout>(R.id.addNewCreditCard).visibility=View.GONE;
            // Only the type "CreditCard" shows "Credito"; any other value, including none, shows
            // "Debito".
            cardType?.text = if ((creditCard.type ?: "") == "CreditCard") "Credito" else "Debito"
            cardOwner?.text = creditCard.cardOwner
            cardExpiration?.text = CreditCardUtils.formatDate(creditCard.expiration ?: "")
            cardStatus?.let { CreditCardUtils.setStatus(this, it, creditCard) }
            lastFour?.text = creditCard.lastFour.toString()
            brandLogo?.setImageDrawable(CreditCardUtils.getCardLogo(this, creditCard.brand));
            val savedCreditCardsIntent = Intent(this, SavedCreditCardsActivity::class.java)
            noSavedCreditCardText?.visibility = View.GONE
            savedCreditCardView?.visibility = View.VISIBLE
            // When not blocked, the arrow button routes to saved cards and tapping the card opens
            // SavedCreditCardsActivity for a result.
            if(!paymentMethodBlocked){
                findViewById<ImageButton>(R.id.btnGoToCreditCards).setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View?) {
                    router.goToSavedCreditCards()
                }
            })
                paymentMethodStatusText?.visibility= View.GONE
                val btn= findViewById<ImageButton>(R.id.btnGoToCreditCards)
                btn.visibility= View.VISIBLE
                savedCreditCardView?.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(view: View?) {
                        // Picking another saved card returns under request code
                        // PICK_PAYMENT_METHOD_REQUEST_CODE and goes through the same handling as
                        // the payment method list.
                        UIUtility.startActivityForResult(this@ShoppingCartActivity, savedCreditCardsIntent, PaymentMethodListActivity.PICK_PAYMENT_METHOD_REQUEST_CODE)
                    }
                })
            }
            else{
                // When blocked, the status text is shown and the arrow button is made invisible;
                // its listener is replaced with one that only shows an explanatory alert.
                paymentMethodStatusText?.visibility=View.VISIBLE
                val btn= findViewById<ImageButton>(R.id.btnGoToCreditCards)
                btn.visibility= View.INVISIBLE
                findViewById<ImageButton>(R.id.btnGoToCreditCards).setOnClickListener { view ->
                    val alertMessage= UIUtility.setUpAlertWithoutThemeDialog(view.context,"Estimado usuario por favor verifique en su perfil del estatus de su metodo de pago para tener acceso a la opcion de tarjeta de credito.","Informacion")
                    alertMessage.show()
                }
            }
        }

        else{
            savedCreditCardView?.visibility= View.GONE
            noSavedCreditCardText?.visibility=View.VISIBLE
            findViewById<LinearLayout>(R.id.addNewCreditCard).visibility= View.VISIBLE
            // The add-card web view opens with request code 104, whose result makes
            // onActivityResult reload the default payment methods.
            findViewById<LinearLayout>(R.id.addNewCreditCard).setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View?) {
                    val addCardIntent = Intent(this@ShoppingCartActivity, CreditCardWebViewActivity::class.java)
                    addCardIntent.putExtra("IS_NEW_CARD_FROM_SHOPPING_CART", true)
                    UIUtility.startActivityForResult(this@ShoppingCartActivity, addCardIntent, 104)
                }
            })
            // The arrow button opens the card web view only while the method is not blocked; when
            // blocked, its listener is removed.
            if(!paymentMethodBlocked){
                paymentMethodStatusText?.visibility=View.GONE
                goToCreditCardsButton?.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(view: View?) {
                        UIUtility.startSubActivity(this@ShoppingCartActivity, CreditCardWebViewActivity::class.java)
                    }
                })
            }
            else {
                paymentMethodStatusText?.visibility=View.VISIBLE
                goToCreditCardsButton?.setOnClickListener(null)
            }
        }
    }

    /**
     * Used after a store is picked: credit card falls back to cash only if the new store takes no
     * cards. Otherwise the choice is left alone.
     */
    private fun updatePaymentMethod(store: Colmado) {
        if (!store.isTarjetaSupported()) {
            if (createOrderRequest.paymentMethod == Utility.PaymentMethod.CREDIT_CARD)
                updatePaymentMethod(Utility.PaymentMethod.CASH, null)
        }
    }

    /**
     * This method is responsible for validate the order request before try to send this request to
     * the Colmapp servers
     *
     * @return true if the request is valid, false otherwise
     */
    private fun orderRequestIsValid(): Boolean {
        // The checks run in order (change amount, card presence, coupon minimum), and the first
        // one that fails shows its alert and returns false.
        val changeFor = changeForEditText?.text.toString().trim { it <= ' ' }
        // The order total text starts with a three character currency prefix and groups thousands with commas
        val amount = findViewById<TextView>(R.id.orderTotalValue)?.text.toString().trim { it <= ' ' }.substring(3).replace(",", "")
        if (changeFor.isNotEmpty()) {
            // Example: a total shown as three prefix characters followed by 1,250.00 becomes
            // 1250.0, and a change entry of "1,000" becomes 1000, which is below it and is
            // rejected.
            if (changeFor.replace("[^\\d]".toRegex(), "").toInt() < amount.toDouble()) {
                UIUtility.showAlertWithoutTheme(this,
                        getString(R.string.shopping_cart_return_cash_validation_msg),
                        getString(R.string.alert_label_information)
                )
                return false
            }
        }
        // Credit card was chosen but no card is selected, as happens when the user has no saved
        // card.
        if (createOrderRequest.paymentMethod == Utility.PaymentMethod.CREDIT_CARD && selectedCreditCard == null) {
            UIUtility.showAlertWithoutTheme(this,
                    getString(R.string.shopping_cart_credit_card_required),
                    getString(R.string.alert_label_information)
            )
            return false
        }
        // The coupon's minimum is compared with the total of products it applies to, not the whole
        // cart: a minimum of 500 against an eligible 400 fails.
        coupon?.let {coupon->
            val validTotal= ShoppingCartRepository.getTotalAmountForCoupon(coupon)
            if(validTotal < coupon.min){
                UIUtility.showAlertWithoutTheme(this,
                        "Este cupón solo es válido para compras de al menos RD$"+ coupon.min+" en productos aplicables."
                        ,getString(R.string.alert_label_information))
                return false
            }
        }

        return true
    }

    /**
     * This method lead the user to the home activity
     */
    override fun goToHomeActivity() {
        // The pending-feedback order count is decreased before leaving, as in
        // goToBaseballHomeActivity.
        PendingFeedBackHandler.decreaseOrdersCountToShowGeneralFeedBack(this)
        router.goToHomeActivity()
    }

    override fun showMessage(title: String, message: String) {
        // The confirm button is made clickable again before the alert, so the user can retry after
        // the message.
        confirmOrderButton?.isClickable = true
        UIUtility.showAlertWithoutTheme(this, null, message, title)
    }

    override fun showCart(products: List<Product>) {
        // Without automatic store selection, the list shows the current store's products instead
        // of the list passed in, except in check-in mode, which lists the cart's own lines.
        val shoppingCartAdapter = shoppingCartProductsList?.adapter as ShoppingCartProductsAdapter?
        shoppingCartAdapter?.let {
            it.elements?.clear()
            it.elements?.addAll(if (eventSession?.automaticStoreSelection != true && eventSession?.behavior != HomeMenuBehavior.Checkin)
                ShoppingCartRepository.getCurrentStoreProducts() else products)
        }
        // Totals are recomputed after the list changes, which also revalidates an applied coupon
        // against the new products.
        shoppingCartAdapter?.notifyDataSetChanged()
        updateTotal()
        updateProductNotAvailableLabelVisibility()
    }

    /**
     * Reruns the onCreate setup steps in the same order. setUpEvents reattaches the listeners, and
     * its guard keeps the existing products receiver.
     */
    override fun refreshUI() {
        setUpValues()
        setUpEvents()
        updateProductNotAvailableLabelVisibility()
        updatePayMentMethodIfNecessary()
    }

    /**
     * The button total counts only available products (in check-in mode, where no store's
     * product list is loaded, the whole cart), while the breakdown from updateCartValues uses the
     * full cart total.
     */
    private fun updateTotal() {
        // Example for the button: available products 900, delivery 100 and discount 50 give 950.
        // The breakdown is redrawn only when a store is set.
        val store = ShoppingCartRepository.getStore()
        updateProductNotAvailableLabelVisibility()
        orderTotalButton?.setText(ShoppingCartUIUtility.getPriceFormatted(this,
                (if (eventSession?.behavior == HomeMenuBehavior.Checkin) ShoppingCartRepository.getCartTotalAmount(true)
                else ShoppingCartRepository.getAvailableProductsTotalAmount(true)) +
                        (store?.deliveryAmount ?: 0.00) - getCouponDiscount()
        ))

        store?.let { updateCartValues(it) }
        // The coupon is kept while at least one cart product's sku is missing from its
        // not_products list; it is then reapplied to refresh the shown discount. With no such
        // product, the user is told and the coupon is removed.
        if (coupon!=null && ShoppingCartRepository.getProducts().isNotEmpty()){
            val newProductList= ShoppingCartRepository.getProducts().filter{p->
                coupon!!.not_products.none{it.sku ==p.sku}
            }
            if (newProductList.isNullOrEmpty()){
                showDialogMessage(DialogMessage("No tienes productos aplicables para este cupon en el carrito."))
                removeCoupon()
            }
            else
            setCoupon(coupon!!)
        }

    }

    override fun showLoadingDialog() {
        dialog.show()
    }

    override fun hideLoadingDialog() {
        dialog.dismiss()
    }

    /**
     * Positive answer of the change-address modal. For registered users the address list opens for
     * a result, and the modal is dismissed either way.
     */
    override fun onModalPositiveButtonClicked() {
            if (!UserUtility.isGuestUser()) {
                val intent = Intent(this, AddressListActivity::class.java)
                intent.putExtra("isFromShoppingCart", true)
                UIUtility.startActivityForResult(this, intent, SHOPPING_CART_ADDRESS_UPDATED_REQUEST_CODE)
            }
            dismissDialogFragment()
    }

    override fun onModalNegativeButtonClicked() = dismissDialogFragment()

    /**
     * Finds the modal by the same tag used when it was shown in setUpEvents. Nothing happens when
     * it is no longer attached.
     */
    private fun dismissDialogFragment() {
        val dialogFragment = supportFragmentManager.findFragmentByTag("generic_modal_fragment") as? DialogFragment
        dialogFragment?.dismiss()
    }


    override fun goToBaseballHomeActivity() {
        PendingFeedBackHandler.decreaseOrdersCountToShowGeneralFeedBack(this)
        router.goToBaseballHomeActivity()
    }

    /**
     * Products whose entityId matches one of the error's fixValues ids get isPriceChanged set, and
     * all others get it cleared. With null fixValues, every flag is cleared. The list then shows
     * exactly these products.
     */
    override fun labelProductPricesAsFixed(products: List<Product>, priceChangedOrderError: PriceChangedOrderError) {
        val cartAdapter = shoppingCartProductsList?.adapter as ShoppingCartProductsAdapter
        // Ids are turned into strings so they compare with the products' entityId values.
        val productRefs = priceChangedOrderError.fixValues?.map { e -> e.entityId.toString() }
        products.forEach { product -> product.isPriceChanged = productRefs?.contains(product.entityId) ?: false }
        cartAdapter.elements.clear()
        cartAdapter.elements.addAll(products)
        cartAdapter.notifyDataSetChanged()


    }

    override fun showPriceChangedLabel() {
        findViewById<TextView>(R.id.priceChangedHeaderLabel)?.setVisibility(View.VISIBLE)
    }

    override fun hidePriceChangedLabel() {
        findViewById<TextView>(R.id.priceChangedHeaderLabel)?.setVisibility(View.GONE)
    }

    /**
     * lockChangeMethod is passed on as given.
     */
    override fun showPaymentMethods(paymentMethod: Utility.PaymentMethod, card: CreditCard?, lockChangeMethod:Boolean) {
        updatePaymentMethod(paymentMethod,card,lockChangeMethod)
    }

    override fun goToEventHomeActivity(eventSession: EventSession?) {
        router.goToEventHomeActivity(eventSession)
    }

    /**
     * Re-enables confirming before routing to the user agreement screen for the customer.
     */
    override fun updateUserAgreement(customer: Customer) {
        confirmOrderButton?.isClickable = true
        router.goToUpdateUserAgreement(customer)
    }

    override fun showBannedPromotionsdialog() {
        val fragmentManager = supportFragmentManager
        // The second value of each action is the identifier sent back to onActionClicked, so it
        // must match the strings compared there exactly.
        val actions = arrayOf(
                GenericMultipleOptionModalFragment.Action(resources.getString(R.string.banned_dialog_email_action), "emailIdetifier"),
                GenericMultipleOptionModalFragment.Action(resources.getString(R.string.banned_dialog_chat_action), "chatIdentifier")
        )
        val dialog = GenericMultipleOptionModalFragment.newInstance(resources.getString(R.string.banned_dialog_title),
                resources.getString(R.string.banned_dialog_description),
                actions,
                resources.getString(R.string.banned_dialog_cancel))
        dialog.show(fragmentManager, "promotion_ban_dialog")
    }

    override fun onActionClicked(action: String) {
        if (action == "emailIdetifier") UIUtility.sendBannedPromotionsEmail(this)
        else if (action == "chatIdentifier") {
            // A previous chat request is cancelled first, so at most one is pending. The request
            // runs on the IO scheduler and its result is handled on the main thread.
            chatDisposable?.dispose()
            chatDisposable = chatInteractor.getChannelUrlForContactCenter(UserUtility.getCustomer().entity_id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableSingleObserver<String>() {
                        // The contact center channel URL opens ChatActivity marked as coming from
                        // the assistance center. Failure only shows a toast.
                        override fun onSuccess(url: String) {
                            val chatIntent = Intent(this@ShoppingCartActivity, ChatActivity::class.java)
                            chatIntent.putExtra("CHAT_URL", url)
                            chatIntent.putExtra("fromAssistanceCenter", true)
                            startActivity(chatIntent)
                        }

                        override fun onError(e: Throwable) {
                            Toast.makeText(this@ShoppingCartActivity, "No se pudo abrir el chat. Inténtalo de nuevo.", Toast.LENGTH_SHORT).show()
                        }
                    })
        }

    }

    /**
     * The social network argument is not forwarded; the router gets null.
     */
    override fun goToPhoneConfirmation(socialNetwork: LoginHelper.SocialNetwork) = preloginRouter.goToPhoneConfirmation(null)

    /**
     * OK continues to social registration with the given model and network. Cancel tells the
     * presenter to cancel the login.
     */
    override fun showSocialRegisterDialogConfirmation(message: String, model: RegisterPresentationModel, socialNetwork: LoginHelper.SocialNetwork) {
        UIUtility.showAlertWithTwoButtons(this,
                message,
                getString(R.string.alert_label_information),
                "OK", object : Callback {
            override fun execute(attributes: Map<String?, Any?>?) = preloginRouter.goToSocialRegister(model, socialNetwork)
        }, "Cancelar", object : Callback {
            override fun execute(attributes: Map<String?, Any?>?) {
                presenter.cancelLogin()
            }
        })

    }

    override fun goToDeepLinkAction(action: Action) {
        preloginRouter.goToDeepLinkAction(action)
    }

    override fun goToAddressView() {
        preloginRouter.goToAddressView()
    }

    /**
     * Rebuilds an address from stored preferences, each field defaulting to "". It returns null
     * when the stored latitude or longitude is empty.
     */
    override fun getAddressFromPreferences(): Address? {
        var preferencesManager: PreferencesManager? = null
        val address = Address()

        // Without an application context no manager is built, every field stays null, and null
        // passes the final check, so an all-null Address is returned.
        applicationContext?.let {
            preferencesManager = PreferencesManager(it)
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
        return if (address.latitude?.isEmpty() != true && address.longitude?.isEmpty() != true) address else null
    }

    /**
     * The broadcast is caught by this activity's own userDidRegisterReceiver, registered in
     * onCreate.
     */
    override fun confirmOrderFromSocialLogin() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("user-did-register"))
    }

    /**
     * The guest's adult flag is read from preferences on every call.
     */
    override fun getCustomerIsAdult(): Boolean {
        return PreferencesManager(this).guestUserIsAdult()
    }

    /**
     * Shows the banner with the given text. Closing it hides the banner and sets the app-wide flag
     * that makes onCreate skip the request for this message.
     */
    override fun showLabelMessage(message: String?) {
        findViewById<View>(R.id.labelMessage).visibility = View.VISIBLE
        with(findViewById<TextView>(R.id.persistenMessageLabel)){
            text= message
        }
        findViewById<ImageView>(R.id.closeLabelIcon).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                findViewById<View>(R.id.labelMessage).visibility = View.GONE
                ColmappApplication.persistentMessageClosed = true
            }
        })
    }



    /**
     * The negative action of the multiple-option dialog needs no handling; the dialog is left to
     * close on its own.
     */
    override fun onNegativeActionClicked() {
    }


}
