/*
 * Shows each pre-shopping-cart store as a RecyclerView row with its name, rating, distance,
 * matched products, total, card support, minimum-order amounts and open or closed state. The
 * adapter inflates the given layout for each row and hands the PreShoppingCartStore at that
 * position to the inner view holder, whose bindElement sets the row's views from that element.
 * Selecting a store passes it to the contract view's selectStore along with the event session. The
 * edit button opens a bottom sheet listing the whole cart from ShoppingCartRepository, and closing
 * that sheet asks the contract view to refresh its UI.
 */
package net.norlario.colmapp.clean.features.preshoppingcart

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog

import java.util.ArrayList

import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.AbstractAdapter
import net.norlario.colmapp.adapters.PreShoppingCartProductsAdapter
import net.norlario.colmapp.adapters.view_holder.AbstractViewHolder
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository
import net.norlario.colmapp.clean.features.shoppingcart.LogProductActionListener
import net.norlario.colmapp.clean.features.shoppingcart.ShoppingCartBarProductsAdapter
import net.norlario.colmapp.model.entities.PreShoppingCartStore
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.cart.ShoppingCartHelper
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility
import net.norlario.colmapp.utils.store.StoreUtility

/**
 * The store list is copied into a mutable list for AbstractAdapter. When eventSession is null,
 * clicks are not logged, but store selection and cart clearing still run.
 */
