/*
 * Shows a swipeable pager of product details taken from ProductHelper, with share, back, cart bar
 * refresh and content-view logging. onCreate reads the intent extras before it builds the pager,
 * because they pick the start page and whether the pager holds only a deep-linked product. Two
 * local broadcast receivers follow the lifecycle: the cart one is active between onResume and
 * onPause and redraws the pages, while the no-stores one lives from onCreate to onDestroy and
 * closes the screen. Modal option clicks either send an email or fetch a chat URL off the main
 * thread before opening the chat.
 */
package net.norlario.colmapp.view.products

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.ProductDetailPagerAdapter
import net.norlario.colmapp.clean.base.AdultProductClickListener
import net.norlario.colmapp.clean.data.source.repositories.CategoryRepository
import net.norlario.colmapp.clean.features.dialog.ModalMultipleOptionListener
import net.norlario.colmapp.clean.features.dialog.ageconfirmation.AgeConfirmationActivity
import net.norlario.colmapp.clean.features.livechat.ChatActivity
import net.norlario.colmapp.clean.features.shoppingcart.LogProductActionListener
import net.norlario.colmapp.clean.features.shoppingcart.ShoppingCartBarBaseActivity
import net.norlario.colmapp.clean.features.shoppingcart.SimpleLogProductActionListener
import net.norlario.colmapp.clean.usecases.chat.ChatInteractor
import net.norlario.colmapp.clean.utils.logging.EventLogger
import net.norlario.colmapp.clean.utils.logging.EventLoggerImpl
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.utils.Callback
import net.norlario.colmapp.utils.ColmappPreferences
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.product.ProductHelper
import net.norlario.colmapp.utils.user.UserUtility
import net.norlario.colmapp.view.custom_components.CustomTextView

