/*
 * Lists the products in the cart grouped by store so the user can pick a store before going to the
 * shopping cart. onCreate binds the views, then sets up the router, the event session, the
 * presenter and the logger before setupUI. setupUI starts the adapter empty and asks the presenter
 * to load, and the presenter answers through showStores. setUpStores then matches the adapter's
 * stores against ShoppingCartRepository, dropping products and stores that are gone and toggling
 * the suggest-store and price-changed views. Results from the cart screen re-run either
 * setUpStores or the full refreshUI.
 */
package net.norlario.colmapp.clean.features.preshoppingcart

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.AbstractAdapter
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuEvent
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository
import net.norlario.colmapp.clean.features.shoppingcart.SimpleLogProductActionListener
import net.norlario.colmapp.clean.utils.logging.EventLogger
import net.norlario.colmapp.clean.utils.logging.EventLoggerImpl
import net.norlario.colmapp.model.entities.PreShoppingCartStore
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility
import net.norlario.colmapp.view.store.SuggestStoreActivity

class PreShoppingCartActivity : BaseActivity(), PreShoppingCartContract.View {
    private lateinit var preShoppingCartStoresAdapter: AbstractAdapter<PreShoppingCartStore>
    private lateinit var router : PreShoppingCartContract.Router
    private lateinit var presenter: PreShoppingCartContract.Presenter<PreShoppingCartContract.View>
    @BindView(R.id.preShoppingCartStoresList)
    @JvmField
    var preShoppingCartStoresList: RecyclerView? = null
    var eventSession: EventSession? = null
    @BindView(R.id.suggestStoreText)
    @JvmField
    var suggestText : TextView? = null
    @BindView(R.id.suggestStoretext2)
    @JvmField
    var suggestBtn : TextView? = null
    @BindView(R.id.toolbarTitle)
    @JvmField
    var toolBarTitle : TextView? = null
    @BindView(R.id.backButton)
    @JvmField
    var backButton: ImageButton? = null
    private lateinit var dialog: ProgressDialog
    private lateinit var eventLogger: EventLogger
    private val screenName="PreShoppingCart"
    /**
     * Used as the request code that onActivityResult checks, not as a result code.
     */
    val SHOPPING_CART_UPDATED_RESULT_CODE = 9005

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pre_shopping_cart)
        ButterKnife.bind(this)
        router = PreShoppingCartRouter(this)
        // The router's session takes priority, and the repository's shared session is used only
        // when the router returns null.
        eventSession = router.getEventSession()?: EventSessionRepository.eventSession
        presenter = PreShoppingCartPresenter()
        // The presenter must be attached and the logger set before setupUI, which builds a
        // listener from eventLogger and calls loadPreShoppingCartStoreList; a lateinit field read
        // too early throws UninitializedPropertyAccessException.
        presenter.attach(this)
        eventLogger = EventLoggerImpl(this)
        setupUI()
        setUpEvents()
    }

    private fun setUpEvents(){
        backButton?.setOnClickListener {
            finish()
        }
    }

    private fun setupUI(){
        dialog = ProgressDialog(this)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setMessage("Cargando...")

        // With no session or channel, the log listener gets an empty channel name.
        val channel = eventSession?.channelBehavior?.channelName ?: ""
        val listener = SimpleLogProductActionListener(eventLogger, screenName, channel)

        // Only the Channel event gets the channel title; any other event, or a null session, gets
        // the default title.
        var title = when(eventSession?.event){
            HomeMenuEvent.Channel -> R.string.pre_shopping_cart_screen_channel_title
            else -> R.string.pre_shopping_cart_screen_title
        }
        toolBarTitle?.text = resources.getString(title)

        // The adapter starts with an empty list, and showStores fills it once the presenter has
        // loaded the stores.
        preShoppingCartStoresAdapter = PreShoppingCartStoreListAdapter(
                this,
                R.layout.pre_shopping_cart_list_item,
                listOf(),
                this, listener,
                eventSession)
        preShoppingCartStoresList?.layoutManager = LinearLayoutManager(this)
        preShoppingCartStoresList?.adapter = preShoppingCartStoresAdapter
        presenter.loadPreShoppingCartStoreList()
    }

    override fun refreshUI(){
        // setUpStores runs on the current adapter first; setupUI then replaces the adapter with an
        // empty one and asks the presenter to load the list again.
        setUpStores()
        setupUI()
    }

    override fun showStores(preShoppingCartStores: List<PreShoppingCartStore>) {
        // toMutableList makes a copy, so the removals in setUpStores do not touch the presenter's
        // list.
        preShoppingCartStoresAdapter.elements = preShoppingCartStores.toMutableList()
        preShoppingCartStoresAdapter.notifyDataSetChanged()
        setUpStores()
    }

    // Syncs the stores with the cart: drops products no longer in it, removes empty stores
    // and updates the suggest-store and price-changed views.
    private fun setUpStores(){
        var forRemove = ArrayList<Product>()
        var forRemoveCoupon = ArrayList<Product>()
        var storeEmptyList = ArrayList<PreShoppingCartStore>()
        var closedStoresCount = 0
        var priceChanged = false
        preShoppingCartStoresAdapter.elements.forEach {
            // The two branches never both match, so each store adds at most one. A store with
            // is_store_open null or true but isAvailability_status false counts, as does one with
            // is_store_open false.
            if (it.store?.is_store_open != false && it.store?.isAvailability_status  == false){
                closedStoresCount++
            } else if(it.store?.is_store_open == false){
                closedStoresCount++
            }
            // The inner return@forEach skips only a product whose type is null, not the whole
            // store.
            it.getAllProducts().forEach { product ->
                when (product.productType ?: return@forEach) {
                    Product.ProductType.REGULAR, Product.ProductType.PROMOTION -> {
                        // indexOf matches by equals, and a match copies the cart's current
                        // quantity onto the listed product.
                        val index = ShoppingCartRepository.getProducts().indexOf(product)
                        if (index < 0) {
                            forRemove.add(product)
                        } else {
                            product.qty = ShoppingCartRepository.getProducts()[index].qty
                        }
                    }
                    Product.ProductType.COUPON -> {
                        // Coupons are only checked for presence; they have no quantity to sync.
                        val index = ShoppingCartRepository.getCoupons().indexOf(product)
                        if (index < 0) {
                            forRemoveCoupon.add(product)
                        }
                    }
                }
            }
            // Removal happens after the product loop so the collections are not changed while
            // being iterated.
            it.products.removeAll(forRemove)
            it.coupons.removeAll(forRemoveCoupon)
            if(it.isPreShoppingCartStoreEmpty()){
                storeEmptyList.add(it)
                // This condition matches the counting condition above, so each decrement undoes an
                // increment for a store that is about to be dropped.
                if (it.store?.is_store_open == false || it.store?.isAvailability_status == false) closedStoresCount--
            }

            forRemove.clear()
            if(!priceChanged){
                // Once a store has a changed price the flag stays true and later stores are not
                // checked.
                priceChanged = it.products.any { it.isPriceChanged }
            }
        }
        // Empty stores are dropped only after the loop, because removing them during forEach would
        // change the list being iterated.
        preShoppingCartStoresAdapter.elements.removeAll(storeEmptyList)
        storeEmptyList.clear()
        preShoppingCartStoresAdapter?.notifyDataSetChanged()
        if(ShoppingCartRepository.isCartEmpty()){
            // finish does not return, so the suggest and price views below are still updated.
            finish()
        }

        // The count excludes stores already removed as empty, so it only covers the remaining
        // stores. An empty list also shows the suggestion (0 >= 0).
        if(closedStoresCount >= preShoppingCartStoresAdapter.elements.size){
            suggestText?.visibility = View.VISIBLE
            suggestBtn?.visibility = View.VISIBLE
            suggestBtn?.setOnClickListener {
                val intent = Intent(this, SuggestStoreActivity::class.java)
                startActivity(intent)
                finish()
            }
        }else{
            suggestText?.visibility = View.GONE
            suggestBtn?.visibility = View.GONE
        }

        val priceChangedContainer: LinearLayout = this.findViewById(R.id.priceChangedHeaderLabelContainer)
        priceChangedContainer.visibility = if(priceChanged) View.VISIBLE else View.GONE
    }

    override fun showLoadingDialog() {
        dialog.show()
    }

    override fun hideLoadingDialog() {
        dialog.dismiss()
    }

    override fun goToSuggestStoreActivity() {
        router.goToSuggestStoreActivity()
        // The broadcast is sent after routing, for any listener registered for
        // address-with-no-stores.
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("address-with-no-stores"))
    }

    override fun onDestroy() {
        presenter?.detach()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The suggest-store request finishes this screen whatever the result.
        if(requestCode == SuggestStoreActivity.SUGGEST_STORE_REQUEST){
            finish()
        }
        else if (requestCode == SHOPPING_CART_UPDATED_RESULT_CODE) {
            // A returned couponAdded flag rebuilds the screen and reloads from the presenter;
            // otherwise only the current stores are matched against the cart again. The return
            // keeps this request from reaching the finish below.
            if (data?.getBooleanExtra("couponAdded", false) == true) { refreshUI() } else { setUpStores() }
            return
        }
        // For any other request this screen stays open when no data comes back, and finishes when
        // data is returned.
        if(data == null) return
        finish()
    }

    override fun selectStore(
            preShoppingCartStore: PreShoppingCartStore,
            eventSession: EventSession?) {

        val repurchaseOrder = router?.repurchaseOrder

        if(repurchaseOrder != null){
            preShoppingCartStore.store
        }

        // The presenter decides what follows, for example showMinimumAmountMessage or
        // goToShoppingCartActivity.
        presenter.selectStore(preShoppingCartStore, eventSession)
    }

    override fun goToShoppingCartActivity(eventSession: EventSession?) {
        router.goToShoppingCartActivity(eventSession)
    }

    override fun showMinimumAmountMessage(preShoppingCartStore: PreShoppingCartStore) {
        // The !! throws a NullPointerException if the store or its minimum amount is null.
        UIUtility.showAlertWithoutTheme(this, "El precio mínimo para comprar en el colmado " + preShoppingCartStore.store?.name +  " es de " + ShoppingCartUIUtility.getPriceFormatted(this, preShoppingCartStore.store?.orderMinimumAmount!!) + ".", "¡Oops!")

    }
}
