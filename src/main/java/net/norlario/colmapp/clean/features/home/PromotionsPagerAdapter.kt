/*
 * Runs the home carousel as a ViewPager adapter that mixes three kinds of slides: benefit
 * categories and banners, which are image slides whose clicks go to a web view, deep link or
 * beer-holiday screen through HomeSliderListener, and products, which are cards with price, cart
 * quantity and plus/minus buttons. instantiateItem picks a layout by the slide's runtime type.
 * Every page is rebuilt after setData, because getItemPosition returns POSITION_NONE. Button taps
 * change the cart through ShoppingCartUIUtility and report to LogProductActionListener. Later cart
 * broadcasts go through updatePromotionsFromBroadcastReceiver, which finds product pages by the
 * view tag "promotion" plus entityId; that tag is only set once the plus button on that page has
 * passed its checks.
 */
package net.norlario.colmapp.clean.features.home

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.AdultProductClickListener
import net.norlario.colmapp.clean.data.models.banner.Banner
import net.norlario.colmapp.clean.data.models.banner.BannerSlideable
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository
import net.norlario.colmapp.clean.data.source.repositories.UserRepository
import net.norlario.colmapp.clean.features.dialog.GenericMultipleOptionModalFragment
import net.norlario.colmapp.clean.features.shoppingcart.LogProductActionListener
import net.norlario.colmapp.model.entities.BenefitCategory
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.utils.ColmappCallBack
import net.norlario.colmapp.utils.ColmappPreferences
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.Utility
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility
import net.norlario.colmapp.utils.product.ProductHelper
import net.norlario.colmapp.utils.user.UserUtility

/**
 * The activity serves for inflation, Glide requests and the dialog's fragment manager. viewPager
 * is used only to look up live pages by tag, so when it is null, quantity refreshes do nothing.
 * promotions is public and can also be replaced through setData, which also notifies the pager.
 */
