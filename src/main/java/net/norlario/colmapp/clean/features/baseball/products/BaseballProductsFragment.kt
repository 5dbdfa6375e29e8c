/*
 * Shows products in a two-column grid that a ProductsPresenter fills through the
 * ProductsContract.View callbacks, and lets the user search them. onCreate creates the presenter
 * and attaches this fragment to it. onCreateView works out the check-in flag from the current
 * event session, registers a local receiver for cart updates and builds the progress dialog.
 * onViewCreated builds the adapter, grid and search field, then asks the presenter to load
 * products. The receiver registered in onCreateView is unregistered in onDestroyView, so those two
 * calls stay paired across each view lifecycle.
 */
package net.norlario.colmapp.clean.features.baseball.products

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.ProductAdapter
import net.norlario.colmapp.clean.base.AdultProductClickListener
import net.norlario.colmapp.clean.base.BaseFragment
import net.norlario.colmapp.clean.data.models.banner.BannerSlideable
import net.norlario.colmapp.clean.data.models.dialog.DialogMessage
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuBehavior
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.features.dialog.ageconfirmation.AgeConfirmationActivity
import net.norlario.colmapp.clean.features.products.ProductsContract
import net.norlario.colmapp.clean.features.products.ProductsPresenter
import net.norlario.colmapp.clean.features.shoppingcart.SimpleLogProductActionListener
import net.norlario.colmapp.clean.usecases.actiondispatcher.ActionDispatcher
import net.norlario.colmapp.clean.usecases.search.AutoCompleteSearchAdapter
import net.norlario.colmapp.clean.usecases.search.SearchHelper
import net.norlario.colmapp.clean.utils.logging.EventLogger
import net.norlario.colmapp.clean.utils.logging.EventLoggerImpl
import net.norlario.colmapp.model.entities.Category
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.utils.ColmappPreferences
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.view.components.SearchEditText
import net.norlario.colmapp.view.custom_components.CustomTextView

/**
 * Acts as the presenter's view and, because it is passed to ProductAdapter as the last constructor
 * argument, as the adapter's listener for adult-product clicks.
 */
class BaseballProductsFragment : BaseFragment(), ProductsContract.View, AdultProductClickListener {

    /**
     * Assigned only in setupProgressDialog during onCreateView, so a call to showLoadingDialog or
     * hideLoadingDialog before then throws UninitializedPropertyAccessException.
     */
    private lateinit var dialog: ProgressDialog
    /**
     * A new receiver is built on each onCreateView and is the instance that onDestroyView
     * unregisters.
     */
    private lateinit var productsBroadcastReceiver: BroadcastReceiver

    /**
     * True only when the event session behavior is Ask or Checkin, and passed to every presenter
     * load and search call in this fragment.
     */
    private var isCheckin = false
    private lateinit var productPresenter: ProductsContract.Presenter<ProductsContract.View>

    /**
     * Set only by showNoProducts, from the hosting activity's "category" intent extra.
     */
    private var category: Category? = null
    private var productAdapter: ProductAdapter? = null
    private var eventLogger: EventLogger? = null
    /**
     * Passed to the adapter's SimpleLogProductActionListener as the screen name for logged product
     * actions.
     */
    private var screenName = "Product List"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Attaching this fragment lets the presenter call back into showProducts, showNoProducts
        // and the dialog methods.
        productPresenter = ProductsPresenter().also {
            it.attach(this)
        }