class PreShoppingCartStoreListAdapter(context: Context,
                                      layout: Int,
                                      elements: List<PreShoppingCartStore>,
                                      private val parentView: PreShoppingCartContract.View,
                                      private val logProductActionListener: LogProductActionListener,
                                      val eventSession: EventSession?
) : AbstractAdapter<PreShoppingCartStore>(context, layout, elements.toMutableList()) {
    /**
     * The tag is built from the view holder's class name and is used only for the debug log at the
     * start of bindElement.
     */
    private val TAG = PreShoppingCartStoreListViewHolder::class.java.name

    /**
     * The row is inflated without being attached, because RecyclerView attaches rows itself. The
     * contract view is passed on so each holder can call selectStore and refreshUI.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<PreShoppingCartStore> {
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return PreShoppingCartStoreListViewHolder(context, view, parentView)
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<PreShoppingCartStore>, position: Int) {
        holder.bindElement(this, elements[position])
    }

    override fun getItemCount(): Int {
        return elements.size
    }

    /**
     * The holder is inner so its listeners can read the outer adapter's eventSession and
     * logProductActionListener. Its own parentView is the same object that onCreateViewHolder
     * passes in.
     */
    inner class PreShoppingCartStoreListViewHolder(context: Context, itemView: View, val parentView: PreShoppingCartContract.View) : AbstractViewHolder<PreShoppingCartStore>(context, itemView) {
        private val storeName: TextView = itemView.findViewById(R.id.storeName)
        private val productList: RecyclerView = itemView.findViewById(R.id.productList)
        private val selectStoreButton: Button = itemView.findViewById(R.id.selectStoreButton)
        private val orderTotalText: TextView = itemView.findViewById(R.id.orderTotalText)
        private val cardIcon: ImageView = itemView.findViewById(R.id.creditImage)
        private val noProductsText: TextView = itemView.findViewById(R.id.NoproductsText)
        private val closedText: TextView = itemView.findViewById(R.id.closedText)
        /**
         * Visibility of btn depends only on the store's open and availability flags, not on
         * whether the store has products.
         */
        private val btn: View = itemView.findViewById(R.id.shopping_cart_confirm_order_button_layout);

        /**
         * cantTiene shows this store's product count, cantTotal shows the whole cart's count, and
         * prodText is the singular or plural label next to them.
         */
        private val cantTiene: TextView = itemView.findViewById(R.id.productoTiene)
        private val cantTotal: TextView = itemView.findViewById(R.id.productoTotal)
        private val prodText: TextView = itemView.findViewById(R.id.productosText)

        private val warningProd: LinearLayout = itemView.findViewById(R.id.warningProd)
        private val editBtn: TextView = itemView.findViewById(R.id.editCartBtn)
        private val premiumTextLayout: ConstraintLayout = itemView.findViewById(R.id.premiumTextLayout)
        private val colmadoIcon: ImageView = itemView.findViewById(R.id.colmadoIcon)
        private val storeDistance: TextView = itemView.findViewById(R.id.storeDistance)
        private val storeRating: RatingBar = itemView.findViewById(R.id.storeRating)
        private val minPriceContainer: ConstraintLayout = itemView.findViewById(R.id.minPriceContainer)
        private val minPriceLabel: TextView = itemView.findViewById(R.id.minPriceLabel)
        private val minPriceDelivery: TextView = itemView.findViewById(R.id.minPriceDelivery)
        private val cashAmountGroup: ConstraintLayout = itemView.findViewById(R.id.cashAmountGroup)
        private val deliveryAmountGroup: ConstraintLayout = itemView.findViewById(R.id.deliveryAmountGroup)
        private val minPriceCreditCard: TextView = itemView.findViewById(R.id.minPriceCreditCard)
        private val storeItemContainerLayout: ConstraintLayout = itemView.findViewById(R.id.storeItemContainerLayout)

        /**
         * This field is replaced on every showBottomSheetCart call, so it holds only the most
         * recent sheet, which the clear button dismisses.
         */
        var mBottomSheetDialog: BottomSheetDialog? = null

        override fun bindElement(adapter: RecyclerView.Adapter<*>, preShoppingCartStore: PreShoppingCartStore) {
            Log.d(TAG, "preShoppingCartStore: $preShoppingCartStore")
            // Turning off nested scrolling stops the inner product list from scrolling on its own
            // inside the outer list.
            productList.isNestedScrollingEnabled = false;
            storeName.text = preShoppingCartStore.store?.name

            try {
                // Layers 0 and 1 of the rating bar's progress drawable are tinted soft gray and
                // layer 2 yellow. If the cast or a layer lookup throws, the trace is printed and
                // binding goes on with the bar's default colors.
                val layerDrawable = storeRating.progressDrawable as LayerDrawable
                val lastStarDrawable = layerDrawable.getDrawable(2)
                lastStarDrawable.setColorFilter(
                    context.resources.getColor(R.color.colorYellow),
                    PorterDuff.Mode.SRC_ATOP
                )

                val secondStarDrawable = layerDrawable.getDrawable(1)
                secondStarDrawable.setColorFilter(
                    context.resources.getColor(R.color.colorSoftGray),
                    PorterDuff.Mode.SRC_ATOP
                )

                val firstStarDrawable = layerDrawable.getDrawable(0)
                firstStarDrawable.setColorFilter(
                    context.resources.getColor(R.color.colorSoftGray),
                    PorterDuff.Mode.SRC_ATOP
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // A null rating resets the bar to zero, so a recycled row does not keep the old value.
            storeRating.rating = preShoppingCartStore.store?.rating ?: 0f

            val distance = preShoppingCartStore.store?.distance
            // A missing distance is formatted as 0.0.
            storeDistance.text = StoreUtility.getDistanceFormatted(context, distance ?: 0.0)

            // The listener captures this row's element, and each bind replaces the previous
            // listener. The log call is skipped when eventSession is null.
            selectStoreButton.setOnClickListener {
                eventSession?.let { it1 -> LogEventUtility.logEventWithEventSession("Click Preshopping Cart Select Store", it1) }
                parentView.selectStore(preShoppingCartStore, eventSession)
            }

            editBtn.setOnClickListener {
                showBottomSheetCart()
            }

            // The product adapter is built here but attached to productList only at the end of
            // bindElement, after the visibility checks.
            val adapter = PreShoppingCartProductsAdapter(context, R.layout.pre_shopping_cart_products_item, preShoppingCartStore.getAllProducts())

            // The total adds up only this store's products, then formats the sum into the label
            // string.
            orderTotalText.text = context.resources.getString(R.string.pre_shopping_cart_total_price_label, ShoppingCartUIUtility.getPriceFormatted(context, ShoppingCartHelper.getProductsTotalAmount(preShoppingCartStore.getAllProducts())))

            // A store with no products hides the product list, the select button and the count
            // warning, and shows the no-products text instead.
            if (preShoppingCartStore.getAllProducts().isEmpty()) {
                productList.visibility = View.GONE
                noProductsText.visibility = View.VISIBLE
                selectStoreButton.visibility = View.GONE
                warningProd.visibility = View.GONE
            } else {
                warningProd.visibility = View.VISIBLE
                // The count shown here comes from the whole cart, not from this store. For
                // example, with 5 products in the cart and 3 in this store, the row shows 3 and 5
                // with the plural label, because the label is chosen by the cart size (5 > 1), not
                // the store's count.
                cantTotal.text = ShoppingCartRepository.getAllProducts().size.toString()
                cantTiene.text = preShoppingCartStore.getAllProducts().size.toString()
                if (ShoppingCartRepository.getAllProducts().size > 1) {
                    prodText.setText(R.string.productoMultTet)
                } else {
                    prodText.setText(R.string.productoUnicoText)
                }
                noProductsText.visibility = View.GONE
                productList.visibility = View.VISIBLE
                selectStoreButton.visibility = View.VISIBLE
            }

            // The card icon is hidden only when the store is present and does not support cards. A
            // null store shows the icon.
            if (preShoppingCartStore.store != null && !preShoppingCartStore.store!!.isTarjetaSupported()) {
                cardIcon.visibility = View.GONE
            } else {
                cardIcon.visibility = View.VISIBLE
            }

            // This block runs after the empty-products check. An open, available store leaves
            // selectStoreButton and the product list as that check set them. A closed or
            // unavailable store always hides the button.
            if (preShoppingCartStore.store?.is_store_open == true) {
                if (preShoppingCartStore.store?.isAvailability_status == true) {
                    btn.visibility = View.VISIBLE
                    closedText.visibility = View.GONE
                } else {
                    selectStoreButton.visibility = View.GONE
                    btn.visibility = View.GONE
                    closedText.visibility = View.VISIBLE
                }
            } else {
                selectStoreButton.visibility = View.GONE
                btn.visibility = View.GONE
                closedText.visibility = View.VISIBLE
            }

            // Both branches set the icon, the premium label and the background, so a recycled row
            // never keeps another store's premium styling.
            if (preShoppingCartStore.store?.isPremium == true) {
                colmadoIcon.setImageResource(R.drawable.premium_store_badge_icon)
                premiumTextLayout.visibility = View.VISIBLE
                storeItemContainerLayout.background = ContextCompat.getDrawable(context, R.drawable.oval_white_yellow_border)
            } else {
                colmadoIcon.setImageResource(R.drawable.ic_store)
                premiumTextLayout.visibility = View.GONE
                storeItemContainerLayout.background = ContextCompat.getDrawable(context, R.drawable.oval_gray_border)
            }

            // The card minimum only counts when the store accepts cards
            val storeMinimumOrderAmount = preShoppingCartStore.store?.orderMinimumAmount ?: 0.0
            val cardMinimumOrderAmount = preShoppingCartStore.store?.orderMinimumCreditCardAmount ?: 0.0
            val isCreditCardSupported = preShoppingCartStore.store?.isTarjetaSupported() == true
            // The container appears if either minimum applies. With a store minimum of 0 and a
            // card minimum of 200 at a store without cards, it stays hidden. With 150 and 200 at a
            // store that takes cards, both groups are shown.
            if (storeMinimumOrderAmount > 0.0 || (cardMinimumOrderAmount > 0.0 && isCreditCardSupported)) {
                minPriceContainer.visibility = View.VISIBLE
                if (storeMinimumOrderAmount > 0.0) {
                    deliveryAmountGroup.visibility = View.VISIBLE
                    minPriceDelivery.text = ShoppingCartUIUtility.getPriceFormatted(context, storeMinimumOrderAmount)
                } else {
                    deliveryAmountGroup.visibility = View.GONE
                }

                // cashAmountGroup is the group holding minPriceCreditCard. It is shown only when
                // cards are supported and the card minimum is above zero.
                if (preShoppingCartStore.store?.isTarjetaSupported() == true) {
                    if (cardMinimumOrderAmount > 0.0) {
                        cashAmountGroup.visibility = View.VISIBLE
                        minPriceCreditCard.text = ShoppingCartUIUtility.getPriceFormatted(context, cardMinimumOrderAmount)
                    } else {
                        cashAmountGroup.visibility = View.GONE
                    }
                } else {
                    cashAmountGroup.visibility = View.GONE
                }
            } else {
                minPriceContainer.visibility = View.GONE
            }

            // A new layout manager and the adapter built above replace whatever the recycled row
            // held before.
            productList.layoutManager = LinearLayoutManager(context)
            productList.adapter = adapter
        }

        /**
         * Each call builds a new dialog and inflates fragment_cart_bar_modal with no parent. The
         * sheet's list is filled from ShoppingCartRepository when the sheet opens.
         */
        fun showBottomSheetCart() {
            val factory = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            mBottomSheetDialog = BottomSheetDialog(context)
            val sheetView: View = factory.inflate(R.layout.fragment_cart_bar_modal, null)
            val recycleView: RecyclerView = sheetView.findViewById(R.id.productCartContainer)
            recycleView.setHasFixedSize(true)
            recycleView.layoutManager = LinearLayoutManager(context)
            // The adapter starts with an empty list and then receives every product in the
            // repository's cart at the moment the sheet opens.
            val shoppingCartAdapter = ShoppingCartBarProductsAdapter(context, R.layout.shopping_cart_products_item_bar, ArrayList<Product>(), this@PreShoppingCartStoreListAdapter.logProductActionListener)
            shoppingCartAdapter.elements.addAll(ShoppingCartRepository.getAllProducts())
            recycleView.adapter = shoppingCartAdapter
            // Any way of closing the sheet, including the clear button's dismiss, triggers
            // refreshUI. Any exception it throws is swallowed.
            mBottomSheetDialog?.setOnDismissListener {
                try {
                    parentView.refreshUI()
                } catch (e: Exception) {
                }
            }

            val clearCartBtn = sheetView.findViewById<ImageButton>(R.id.clearCartBtn)

            clearCartBtn.setOnClickListener {
                eventSession?.let { it1 -> LogEventUtility.logEventWithEventSession("Remove CartBar All Products", it1) }
                // The item count is read before the list is cleared so notifyItemRangeRemoved can
                // report the full range. The order is: log the event, empty the stored cart, clear
                // the adapter list, notify, then dismiss, which fires refreshUI.
                val size = shoppingCartAdapter.elements.size
                ShoppingCartUIUtility.getInstance().cleanUpShoppingCart(context)
                shoppingCartAdapter.elements.clear()
                (recycleView.adapter as ShoppingCartBarProductsAdapter).notifyItemRangeRemoved(0, size)
                mBottomSheetDialog?.dismiss()
            }

            // The content view is set after the listeners are attached, and the sheet is shown
            // last.
            mBottomSheetDialog?.setContentView(sheetView)
            mBottomSheetDialog?.show()
        }
    }
}