class PromotionsPagerAdapter(
        private val context: FragmentActivity,
        private val viewPager: ViewPager?,
        public var promotions: List<BannerSlideable>,
        private val homeSliderListener: HomeSliderListener,
        private val eventSession: EventSession?,
        private val logProductActionListener: LogProductActionListener?,
        private val adultProductClickListener: AdultProductClickListener
) : PagerAdapter() {

    /**
     * Log tag for the broadcast handler's debug output.
     */
    private val TAG = PromotionsPagerAdapter::class.java.name
    /**
     * Prefix for the tag that identifies a product page; entityId is appended, e.g. "promotion" +
     * 42 gives "promotion42".
     */
    private val PROMOTION_TAG = "promotion"

    /**
     * Refreshes one product page's quantity text. It finds the first Product slide equal to the
     * given product and looks up its page by tag. It then shows the quantity read from
     * ShoppingCartRepository, not the quantity carried by the argument. It does nothing when the
     * product is not in the list, when the page was never tagged, or when the page is not
     * currently instantiated by the pager.
     */
    private fun updateQuantity(product: Product, viewPager: ViewPager?) {
        var position = promotions.indexOfFirst { it is Product && it == product }

        // Update productQuantity text view in TextView
        if (position > -1) {
            // Find view by tag
            val promotion = promotions[position] as? Product
            // Pages that are off screen and destroyed by the ViewPager are not found here, and
            // they show the repository quantity anyway when they are re-created.
            val pagerItem = viewPager?.findViewWithTag<View>(PROMOTION_TAG + promotion?.entityId)

            // Set quantity
            if (pagerItem != null) {
                (pagerItem.findViewById<View>(R.id.productQuantity) as TextView).text = if (promotion != null) ShoppingCartRepository.getQuantity(promotion).toString() else null
            }
        }
    }

    /**
     * Replacing the list and notifying makes the pager destroy and re-instantiate all pages,
     * because getItemPosition returns POSITION_NONE.
     */
    fun setData(promotions: List<BannerSlideable>) {
        this.promotions = promotions
        notifyDataSetChanged()
    }

    override fun getCount(): Int = promotions.size


    override fun getItemPosition(`object`: Any): Int {
        // return POSITION_NONE, so items are recreated when calling notifyDataSetChanged.
        return POSITION_NONE
    }

    /**
     * Banner and BenefitCategory share benefit_slider_layout. Every other element must be a
     * Product, since the else branch casts it. The inflated view is both the page shown and the
     * key object the pager keeps for this position.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)

        val promotion = promotions[position]

        val layout: ViewGroup
        when (promotion) {
            is BenefitCategory -> {
                layout = inflater.inflate(R.layout.benefit_slider_layout, container, false) as ViewGroup
                instantiateBenefitPromotionItem(promotion, layout)
            }
            is Banner -> {
                layout = inflater.inflate(R.layout.benefit_slider_layout, container, false) as ViewGroup
                instantiateBannerPromotionItem(promotion, layout)
            }
            else -> {
                layout = inflater.inflate(R.layout.promotions_slider_layout, container, false) as ViewGroup
                instantiatePromotionItem(promotion as Product, layout, position)
            }
        }

        // The PagerAdapter contract requires the page to be added to the container here;
        // destroyItem removes the same view when the pager drops it.
        container.addView(layout)

        return layout
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * Identity comparison works because instantiateItem returns the page view itself as the key
     * object.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    /**
     * Loads the category's banner image, using an empty URL when it is null. On click, the web
     * view flag takes precedence, with the event logged only when an eventSession exists.
     * Otherwise the identifier "beer-holiday" opens the beer-holiday screen, and any other
     * identifier makes the click do nothing.
     */
    private fun instantiateBenefitPromotionItem(benefitCategory: BenefitCategory, layout: ViewGroup) {
        val promotionImage = layout.findViewById<ImageView>(R.id.promotionImage)
        val placeholderImage = layout.findViewById<ImageView>(R.id.placeholderPromotionImage)

        //load benefit banner image
        loadBannerImage(benefitCategory.bannerUrlImage ?: "", promotionImage, placeholderImage)

        //verify if promotion is webview or is beerHoliday
        layout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (benefitCategory.is_WebView() == true) {
                    eventSession?.let { eventSesion ->
                        LogEventUtility.logEventWithEventSession("Click Home Offer Banner", eventSesion)
                    }
                    homeSliderListener.goToWebView(benefitCategory.urlWebView ?: "", benefitCategory.name ?: "")
                } else if ("beer-holiday" == benefitCategory.identifier){
                    homeSliderListener.goToBeerHoliday(benefitCategory.name ?: "")
                }
            }
        })
    }

    /**
     * Loads the banner image, using an empty URL when it is null. On click, a banner flagged as
     * web view logs the event when a session exists and opens urlWebview titled with the banner
     * title. Otherwise it opens a deep link.
     */
    private fun instantiateBannerPromotionItem(banner: Banner, layout: ViewGroup) {

        val promotionImage = layout.findViewById<ImageView>(R.id.promotionImage)
        val placeholderImage = layout.findViewById<ImageView>(R.id.placeholderPromotionImage)

        loadBannerImage(banner.image ?: "", promotionImage, placeholderImage)

        layout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (banner.isWebview == true) {
                    eventSession?.let { eventSesion ->
                        LogEventUtility.logEventWithEventSession("Click Home Offer Banner", eventSesion)
                    }
                    homeSliderListener.goToWebView(banner.urlWebview ?: "", banner.title ?: "")
                } else {
                    // The category deep link wins over the product deep link. For example, a
                    // banner with both set opens the category link, and a banner with both blank
                    // does nothing on click.
                    if (!banner.categoryDeeplink.isNullOrBlank())
                        homeSliderListener.goToDeepLink(banner.categoryDeeplink!!)
                    else if (!banner.productDeeplink.isNullOrBlank()){
                        homeSliderListener.goToDeepLink(banner.productDeeplink!!)
                    }
                }


            }
        })
    }

    /**
     * Builds a product card. Adult products are dimmed to half opacity when the adult observer
     * holds false, but their listeners are still set. The quantity shown comes from the cart
     * repository. position is captured by the click listeners and passed on to
     * LogProductActionListener.
     */
    private fun instantiatePromotionItem(promotion: Product, layout: ViewGroup, position: Int) {
        if (UserUtility.getIsAdultObserver().value == false && promotion.isForAdults) {
            layout.alpha = .5f
        }
        val productUnavailableImage = layout.findViewById<ImageView>(R.id.productUnavailable)
        val promotionImage = layout.findViewById<ImageView>(R.id.promotionImage)
        val placeholderImage = layout.findViewById<ImageView>(R.id.productLoadingPlaceholder)
        val productNameView = layout.findViewById<TextView>(R.id.productName)
        val priceView = layout.findViewById<TextView>(R.id.price)
        val minusButton = layout.findViewById<ImageView>(R.id.minusButton)
        val plusButton = layout.findViewById<ImageView>(R.id.plusButton)
        val quantityView = layout.findViewById<TextView>(R.id.productQuantity)
        val paymentMethodIcon = layout.findViewById<ImageView>(R.id.supportedPaymentMethodImage)

        loadImage(promotion.banner ?: "", promotionImage, placeholderImage)


        productNameView.text = promotion.name
        val value = promotion.price ?: 0.0
        // A null price is treated as 0.0 before rounding to zero decimals and prefixing the
        // currency property.
        priceView.text = ColmappPreferences.CURRENCY.property + Utility.round(value, 0)
        quantityView.text = ShoppingCartRepository.getQuantity(promotion).toString()


        // A productLimit of zero or less shows the unavailable overlay, and the block below then
        // leaves both buttons without listeners.
        if (promotion.productLimit > 0) {
            productUnavailableImage.visibility = View.GONE
        } else {
            productUnavailableImage.visibility = View.VISIBLE
        }


        handleSupportedPaymentMethodIcon(context, promotion.supportedPaymentMethod, paymentMethodIcon)

        //Set plus/minus listeners when it has quantity
        if (promotion.productLimit > 0) {
            // Decreases the cart and logs the removal, then reports a copy of the product carrying
            // the quantity read right after decrease returns. For example, going from 2 to 1
            // reports onEditQuantity, and going from 1 to 0 reports onRemoveProduct.
            minusButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    ShoppingCartUIUtility.getInstance().decrease(promotion, context)
                    LogEventUtility.logRemoveToCartEvent(promotion, context, false)

                    var product = Product(promotion)
                    product.qty = ShoppingCartRepository.getQuantity(promotion)

                    if (ShoppingCartRepository.getQuantity(promotion) > 0) {
                        logProductActionListener?.onEditQuantity(product, position)
                    } else {
                        logProductActionListener?.onRemoveProduct(product, position)
                    }
                }
            })

            // Registered customers are checked for isAbleToBuyPromotions and isAdult; guests may
            // always buy promotions, and their age comes from isAdultGuest. The age check runs
            // first and returns early to the age dialog, so in that case neither the ban check nor
            // the page tag is reached.
            plusButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    var ableToBuyPromotions = true
                    var adult = true
                    if (!UserUtility.isGuestUser()) {
                        ableToBuyPromotions = UserUtility.getCustomer().isAbleToBuyPromotions
                        adult = UserUtility.getCustomer().isAdult
                    } else {
                        adult = UserUtility.isAdultGuest()
                    }
                    if (promotion.isForAdults && !adult) {
                        showAgeConfirmationDialog(promotion)
                        return
                    }
                    if (promotion.isPromotion && !ableToBuyPromotions) {
                        showPromotionsBannedDialog()
                    } else {
                        // Once the add completes, the callback reports a copy of the product
                        // carrying the new cart quantity. For example, going from 0 to 1 reports
                        // onAddProduct, and going from 1 to 2 reports onEditQuantity. The callback
                        // also installs the image click that opens product detail, so that click
                        // exists only after a completed add.
                        ShoppingCartUIUtility.getInstance().add(promotion, context, object : ColmappCallBack<Any?> {
                            override fun onReady(o: Any?) {
                                var product = Product(promotion)
                                LogEventUtility.logAddedToCartEvent(UserRepository.customer!!.fullName, promotion, context)
                                product.qty = ShoppingCartRepository.getQuantity(promotion)

                                if (ShoppingCartRepository.getQuantity(promotion) > 1) {
                                    logProductActionListener?.onEditQuantity(product, position)
                                } else {
                                    logProductActionListener?.onAddProduct(product, position)
                                }
                                promotionImage.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(view: View?) {
                                        LogEventUtility.logEvent("Clicked Offer")

                                        ProductHelper.setSelectedProductDetail(promotion)
                                        // The detail list comes from ProductHelper's promotions
                                        // filtered to products, not from this adapter's list. If
                                        // the promotion is absent there, indexOf yields -1, and
                                        // that value is passed on as the position.
                                        val products = ProductHelper.getPromotions().filterIsInstance<Product>()
                                        ProductHelper.setProductsDetailList(products)
                                        val positionInList = products.indexOf(promotion)
                                        homeSliderListener.goToProductDetail(positionInList)
                                    }
                                })
                            }
                        })
                        // Tagging here lets updateQuantity and the removeAll reset find this page.
                        // It runs as soon as the add is requested, before the callback fires.
                        layout.tag = PROMOTION_TAG + promotion.entityId
                    }
                }
            })
        }
    }

    /**
     * Matches the method name case-insensitively by lowercasing it: "efectivo" shows the bill
     * icon, "tarjeta" shows the card icon, and any other value hides the icon. A null method
     * leaves the icon's visibility as the layout sets it.
     */
    private fun handleSupportedPaymentMethodIcon(context: Context, supportedPaymentMethod: String?, supportedPaymentMethodIcon: ImageView) {
        if (supportedPaymentMethod != null) {
            when (supportedPaymentMethod.toLowerCase()) {
                "efectivo" -> {
                    supportedPaymentMethodIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_money_bill))
                    supportedPaymentMethodIcon.visibility = View.VISIBLE
                }

                "tarjeta" -> {
                    supportedPaymentMethodIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_credit_card))
                    supportedPaymentMethodIcon.visibility = View.VISIBLE
                }

                else -> supportedPaymentMethodIcon.visibility = View.GONE
            }
        }
    }

    /**
     * Shows the loading placeholder in its own view first. The memory cache is skipped, while the
     * source data is kept on disk. RGB_565 uses two bytes per pixel instead of four. Both listener
     * methods return false, so Glide still sets the loaded or error drawable itself; they only
     * switch the visible view and scale type.
     */
    private fun loadImage(imageUrl: String, imageView: ImageView, placeholderImageView: ImageView) {
        loadGifPlaceholder(placeholderImageView)

        val requestOptions = RequestOptions()
                .error(R.drawable.loading_product_error)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .format(DecodeFormat.PREFER_RGB_565)
                .centerInside()


        Glide.with(context)
                .load(imageUrl)
                .apply(requestOptions)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        imageView.visibility = View.VISIBLE
                        // The error drawable is fitted to the view, while a loaded image keeps
                        // CENTER_INSIDE below.
                        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                        placeholderImageView.visibility = View.GONE
                        return false
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        imageView.visibility = View.VISIBLE
                        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                        placeholderImageView.visibility = View.GONE
                        return false
                    }

                })
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView)
    }

    /**
     * Fills the placeholder view with the loading_product drawable until the main request's
     * listener hides it.
     */
    private fun loadGifPlaceholder(imageView: ImageView) {
        Glide.with(context)
                .load(R.drawable.loading_product)
                .into(imageView)
    }

    /**
     * The same cache and decode settings as loadImage, but with the informative_banner error
     * drawable and no placeholder animation. Nothing loads when the image view is null.
     */
    private fun loadBannerImage(imageUrl: String, imageView: ImageView?, placeholderImageView: ImageView?) {
        val requestOptions = RequestOptions()
                .error(R.drawable.informative_banner)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .format(DecodeFormat.PREFER_RGB_565)
                .centerInside()

        if (imageView != null) {
            Glide.with(context)
                    .load(imageUrl)
                    .apply(requestOptions)
                    .listener(object : RequestListener<Drawable> {
                        override fun onResourceReady(drawable: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            imageView.visibility = View.VISIBLE
                            // INVISIBLE keeps the placeholder's layout space, unlike the GONE used
                            // for product cards. On failure, the placeholder stays as the layout
                            // left it.
                            placeholderImageView?.visibility = View.INVISIBLE
                            return false
                        }

                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            imageView.visibility = View.VISIBLE
                            return false
                        }

                    })
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageView)
        }
    }

    /**
     * Only CART_PRODUCT_UPDATED broadcasts are handled. An "addedAll" broadcast carries a product
     * list, and each product's page is refreshed from the repository. Otherwise the single
     * product, if any, is refreshed.
     */
    fun updatePromotionsFromBroadcastReceiver(intent: Intent) {
        if (ColmappPreferences.CART_PRODUCT_UPDATED.property == intent.action) {

            if (intent.getBooleanExtra("addedAll", false)) {
                var products = intent.getParcelableArrayListExtra<Product>("products")
                for (product in products) {
                    Log.d(TAG, "product::" + product)
                    updateQuantity(product, viewPager)
                }
            } else {
                // A removeAll broadcast carries no product.
                intent.getParcelableExtra<Product>("product")?.let { updateQuantity(it, viewPager) }

                // A removeAll broadcast writes "0" directly on every tagged product page that is
                // currently instantiated, without reading the repository.
                if (intent.getBooleanExtra("removeAll", false)) {
                    for (promotion in promotions) {
                        if (promotion is Product) {
                            val pagerItem = viewPager?.findViewWithTag<View>(PROMOTION_TAG + promotion.entityId)
                            if (pagerItem != null) {
                                (pagerItem.findViewById<View>(R.id.productQuantity) as TextView).text = "0"
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * @description show dialog when the user is banned from buying promotions
     */
    private fun showPromotionsBannedDialog() {
        // Each action carries an identifier string along with its label. What happens on selection
        // is left to GenericMultipleOptionModalFragment. The dialog is shown under the tag
        // "promotion_ban_dialog".
        val fm = context.supportFragmentManager

        val actionItems = arrayOf(
                GenericMultipleOptionModalFragment.Action(context.resources.getString(R.string.banned_dialog_email_action), "emailIdetifier"),
                GenericMultipleOptionModalFragment.Action(context.resources.getString(R.string.banned_dialog_chat_action), "chatIdentifier")
        )
        val title = context.resources.getString(R.string.banned_dialog_title)
        val description = context.resources.getString(R.string.banned_dialog_description)
        val cancelText = context.resources.getString(R.string.banned_dialog_cancel)

        val genericMultipleOptionModalFragment = GenericMultipleOptionModalFragment.newInstance(title, description, actionItems, cancelText)
        genericMultipleOptionModalFragment.show(fm, "promotion_ban_dialog")
    }

    /**
     * Age confirmation is delegated to the listener supplied by the host, and the add is not
     * retried here.
     */
    private fun showAgeConfirmationDialog(product: Product) {
        adultProductClickListener.showAgeConfirmationDialog(product)
    }
}