        // Stays null when the fragment has no context yet, and the null is then handed to the
        // product action listener.
        eventLogger = context?.let {
            EventLoggerImpl(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // A missing event session or behavior falls to the else branch, so isCheckin is false.
        isCheckin = when (EventSessionRepository.eventSession?.behavior) {
            HomeMenuBehavior.Ask, HomeMenuBehavior.Checkin -> true
            else -> false
        }
        // Must run before registerReceiver, which reads the lateinit receiver and would otherwise
        // throw.
        setupBroadcastReceiver()
        activity?.let {
            // Only registers while attached to an activity, and listens only for the
            // cart-product-updated action.
            LocalBroadcastManager.getInstance(it).registerReceiver(
                productsBroadcastReceiver,
                IntentFilter(ColmappPreferences.CART_PRODUCT_UPDATED.property)
            )
        }
        setupProgressDialog()
        return inflater.inflate(R.layout.fragment_baseball_products, container, false)
    }

    private fun setupBroadcastReceiver() {
        productsBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Rebinds every row so cart changes show in the list, then asks the list to
                // redraw.
                requireView().findViewById<RecyclerView>(R.id.productList)?.adapter?.notifyDataSetChanged()
                requireView().findViewById<RecyclerView>(R.id.productList)?.invalidate()
            }
        }
    }

    override fun onDestroyView() {
        activity?.let {
            // Unregisters before super.onDestroyView, so no cart broadcast reaches the receiver
            // after the view is torn down.
            LocalBroadcastManager.getInstance(it).unregisterReceiver(productsBroadcastReceiver)
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<CustomTextView>(R.id.toolbarTitle)?.text = resources.getString(R.string.products_screen_title)
        productPresenter.loadAllProducts(isCheckin)

        // Null when there is no event session or channel behavior.
        val channelName = EventSessionRepository.eventSession?.channelBehavior?.channelName

        // The adapter starts empty and showProducts fills it. An empty channel name is used if
        // there is no event session or channel name.
        productAdapter = ProductAdapter(ArrayList<Product>(),
            activity,
            R.layout.product_list_item,
            SimpleLogProductActionListener(eventLogger, screenName, channelName ?: ""),
            this)
        requireView().findViewById<RecyclerView>(R.id.productList)?.adapter = productAdapter
        // Two columns per row.
        requireView().findViewById<RecyclerView>(R.id.productList)
            ?.layoutManager = GridLayoutManager(activity, 2)
        // A horizontal and a vertical divider together draw lines between both the columns and the
        // rows of the grid.
        listOf(
            DividerItemDecoration(requireView().findViewById<RecyclerView>(R.id.productList).context, DividerItemDecoration.HORIZONTAL),
            DividerItemDecoration(requireView().findViewById<RecyclerView>(R.id.productList).context, DividerItemDecoration.VERTICAL)
        ).forEach {
            requireView().findViewById<RecyclerView>(R.id.productList).addItemDecoration(it)
        }

        setupEvents()
        LogEventUtility.logPageViewEvent(LogEventUtility.PageViewEvent.PRODUCTS)
        productPresenter.loadAllProducts(isCheckin)
    }

    private fun setupEvents() {
        requireView().findViewById<ImageButton>(R.id.backButton)?.setOnClickListener {
            activity?.onBackPressed()
        }

        // SearchHelper gets the product list the presenter returns at the moment setupEvents runs.
        val adapter = AutoCompleteSearchAdapter(context, SearchHelper(productPresenter.getProducts(isCheckin)))

        requireView().findViewById<SearchEditText>(R.id.autoCompleteTextView)?.setAdapter(adapter)

        // Picking a suggestion searches by that product's name, and an item that is not a Product
        // searches with empty text.
        requireView().findViewById<SearchEditText>(R.id.autoCompleteTextView)?.setOnItemClickListener { parent, _, position, _ ->
            val item = parent.getItemAtPosition(position) as? Product
            val searchText = item?.name ?: ""

            productPresenter.searchProductEntityByKey(searchText, isCheckin, true)
        }

        // Enter on a hardware keyboard arrives as IME_NULL, so it searches just as the keyboard's
        // search key does. Returning true consumes the action, and false leaves any other action
        // to the default handling.
        requireView().findViewById<SearchEditText>(R.id.autoCompleteTextView)?.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                val productKey = v.text.toString()
                productPresenter.searchProductsByEntityName(productKey, isCheckin, true)

                LogEventUtility.logSearch(productKey)
                true
            } else {
                false
            }
        }

    }

    /**
     * Replaces the adapter's list in place and then redraws it. With no adapter yet, nothing
     * changes.
     */
    override fun showProducts(products: List<Product>) {
        hideNoResults()
        hideSuggestView()

        productAdapter?.products?.clear()
        productAdapter?.products?.addAll(products)
        productAdapter?.notifyDataSetChanged()
    }

    private fun hideNoResults() {
        requireView().findViewById<TextView>(R.id.noresultstext)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.noresultmsg)?.visibility = View.GONE
    }

    private fun showSuggestView() {
        requireView().findViewById<View>(R.id.suggest_cont)?.visibility = View.VISIBLE
    }

    private fun hideSuggestView() {
        requireView().findViewById<View>(R.id.suggest_cont)?.visibility = View.GONE
    }

    /**
     * The body is written only when a title is given, so a call with only a title also replaces
     * the message line with the empty default. A call with no title keeps whatever text the views
     * already hold.
     */
    private fun showNoResults(title: String = "", body: String = "") {
        requireView().findViewById<TextView>(R.id.noresultstext)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.noresultmsg)?.visibility = View.VISIBLE

        if (title.isNotBlank()) {
            requireView().findViewById<TextView>(R.id.noresultstext)?.text = title
            requireView().findViewById<TextView>(R.id.noresultmsg)?.text = body
        }
    }

    override fun showBannerSlider(banners: List<BannerSlideable>) {
        //TODO implement showBannerSlider
    }

    /**
     * Hides the search field and picks the empty-state messages from the id of the activity's
     * category. A null category and any id other than the two handled ids both show the default
     * texts and the suggestion view.
     */
    override fun showNoProducts() {
        val category = activity?.intent?.getParcelableExtra<Category>("category")
        this.category = category
        requireView().findViewById<SearchEditText>(R.id.autoCompleteTextView)?.visibility = View.GONE
        if (category != null) {
            when (category.id) {
                "119" -> { //Recargas
                    hideSuggestView()
                    showNoResults(getString(R.string.no_recarga_disp_text))
                }
                "121" -> { //Promociones
                    showSuggestView()
                    showNoResults(getString(R.string.no_promo_disponible_text))
                }
                else -> {
                    showNoResults()
                    showSuggestView()
                }
            }
        } else {
            showNoResults()
            showSuggestView()
        }
    }

    /**
     * Opens the age confirmation screen with the product as the "product" extra. The activity!!
     * calls throw if the fragment is not attached.
     */
    override fun showAgeConfirmationDialog(product: Product) {
        val ageConfirmationDialogIntent = Intent(activity!!, AgeConfirmationActivity::class.java)
        ageConfirmationDialogIntent.putExtra("product", product)
        UIUtility.startActivity(activity!!, ageConfirmationDialogIntent)
    }

    /**
     * The dialog cannot be dismissed by the back key or an outside touch, so it closes only
     * through hideLoadingDialog.
     */
    private fun setupProgressDialog() {
        dialog = ProgressDialog(activity)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setMessage("Cargando...")
    }

    override fun showLoadingDialog() {
        dialog.show()
    }

    override fun hideLoadingDialog() {
        dialog.dismiss()
    }

    /**
     * Shows the no-stores text through the base fragment's showDialogMessage.
     */
    override fun showNoStoresMessage() {
        showDialogMessage(DialogMessage(getString(R.string.checkin_modal_no_stores)))
    }

    override fun goToStoreList(stores: List<Colmado>, eventSession: EventSession?) {
        //TODO implement goToStoreList
    }

    override fun performDispatcherAction(linkUri: Uri, dispatcher: ActionDispatcher) {
        //TODO implement performDispatcherAction
    }

    override fun updateSearchFoundUI(foundProducts: Boolean) {
        TODO("not implemented")
    }
}
