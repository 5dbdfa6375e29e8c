/*
 * Shows the promotional benefit products of one category, with a cart summary bar. On creation it
 * reads the category id through BenefitRouter and attaches a BenefitPresenter to this view. It
 * asks the presenter to load products only when the internet is reachable, and the presenter
 * answers through the BenefitContract.View callbacks below. A local broadcast on the benefit
 * channel refreshes the list and the bar, and the bar is also redrawn on every resume. The bar
 * reads its totals from BenefitShoppingCart; a swipe up opens a bottom-sheet cart preview and a
 * tap opens BenefitShoppingCartActivity.
 */
package net.norlario.colmapp.clean.features.benefit

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageButton

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activity_benefits_products.*

import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.BenefitShoppingCartBarProductsAdapter
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.features.benefitshoppingcart.BenefitShoppingCartActivity
import net.norlario.colmapp.clean.usecases.uihelpers.ErrorMessagesUIHelper
import net.norlario.colmapp.model.entities.BenefitShoppingCart
import net.norlario.colmapp.model.entities.BenefitsProduct
import net.norlario.colmapp.utils.ColmappPreferences
import net.norlario.colmapp.utils.OnSwipeTouchListener
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.benefits.BenefitShoppingCartUIUtility

class BenefitProductsActivity : BaseActivity(), BenefitContract.View {

    companion object {
        /**
         * Intent extra key for the category id; BenefitRouter reads the same literal through its
         * own property.
         */
        const val CATEGORY_ID_INTENT_EXTRA = "CATEGORY_ID_INTENT_EXTRA"
    }

    private lateinit var router: BenefitContract.Router
    private lateinit var presenter: BenefitContract.Presenter<BenefitContract.View>

    private var benefitProductAdapter: BenefitProductAdapter? = null
    private var productsBroadcastReceiver: BroadcastReceiver? = null
    private var productCategoryId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_benefits_products)

        router = BenefitRouter(this)
        presenter = BenefitPresenter()
        // The presenter is attached before any load is requested, so its callbacks reach this
        // view.
        presenter.attach(this)

        productCategoryId = router.getCategoryId()

        // setupViews creates the broadcast receiver, so it must run before the registration below.
        // Otherwise productsBroadcastReceiver is still null and the let skips registering without
        // any error.
        setupViews()

        if (ErrorMessagesUIHelper.isInternetAvailable(this)) {
            presenter.loadBenefitProducts(productCategoryId)
        } else {
            // No load is requested here, so the adapter keeps the empty list it was built with.
            ErrorMessagesUIHelper.showNoInternetMessage(this)
        }

        productsBroadcastReceiver?.let { receiver ->
            LocalBroadcastManager.getInstance(this)
                .registerReceiver(receiver, IntentFilter(ColmappPreferences.BENEFIT_BROADCAST.property))
        }
    }

    private fun setupViews() {
        toolbarTitle.text = getString(R.string.benefits_screen_promotional_products)

        benefitProductAdapter = BenefitProductAdapter(this, emptyList(), presenter, false)
        productRecycle.adapter = benefitProductAdapter
        productRecycle.layoutManager = LinearLayoutManager(this)

        // Any broadcast on this channel, whatever its extras, redraws every row and recomputes the
        // cart bar. This lets cart changes made elsewhere show up here.
        productsBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                benefitProductAdapter?.notifyDataSetChanged()
                updateBar()
            }
        }

        backButton.setOnClickListener { finish() }
    }

    override fun onResume() {
        super.onResume()
        updateBar()
    }

    override fun onDestroy() {
        // Unregisters the receiver registered in onCreate; the null check covers a receiver that
        // was never created.
        productsBroadcastReceiver?.let {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
        }
        super.onDestroy()
    }

    /**
     * Called on resume and on each broadcast. An empty cart hides the bar and closes any open
     * preview sheet, and the quantity and price labels are refreshed in either case.
     */
    fun updateBar() {
        if (presenter.getShoppingCartProducts().isEmpty()) {
            benefitsCartBarConstraintLayout.visibility = View.GONE

            try {
                bottomSheetDialog?.dismiss()
            } catch (e: Exception) { }

        } else {
            benefitsCartBarConstraintLayout.visibility = View.VISIBLE
        }

        val df = DecimalFormat("#,####")

        benefitsCartQty.text = df.format(BenefitShoppingCart.cartTotalQty)
        benefitsCartTotalPrice.text = BenefitShoppingCartUIUtility.getPriceFormatted(this, BenefitShoppingCart.cartTotalPriceAmount)

        // Each call sets a fresh swipe listener, which replaces the previous one, so only one is
        // ever attached.
        benefitsCartBarConstraintLayout.setOnTouchListener(object : OnSwipeTouchListener(this) {
            override fun onSwipeUp() {
                showBottomSheetCart()
            }

            override fun onClick() {
                UIUtility.startSubActivity(this@BenefitProductsActivity, BenefitShoppingCartActivity::class.java)
            }
        })
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * Holds the most recent preview sheet so that updateBar can dismiss it once the cart becomes
     * empty.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null

    fun showBottomSheetCart() {
        // A new dialog is built on each swipe and replaces the stored reference, so updateBar can
        // dismiss only the latest one.
        bottomSheetDialog = BottomSheetDialog(this)
        val sheetView = layoutInflater.inflate(R.layout.fragment_cart_bar_modal, null)

        val shoppingProducts = presenter.getShoppingCartProducts()
        val adapter = BenefitShoppingCartBarProductsAdapter(this, R.layout.shopping_cart_products_item_bar, shoppingProducts)
        val recyclerView = sheetView.findViewById<RecyclerView>(R.id.productCartContainer)
        recyclerView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        sheetView.findViewById<ImageButton>(R.id.clearCartBtn).setOnClickListener {
            // The cart is emptied through the presenter, then the sheet's list is told that its
            // rows, starting at position 0, were removed.
            presenter.clearShoppingCart()
            val size = shoppingProducts.size
            (recyclerView.adapter as BenefitShoppingCartBarProductsAdapter).notifyItemRangeRemoved(0, size)
        }

        bottomSheetDialog?.setContentView(sheetView)
        bottomSheetDialog?.show()
    }

    override fun updateProducts(products: List<BenefitsProduct>) {
        noPromoText.visibility = View.GONE
        productRecycle.visibility = View.VISIBLE

        benefitProductAdapter?.benefitProducts = products
        benefitProductAdapter?.notifyDataSetChanged()
        // The empty-state view shows exactly when the delivered list is empty.
        empty_state.visibility = if (products.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun showLoadingDialog() {
        noPromoText.visibility = View.GONE
        productLoader.visibility = View.VISIBLE
    }

    override fun hideLoadingDialog() {
        noPromoText.visibility = View.GONE
        productLoader.visibility = View.GONE
    }

    override fun showEmptyScreen() {
        empty_state.visibility = View.VISIBLE
    }

    override fun refreshList() {
        // Redraws every row from the list the adapter already holds; unlike updateProducts, it
        // does not replace the data.
        benefitProductAdapter?.notifyDataSetChanged()
    }
}
