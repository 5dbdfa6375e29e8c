/*
 * Shows a two-column grid of products for a category, a search term or the whole catalog, and lets
 * the user search, suggest a missing product, change the delivery address or store, and open a
 * chat. onCreate reads the intent extras, builds the presenter and adapter and registers local
 * broadcast receivers. onResume then decides what to load from which of category, categoryName and
 * productSearch is set. The presenter answers through the ProductsContract.View methods, which
 * refill or clear the adapter's product list and switch the no-results and suggest views. Picked
 * addresses and stores come back through onActivityResult, and onDestroy unregisters the receivers
 * and disposes the chat lookup.
 */
package net.norlario.colmapp.clean.features.products

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager

import butterknife.ButterKnife

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_products.*

import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.ProductAdapter
import net.norlario.colmapp.clean.base.AdultProductClickListener
import net.norlario.colmapp.clean.data.models.banner.BannerSlideable
import net.norlario.colmapp.clean.data.models.dialog.DialogMessage
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuBehavior
import net.norlario.colmapp.clean.data.source.repositories.AddressRepository
import net.norlario.colmapp.clean.features.addresslist.AddressListActivity
import net.norlario.colmapp.clean.features.dialog.ModalMultipleOptionListener
import net.norlario.colmapp.clean.features.livechat.ChatActivity
import net.norlario.colmapp.clean.features.shoppingcart.ShoppingCartBarBaseActivity
import net.norlario.colmapp.clean.features.shoppingcart.SimpleLogProductActionListener
import net.norlario.colmapp.clean.features.storelist.StoreListActivity
import net.norlario.colmapp.clean.usecases.actiondispatcher.ActionDispatcher
import net.norlario.colmapp.clean.usecases.chat.ChatInteractor
import net.norlario.colmapp.clean.usecases.search.AutoCompleteSearchAdapter
import net.norlario.colmapp.clean.usecases.search.SearchHelper
import net.norlario.colmapp.clean.utils.logging.EventLogger
import net.norlario.colmapp.clean.utils.logging.EventLoggerImpl
import net.norlario.colmapp.model.entities.Address
import net.norlario.colmapp.model.entities.Category
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.HomeMenu
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.presenter.SuggestPresenter
import net.norlario.colmapp.utils.ColmappCallBack
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility
import net.norlario.colmapp.utils.user.UserUtility

/**
 * Serves as the presenter's view and as a ModalMultipleOptionListener, whose onActionClicked
 * routes the email and chat actions.
 */