class ProductsDetailActivity : ShoppingCartBarBaseActivity(), ModalMultipleOptionListener,
        AdultProductClickListener {

    /**
     * Stays null until initializeValues assigns it; onResume and onPause use !! and so depend on
     * onCreate having run first.
     */
    private var shoppingCartBroadcastReceiver: BroadcastReceiver? = null
    /**
     * Registered in onCreate and unregistered only in onDestroy, unlike the cart receiver.
     */
    private lateinit var addressWithNoStoresReceiver: BroadcastReceiver

    /**
     * Start page of the pager, taken from the "position" extra; it stays 0 when the extra or all
     * extras are absent.
     */
    private var productPosition: Int = 0
    private var fromCheckIn: Boolean = false
    /**
     * When true and a selected product exists, the pager shows only that product; when true and
     * none exists, the not-available dialog opens.
     */
    private var isFromDeepLink: Boolean = false

    private val screenName = "Product detail"

    private var logProductActionListener: LogProductActionListener? = null
    private var eventLogger: EventLogger? = null

    private val chatInteractor = ChatInteractor()
    /**
     * Holds the pending chat URL request, so a newer click or onDestroy can dispose it before it
     * opens a chat.
     */
    private var chatDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_products_detail)

        // One logger serves both the content-view logging here and the action listener that the
        // pager adapter receives.
        val logger: EventLogger = EventLoggerImpl(this)
        eventLogger = logger
        // The !! makes a channel name on eventSession a precondition; if it is null, this line
        // throws before the pager is built.
        logProductActionListener = SimpleLogProductActionListener(
                logger, screenName, eventSession?.channelBehavior?.channelName!!)


        // Extras are read before initializeValues because the pager's content and start page
        // depend on them; with no extras, all three keep their defaults.
        if (intent.extras != null) {
            fromCheckIn = intent.extras?.getBoolean("fromCheckin", false) ?: false
            productPosition = intent.extras?.getInt("position", 0) ?: 0
            isFromDeepLink = intent.extras?.getBoolean("isFromDeepLink") ?: false
        }

        val product = ProductHelper.getSelectedProductDetail()
        // The dialog's callback finishes the activity, but onCreate still goes on and builds the
        // pager from the full detail list.
        if(product == null && isFromDeepLink){
            showNotAvailableDialog()
        }

        initializeValues()
        setupEvents(product)

        setUpShoppingCartBaseEvent()

        // Any "address-with-no-stores" local broadcast closes this screen, and the action string
        // must match the sender's exactly.
        addressWithNoStoresReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // finish activity
                finish()
            }
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(
                addressWithNoStoresReceiver,
                IntentFilter("address-with-no-stores")
        )

        // Takes the name of the first category id that CategoryRepository resolves, so ids [7, 3]
        // where only 3 resolves give the name of 3; with no product, no categories or no match,
        // nothing is logged.
        val category = product?.categories?.map { CategoryRepository.getCategoryById(it.toString())?.name }?.filterNotNull()?.firstOrNull()

        category?.let {
            eventLogger?.logContentView(product, it)
        }

    }

    /**
     * Shares plain text through the system chooser, so a product named Rice is sent as "Rice - "
     * followed by its link.
     */
    private fun shareIt(product: Product) {
        val sharingIntent = Intent(android.content.Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        val shareBody = "${product.name} - ${product.link}"
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Mira lo que colmapp está vendiendo")
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody)
        startActivity(Intent.createChooser(sharingIntent, "Share via"))
    }


    /**
     * Needs the extras already read by onCreate; it builds and positions the pager, hides the cart
     * bar layout and wires the page, adult-setting and cart listeners.
     */
    private fun initializeValues() {

        // set toolbar title and butons
        (findViewById<View>(R.id.toolbarTitle) as CustomTextView).text = getString(R.string.products_detail_screen_title)
        (findViewById<View>(R.id.shareButton) as ImageButton).visibility = View.VISIBLE

        // setup pager
        val storedProducts = emptyList<Product>()
        val selectedProduct = ProductHelper.getSelectedProductDetail()
        // A deep link with a selected product gives a one-item list; otherwise the helper's full
        // detail list is used and productPosition picks the page.
        val productsList = if (isFromDeepLink && selectedProduct != null) listOf(ProductHelper.getSelectedProductDetail()) else ProductHelper.getProductsDetailList()

        // The adapter also receives the pager itself and this activity, which implements the
        // adult-product and modal option listener interfaces.
        val productDetailPagerAdapter = ProductDetailPagerAdapter(this, productsList, findViewById(R.id.productDetailViewPager) as ViewPager, logProductActionListener, this)
        (findViewById<View>(R.id.productDetailViewPager) as ViewPager).adapter = productDetailPagerAdapter
        (findViewById<View>(R.id.productDetailViewPager) as ViewPager).currentItem = productPosition
        (findViewById(R.id.shoppingCartBarConstraintLayout) as ConstraintLayout).visibility = View.GONE

        (findViewById(R.id.productDetailViewPager) as ViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            // Each newly selected page logs a viewed-content event in the currency string, with a
            // null price sent as 0.0, and also logs a content view when a category name resolves.
            override fun onPageSelected(position: Int) {
                val product = ProductHelper.getProductsDetailList().get(position)
                LogEventUtility.logViewedContentEvent(product.typeCategory, product.entityId, this@ProductsDetailActivity.resources.getString(R.string.currency_dop), product.price ?: 0.0)

                val category = product.categories?.map { CategoryRepository.getCategoryById(it.toString())?.name }?.filterNotNull()?.firstOrNull()

                category?.let {
                    eventLogger?.logContentView(product, it)
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

        })

        updateCartBar(this)

        // Detect changes in adult products configuration
        UserUtility.getIsAdultObserver().observe(this, Observer {
            // Passing back the adapter's own products makes it rebuild with the new adult setting;
            // the observer is bound to this activity's lifecycle.
            productDetailPagerAdapter.setData(productDetailPagerAdapter.products)
        })

        // Built once, from onCreate. onResume registers it and onPause unregisters it.
        shoppingCartBroadcastReceiver = object : BroadcastReceiver() {
            // Tells the adapter that its data changed, so the pages can show the updated cart
            // quantities.
            override fun onReceive(context: Context, intent: Intent) {
                val viewPager = findViewById<View>(R.id.productDetailViewPager) as ViewPager
                viewPager.adapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * The share listener captures the product from onCreate, so sharing uses that product and not
     * the page currently on screen.
     */
    private fun setupEvents(product: Product?) {
        // back button
        (findViewById<View>(R.id.backButton) as ImageButton).setOnClickListener { view ->
            finish()
        }

        (findViewById<View>(R.id.shareButton) as ImageButton).setOnClickListener { view ->
            shareIt(product!!)
        }

    }


    override fun onResume() {
        super.onResume()
        // onCreate built the pager and the receiver once. The pages and the cart bar are only
        // redrawn here, so a quantity changed on another screen shows without moving to another page.
        (findViewById<View>(R.id.productDetailViewPager) as ViewPager).adapter!!.notifyDataSetChanged()
        updateCartBar(this)

        // Listens for the CART_PRODUCT_UPDATED action, so cart changes made while this screen is
        // in front also redraw the pages.
        LocalBroadcastManager.getInstance(this).registerReceiver(shoppingCartBroadcastReceiver!!, IntentFilter(ColmappPreferences.CART_PRODUCT_UPDATED.getProperty())
        )
    }

    override fun onPause() {
        // Relies on onResume having registered the instance that onCreate built.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(shoppingCartBroadcastReceiver!!)
        super.onPause()
    }

    /**
     * Removes the no-stores receiver and disposes any pending chat request, so neither one can
     * finish or start an activity after destroy.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(addressWithNoStoresReceiver)
        chatDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * The alert's callback finishes the activity, so acknowledging the alert leaves the screen.
     */
    private fun showNotAvailableDialog() {
        UIUtility.showAlertWithoutTheme(
                this,
                getString(R.string.products_detail_screen_not_available),
                getString(R.string.alert_label_information),
                object : Callback {
                    override fun execute(data: Map<String, Any>?) {
                        finish()
                    }
                })
    }

    /**
     * Actions are matched against the literal strings "emailIdetifier" and "chatIdentifier"; any
     * other action does nothing.
     */
    override fun onActionClicked(action: String) {
        if (action == "emailIdetifier") {
            UIUtility.sendBannedPromotionsEmail(this@ProductsDetailActivity)
        } else if (action == "chatIdentifier") {
            // Disposing the previous request first keeps only one request alive when the user taps
            // repeatedly.
            chatDisposable?.dispose()
            // The URL is fetched on the io scheduler for the current customer's entity_id and
            // delivered on the main thread; success opens ChatActivity with the URL and a
            // fromAssistanceCenter flag, and failure shows a toast.
            chatDisposable = chatInteractor.getChannelUrlForContactCenter(UserUtility.getCustomer().entity_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(object : DisposableSingleObserver<String>() {
                override fun onSuccess(channelUrl: String) {
                    val intent = Intent(this@ProductsDetailActivity, ChatActivity::class.java)
                    intent.putExtra("CHAT_URL", channelUrl)
                    intent.putExtra("fromAssistanceCenter", true)
                    startActivity(intent)
                }

                override fun onError(e: Throwable) {
                    Toast.makeText(this@ProductsDetailActivity, "No se pudo abrir el chat. Inténtalo de nuevo.", Toast.LENGTH_SHORT).show()
                }
            })
        }
    }

    /**
     * A negative choice on the modal does nothing on this screen.
     */
    override fun onNegativeActionClicked() {

    }

    /**
     * Opens the age confirmation screen with the product in the "product" extra, through
     * UIUtility.startSubActivity.
     */
    override fun showAgeConfirmationDialog(product: Product) {
        val intent = Intent(this, AgeConfirmationActivity::class.java)
        intent.putExtra("product", product)
        UIUtility.startSubActivity(this, intent)
    }

    companion object {

        val TAG: String = ProductsDetailActivity::class.java.simpleName
    }
}