class ProductsActivity : ShoppingCartBarBaseActivity(),
    ProductsContract.View,
    ModalMultipleOptionListener,
    AdultProductClickListener {

    /**
     * Lazy, so the router is built on first use, once the activity already exists.
     */
    private val router by lazy { ProductsRouter(this) }

    /**
     * Set by setupProgressDialog in onCreate; showLoadingDialog or hideLoadingDialog called before
     * that would throw UninitializedPropertyAccessException.
     */
    private lateinit var dialog :  ProgressDialog

    /**
     * Passed to SimpleLogProductActionListener so product actions are logged under this screen
     * name.
     */
    private val screenName = "Product List"

    private val chatInteractor=ChatInteractor()
    /**
     * Holds the running chat lookup so a new tap can dispose the previous one and onDestroy can
     * dispose the last.
     */
    private var chatDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_products)
        // May be null when the extra is missing, so every later use goes through safe calls.
        eventSession = intent.getParcelableExtra<EventSession>("eventSession")
        ButterKnife.bind(this)

        setUpShoppingCartBaseEvent()

        productPresenter = ProductsPresenter()
        // Attached before any load call, since setupEvents and onResume call into the presenter
        // right away.
        productPresenter.attach(this)

        suggestPresenter = SuggestPresenter()

        // Must be set before the adapter is built, because the next statement dereferences it with
        // !!.
        eventLogger = EventLoggerImpl(this)

        // Starts with an empty list; showProducts and showNoResults later change this same list in
        // place. The channel name falls back to "" when the session or its channel behavior is
        // missing.
        productAdapter = ProductAdapter(
            mutableListOf(),
            this,
            R.layout.product_list_item,
            SimpleLogProductActionListener(eventLogger!!,screenName, eventSession?.channelBehavior?.channelName ?: ""),
            this)
        productList?.adapter = productAdapter

        setupProgressDialog()

        // Defaults to false when no session was passed.
        isCheckin = eventSession?.isCheckinBehavior()?: false
        category = intent?.getParcelableExtra("category")
        productSearch = intent?.getStringExtra("productSearch")

        // The search term fills both fields; onResume later searches with the text in
        // productSuggestName, not with productSearch itself.
        autoCompleteTextView?.setText(productSearch)
        productSuggestName?.setText(productSearch)

        categoryName = intent?.getStringExtra("categoryName")
        isFromBeerHoliday = intent.getBooleanExtra("isFromBeerHoliday",false)

        // Only a category screen reloads on "update-products"; search and all-products screens
        // ignore the broadcast.
        productUpdateBroadCast = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (category != null) {
                    // The category id is a string parsed with toInt, so a non-numeric id throws
                    // NumberFormatException.
                    productPresenter.loadProductsByCategory(category!!.id.toInt(),isCheckin)
                }
            }
        }

        // On receipt, refreshes the cart bar and rebinds every row of the list.
        productsBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.d(TAG, "broadcast receiver Action:: ${intent.action}")
                updateCartBar(context)
                productList?.adapter?.notifyDataSetChanged()
                productList?.invalidate()
            }
        }
        // Closes the screen as soon as "address-with-no-stores" is broadcast.
        addressWithNoStoresReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                finish()
            }
        }
        // LocalBroadcastManager delivers only broadcasts sent inside this app process; both
        // receivers registered here are removed in onDestroy.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(addressWithNoStoresReceiver!!,
                IntentFilter("address-with-no-stores"))

        productUpdateBroadCast?.let {
            LocalBroadcastManager.getInstance(this).registerReceiver(it,
                IntentFilter("update-products"))
        }

        // Two columns; adding a horizontal and a vertical divider draws lines both between columns
        // and between rows.
        productList?.layoutManager = GridLayoutManager(this@ProductsActivity, 2)
        productList?.addItemDecoration(
            DividerItemDecoration(
                productList?.context,
                DividerItemDecoration.HORIZONTAL
            )
        )
        productList?.addItemDecoration(
            DividerItemDecoration(
                productList?.context,
                DividerItemDecoration.VERTICAL
            )
        )
        // Runs after the presenter and adapter exist, because it reads the presenter's product
        // list and the adapter.
        setupEvents()

        updateAddressTextView()
        // Products handed over in the intent are shown at once; onResume shows them again after
        // starting its own load.
        showProductsFromIntent()

        LogEventUtility.logPageViewEvent(LogEventUtility.PageViewEvent.PRODUCTS)
    }

    /**
     * Does nothing without a "products" extra. A non-empty list is shown and the not-found views
     * hidden; an empty list only hides the suggest and no-results views and leaves the adapter as
     * it is.
     */
    private fun showProductsFromIntent(){
        if(intent.hasExtra("products")){
            val products = intent.getParcelableArrayListExtra<Product>("products") ?: emptyList()
            if(products.isNotEmpty()){
                updateSearchFoundUI(true)
                showProducts(products)
                productNotFound.visibility = View.GONE
            }
            else{
                hideSuggestView()
                hideNoResults()
            }
        }
    }

    /**
     * Not cancelable by back or outside touch, so only hideLoadingDialog closes it.
     */
    private fun setupProgressDialog(){
        dialog = ProgressDialog(this)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setMessage("Cargando...")
    }

    private fun setupEvents(){
        // When the adult flag changes, gives the adapter its current product list again through
        // setData.
        val ageCheckedObserver = Observer<Boolean>{
            productAdapter?.apply {
                setData(this.products)
            }
        }

        // Observed with this activity as lifecycle owner, so updates stop when the activity is
        // destroyed.
        UserUtility.getIsAdultObserver().observe(this,ageCheckedObserver)

        backButton?.setOnClickListener {
            finish()
        }
        // The search helper gets the presenter's product list once, here, using the isCheckin
        // value already read in onCreate.
        val adapter = AutoCompleteSearchAdapter(
            this,
            SearchHelper(
                this.productPresenter.getProducts(isCheckin)
            )
        )
        autoCompleteTextView?.setAdapter(adapter)
        // A picked suggestion is searched by its name; an item that is not a Product searches for
        // "".
        autoCompleteTextView?.setOnItemClickListener { parent, _, position, _ ->
            val product = parent.getItemAtPosition(position) as? Product
            productPresenter.searchProductEntityByKey(product?.name ?: "",isCheckin,true)
        }

        // IME_NULL covers the Enter key. The flag passed on is true only for non-blank text, and
        // returning true marks the action as handled.
        autoCompleteTextView?.setOnEditorActionListener { view, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_NULL -> {
                    val productText = view.text.toString()
                    productPresenter.searchProductsByEntityName(productText,isCheckin, productText.isNotBlank()).also {
                        LogEventUtility.logSearch(productText)
                    }
                    true
                }
                else -> false
            }
        }
        // Delivery opens the address picker only for non-guest users, Ask and Checkin load stores
        // through the presenter, and any other behavior does nothing.
        address_default_selected_layout?.setOnClickListener {
            logAddressBarEvent()
            when (eventSession?.behavior){
                HomeMenuBehavior.Delivery ->
                    if(!UserUtility.isGuestUser()){
                        UIUtility.startActivityForResult(this, AddressListActivity::class.java, AddressListActivity.PICK_DELIVERY_ADDRESS_REQUEST)
                    }
                HomeMenuBehavior.Ask,HomeMenuBehavior.Checkin ->
                    this.productPresenter.loadCheckinStores(eventSession)
                else -> {}
            }
        }

        this.btnSuggestProduct?.setOnClickListener {
            LogEventUtility.logEvent("Clicked Suggest Product")
            this.router.goToSuggestProducts()
        }
    }

    /**
     * Installed only from showNoProducts; each call replaces the previous listener. An empty name
     * shows a warning, while a name of only spaces is not empty and is sent. On success the
     * callback closes the screen.
     */
    private fun setupConfirmProductClickListener() {
        confirmSuggestBtn?.setOnClickListener {
            val productName = productSuggestName?.text.toString()
            val productDescription = productDescription?.text.toString()
            if(productName.equals("",true) || productName.isEmpty()){
                UIUtility.showAlertWithoutTheme(this, "Por favor introduzca un nombre", "Advertencia")
            }else {
                val progressDialog = ProgressDialog(this)
                progressDialog.setMessage(this.getString(R.string.loading_dialog_label))
                this.suggestPresenter.suggestProduct(
                    this,
                    productName,
                    productDescription,
                    progressDialog,
                    object : ColmappCallBack<Boolean> {
                        override fun onReady(param: Boolean) {
                            finish()
                        }
                    })
            }
        }
    }

    private fun hideNoResults() {
        this.noresultstext?.visibility = View.GONE
        this.noresultmsg?.visibility = View.GONE
    }

    private fun showSuggestView() {
        this.suggest_cont?.visibility = View.VISIBLE
    }
    private fun hideSuggestView() {
        this.suggest_cont?.visibility = View.GONE
    }

    /**
     * With a title, shows it and the body, which defaults to "", in the no-results views; without
     * one, also shows productNotFound. Both paths clear the adapter list, e.g. showNoProducts
     * passes only a message, so the body text becomes "".
     */
    private fun showNoResults(title: String = "", body: String = "") {
        this.noresultstext?.visibility = View.VISIBLE
        this.noresultmsg?.visibility = View.VISIBLE
        if (title.isNotBlank()) {
            this.noresultstext?.text = title
            this.noresultmsg?.text = body
        } else {
            this.productNotFound.visibility = View.VISIBLE
        }
        this.productAdapter?.products?.clear()
        this.productAdapter?.notifyDataSetChanged()
    }

    /**
     * Delivery shows the default address; Checkin and Ask show the session's store name, and the
     * beer holiday event also hides the edit-location icon.
     */
    private fun updateAddressTextView() {
        when (eventSession?.behavior) {
            HomeMenuBehavior.Delivery -> {
                val address = AddressRepository.getDefaultAddress()
                updateAddressTextView(address)
            }
            HomeMenuBehavior.Checkin,HomeMenuBehavior.Ask -> {
                addressTextView?.let {
                    this.addressTextView.text = eventSession?.store?.name
                }
                if(eventSession?.eventName == HomeMenu.IdEnum.BEER_HOLIDAY.value){
                    editLocationImageView?.visibility = View.GONE
                }
            }
            else -> {}
        }
    }

    /**
     * The parameter only decides between text and ""; the shown text is read again from the
     * repository's default address.
     */
    private fun updateAddressTextView(address: Address?) {

        if (address != null) {
            addressTextView?.let {
                it.text = AddressRepository.getDefaultAddress()?.addressFormatText
            }
        } else {
            addressTextView?.let {
                it.text = ""
            }
        }
    }

    /**
     * Category wins: set the title and load it. Otherwise a non-blank categoryName only sets the
     * title and loads nothing, so the list comes only from the "products" extra. Otherwise a
     * non-blank productSearch is searched, or else all products load.
     */
    public override fun onResume() {
        super.onResume()
        updateCartBar(this)

        if (category != null) {
            toolbarTitle?.text = category!!.name
            productPresenter.loadProductsByCategory(category!!.id.toInt(),isCheckin)
        } else if(categoryName != null && !categoryName.isNullOrBlank()){
            toolbarTitle?.text = categoryName
        } else {
            if(productSearch.isNullOrBlank().not()){
                productPresenter.searchProductsByEntityName(productSuggestName?.text.toString(), isCheckin, true)
            } else {
                productPresenter.loadAllProducts(isCheckin)
            }
            toolbarTitle?.text = resources.getString(R.string.products_screen_title)
        }
        updateAddressTextView()
        // Shown after the load has started; presenter results that arrive later replace these
        // products.
        showProductsFromIntent()
    }

    /**
     * Invalidates the list after the base class redraws the bar so rows reflect the new cart
     * state.
     */
    override fun updateCartBar(context: Context) {
        super.updateCartBar(context)
        productList?.invalidate()
    }

    /**
     * Receivers are unregistered and the chat lookup disposed before the base class tears down.
     */
    override fun onDestroy() {
        productUpdateBroadCast?.let {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
        }
        addressWithNoStoresReceiver?.let {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
        }
        chatDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * Both branches act on the request code alone. For an address, a label "Casa" and formatted
     * text "Calle 1" show "Casa: Calle 1", and products reload for the category, with id 0 when
     * none is set. For a store, the session store is replaced, the cart emptied and the screen
     * closed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == AddressListActivity.PICK_DELIVERY_ADDRESS_REQUEST) {
            productAdapter?.notifyDataSetChanged()
            val address = data?.getParcelableExtra<Address>("defaultAddress")
            if (address != null) {
                val addressText = address.address_label + ": " + address.addressFormatText
                addressTextView?.let {
                    it.text = addressText
                }
            }
            this.productPresenter.loadProductsByCategory((category?.id ?: "0").toInt(), isCheckin)
        } else if (requestCode == StoreListActivity.PICK_STORE_REQUEST_CODE) {
            val store = data?.getParcelableExtra<Colmado>("store")

            store?.let {
                eventSession?.store = it
                addressTextView?.let {
                    addressTextView.text = store.name
                }
                ShoppingCartUIUtility.getInstance().removeAll(this@ProductsActivity)
                finish()
            }
        }
    }

    //region ProductsContract.View implementation
    override fun showProducts(products: List<Product>) {

        // Replaces the adapter's list contents in place instead of swapping the list, then redraws
        // all rows.
        hideNoResults()
        hideSuggestView()

        productAdapter?.products?.clear()
        productAdapter?.products?.addAll(products)

        productAdapter?.notifyDataSetChanged()

        LogEventUtility.logViewList(this, products)

        autoCompleteTextView?.visibility = View.VISIBLE
        productNotFound.visibility = View.GONE
        // Category may be null here, e.g. for search results; eventLogger was set in onCreate.
        eventLogger!!.logCategoryView(category, products)
    }

    override fun updateSearchFoundUI(foundProducts: Boolean) {
        productNotFoundSearch?.visibility = if (foundProducts) View.GONE else View.VISIBLE
    }

    /**
     * Reads the category from the intent again and hides the search box. Ids "119" and "121" are
     * compared as strings ignoring case and get their own messages; every other case shows the
     * default not-found view plus the suggest form with its confirm listener.
     */
    override fun showNoProducts() {
        category   = intent.getParcelableExtra("category")
        autoCompleteTextView?.visibility = View.GONE

        if (category != null) {
            if ("119".equals(category?.id, ignoreCase = true)) {
                hideSuggestView()
                val message = getString(R.string.no_recarga_disp_text)
                showNoResults(message)
            } else if ("121".equals(category?.id, ignoreCase = true)) {
                showSuggestView()
                val message = getString(R.string.no_promo_disponible_text)
                showNoResults(message)
            } else {
                showNoResults()
                showSuggestView()
                setupConfirmProductClickListener()
            }
        } else {
            showNoResults()
            showSuggestView()
            setupConfirmProductClickListener()
        }
    }

    override fun goToStoreList(stores: List<Colmado>, eventSession: EventSession?) {
        this.router.goToStoreList(stores,eventSession)
    }

    override fun showLoadingDialog() {
        dialog.show()
    }

    /**
     * Dismisses only when showing, so extra hide calls do nothing.
     */
    override fun hideLoadingDialog() {
        if(dialog.isShowing) {
            dialog.dismiss()
        }
    }

    override fun showAgeConfirmationDialog(product:Product) {
        this.router.showAgeConfirmationDialog(product)
    }

    override fun showBannerSlider(banners: List<BannerSlideable>) {
    }
    //endregion

    private fun logAddressBarEvent() {
        val categoryName = category?.name ?: categoryName
        // True only for the Checkin behavior, so Ask logs false; this local shadows the isCheckin
        // field.
        val isCheckin = eventSession?.behavior == HomeMenuBehavior.Checkin
        LogEventUtility.logClickedAddressBar(isCheckin, TAG)
    }

    override fun showNoStoresMessage() {
        this.showDialogMessage(DialogMessage(this.getString(R.string.checkin_modal_no_stores)))
    }

    /**
     * Action strings are compared exactly; any other value is ignored.
     */
    override fun onActionClicked(action: String) {
        if (action == "emailIdetifier") {
            UIUtility.sendBannedPromotionsEmail(this)
        } else if (action == "chatIdentifier") {
            // The lookup runs on an IO thread and onSuccess runs on the main thread. A failed
            // lookup is logged and told with a toast.
            chatDisposable?.dispose()
            // The lookup uses the current customer's entity_id.
            chatDisposable = chatInteractor.getChannelUrlForContactCenter(UserUtility.getCustomer().entity_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<String>() {
                    override fun onSuccess(channelUrl: String) {
                        val intent = Intent(this@ProductsActivity, ChatActivity::class.java)
                        intent.putExtra("CHAT_URL", channelUrl)
                        intent.putExtra("fromAssistanceCenter", true)
                        startActivity(intent)
                    }

                    override fun onError(e: Throwable) {
                        Log.e(TAG, "Contact center channel lookup failed", e)
                        Toast.makeText(this@ProductsActivity, "No se pudo abrir el chat. Inténtalo de nuevo.", Toast.LENGTH_SHORT).show()
                    }
                })
        }
    }

    override fun onNegativeActionClicked() {

    }

    override fun performDispatcherAction(linkUri: Uri, dispatcher: ActionDispatcher) {
    }

    companion object {
        private val TAG = ProductsActivity::class.java.name
    }

    /**
     * Set in onCreate; called from listeners, receivers and onResume.
     */
    private lateinit var productPresenter: ProductsContract.Presenter<ProductsContract.View>
    internal lateinit var suggestPresenter: SuggestPresenter

    /**
     * Set from the intent in onCreate and read from the intent again in showNoProducts.
     */
    private  var category: Category? = null
    private  var categoryName: String? = null
    private  var productSearch: String? = null
    private var isFromBeerHoliday: Boolean = false
    private var isCheckin: Boolean = false

    /**
     * Nullable, but set in onCreate before any presenter callback can fill it.
     */
    private  var productAdapter: ProductAdapter? = null

    private var productUpdateBroadCast: BroadcastReceiver? = null
    private  var addressWithNoStoresReceiver: BroadcastReceiver? = null

    private  var eventLogger: EventLogger? = null
}
