/*
 * Shows each store in a fixed list as one card row with its name, rating, distance, order total,
 * nested product list and minimum-order amounts. onBindViewHolder also sets the visibility of the
 * select button, the closed label, the card icon and the premium styling. It sets most of these
 * views in every branch, so a recycled row does not keep state from the store it showed before.
 * Tapping the select button passes the bound Colmado to SelectStoreListener.
 */
package net.norlario.colmapp.clean.features.changestore

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.PreShoppingCartProductsAdapter
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility
import net.norlario.colmapp.utils.store.StoreUtility

/**
 * The adapter reads the stores list by position and never changes it. The context supplies colors,
 * strings, drawables and the formatters.
 */
class ChangeStoreAdapter(private val stores: List<Colmado>, private val context: Context, private val listener: SelectStoreListener) : RecyclerView.Adapter<ChangeStoreAdapter.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val itemView = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.pre_shopping_cart_list_item, viewGroup, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int = stores.size

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val store = stores[position]

        // The inner product list does not take part in nested scrolling with its parent.
        viewHolder.productList.isNestedScrollingEnabled = false
        viewHolder.storeName.text = store.name
        // The edit button is always hidden in this list, whatever the store.
        viewHolder.editBtn.visibility = View.GONE

        // Tint the rating bar layers: filled stars yellow, partial and empty stars gray
        try {
            // The cast throws if the progress drawable is not a LayerDrawable, and getDrawable(2)
            // throws if there are fewer than three layers. The catch only logs, so the default
            // tint stays.
            val stars = viewHolder.storeRating.progressDrawable as LayerDrawable
            stars.getDrawable(2).setColorFilter(context.resources.getColor(R.color.colorYellow), PorterDuff.Mode.SRC_ATOP)
            stars.getDrawable(1).setColorFilter(context.resources.getColor(R.color.colorSoftGray), PorterDuff.Mode.SRC_ATOP)
            stars.getDrawable(0).setColorFilter(context.resources.getColor(R.color.colorSoftGray), PorterDuff.Mode.SRC_ATOP)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A null rating shows as 0 stars, so a recycled view never keeps a previous value.
        viewHolder.storeRating.rating = store.rating ?: 0f

        // A null distance is formatted as 0.0.
        val distance = store.distance ?: 0.0
        viewHolder.storeDistance.text = StoreUtility.getDistanceFormatted(context, distance)

        viewHolder.selectStoreButton.setOnClickListener { listener.onStoreSelected(store) }

        val productList = store.products
        // A new product adapter is made on every bind. It is attached last, after the layout
        // manager is set.
        val adapter = PreShoppingCartProductsAdapter(context, R.layout.pre_shopping_cart_products_item, productList)

        // A null cost is shown as a formatted zero price.
        viewHolder.orderTotalText.text = context.resources.getString(R.string.pre_shopping_cart_total_price_label, ShoppingCartUIUtility.getPriceFormatted(context, store.cost ?: 0.0))

        // Only a non-null empty list takes this branch. A null list goes to the else branch.
        if (productList != null && productList.size == 0) {
            viewHolder.productList.visibility = View.GONE
            viewHolder.noProductsText.visibility = View.VISIBLE
            viewHolder.selectStoreButton.visibility = View.GONE
            viewHolder.warningProd.visibility = View.GONE
        } else {
            viewHolder.warningProd.visibility = View.VISIBLE
            viewHolder.cantTotal.text = store.products?.size.toString()
            viewHolder.cantTiene.text = store.products?.size.toString()
            // A null list counts as 0 here. For example, 1 product or null uses the singular
            // string, and 2 products use the plural string.
            if ((store.products?.size ?: 0) > 1) {
                viewHolder.prodText.setText(R.string.productoMultTet)
            } else {
                viewHolder.prodText.setText(R.string.productoUnicoText)
            }
            viewHolder.noProductsText.visibility = View.GONE
            viewHolder.productList.visibility = View.VISIBLE
            viewHolder.selectStoreButton.visibility = View.VISIBLE
        }

        // The card icon is hidden for stores where isTarjetaSupported() is false.
        if (!store.isTarjetaSupported()) {
            viewHolder.cardIcon.visibility = View.GONE
        } else {
            viewHolder.cardIcon.visibility = View.VISIBLE
        }

        // This block runs after the product block. A closed or unavailable store hides the select
        // button even when it has products. An open and available store shows the button and
        // product list again, unless it has no products.
        if (store.is_store_open == true && store.isAvailability_status == true) {
            viewHolder.btn.visibility = View.VISIBLE
            viewHolder.closedText.visibility = View.GONE
            // A null list gives null != 0, which is true, so the button and list are shown. An
            // empty list leaves them hidden, as set by the product block.
            if (productList?.size != 0) {
                viewHolder.selectStoreButton.visibility = View.VISIBLE
                viewHolder.productList.visibility = View.VISIBLE
            }
        } else {
            // The product list visibility is left as the product block set it. A closed store that
            // has products still lists them, but cannot be selected.
            viewHolder.selectStoreButton.visibility = View.GONE
            viewHolder.btn.visibility = View.GONE
            viewHolder.closedText.visibility = View.VISIBLE
        }

        // A null isPremium is handled the same as false.
        if (store.isPremium == true) {
            viewHolder.colmadoIcon.setImageResource(R.drawable.premium_store_badge_icon)
            viewHolder.premiumTextLayout.visibility = View.VISIBLE
            viewHolder.storeItemContainerLayout.background = ContextCompat.getDrawable(context, R.drawable.oval_white_yellow_border)
        } else {
            viewHolder.colmadoIcon.setImageResource(R.drawable.ic_store)
            viewHolder.premiumTextLayout.visibility = View.GONE
            viewHolder.storeItemContainerLayout.background = ContextCompat.getDrawable(context, R.drawable.oval_white)
        }

        // The section is hidden when neither minimum applies. The card minimum counts only if card
        // payment is supported. For example, a delivery minimum of 0 with a card minimum of 150
        // but no card support gives GONE. A delivery minimum of 200 with a null card minimum gives
        // VISIBLE.
        if ((store.orderMinimumAmount == null || store.orderMinimumAmount!! <= 0.00) &&
                (store.orderMinimumCreditCardAmount == null || store.orderMinimumCreditCardAmount!! <= 0.00 || !store.isTarjetaSupported())) {
            viewHolder.minPriceContainer.visibility = View.GONE
        } else {
            viewHolder.minPriceContainer.visibility = View.VISIBLE
            // The same positive check as above decides each inner group separately, so the
            // container can show just one of the two amounts.
            if(store.orderMinimumAmount != null && store.orderMinimumAmount!! > 0.00) {
                viewHolder.deliveryAmountGroup.visibility = View.VISIBLE
                viewHolder.minPriceDelivery.text = ShoppingCartUIUtility.getPriceFormatted(context, store.orderMinimumAmount ?: 0.0)
            } else {
                viewHolder.deliveryAmountGroup.visibility = View.GONE
            }
            // The card minimum is shown in cashAmountGroup only when card payment is supported and
            // the amount is positive.
            if(store.isTarjetaSupported() && store.orderMinimumCreditCardAmount != null && store.orderMinimumCreditCardAmount!! > 0.00) {
                viewHolder.cashAmountGroup.visibility = View.VISIBLE
                viewHolder.minPriceCreditCard.text = ShoppingCartUIUtility.getPriceFormatted(context, store.orderMinimumCreditCardAmount ?: 0.0)
            } else {
                viewHolder.cashAmountGroup.visibility = View.GONE
            }
        }

        // A new layout manager is set on every bind, before the adapter, for the recycled inner
        // list.
        viewHolder.productList.layoutManager = LinearLayoutManager(this.context)
        viewHolder.productList.adapter = adapter
    }

    /**
     * Each view is looked up once, when the holder is built for a newly inflated row. Binds reuse
     * these references.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val storeName: TextView = itemView.findViewById(R.id.storeName)
        val productList: RecyclerView = itemView.findViewById(R.id.product_list)
        val selectStoreButton: Button = itemView.findViewById(R.id.SelectStoreBtn)
        val orderTotalText: TextView = itemView.findViewById(R.id.orderTotalText)
        val cardIcon: ImageView = itemView.findViewById(R.id.creditImage)
        val noProductsText: TextView = itemView.findViewById(R.id.NoproductsText)
        val closedText: TextView = itemView.findViewById(R.id.closedText)
        /**
         * This layout is shown only for stores that are both open and available.
         */
        val btn: View = itemView.findViewById(R.id.shopping_cart_confirm_order_button_layout)
        val cantTiene: TextView = itemView.findViewById(R.id.productoTiene)
        val cantTotal: TextView = itemView.findViewById(R.id.productoTotal)
        val prodText: TextView = itemView.findViewById(R.id.productosText)
        val warningProd: LinearLayout = itemView.findViewById(R.id.warningProd)
        val editBtn: TextView = itemView.findViewById(R.id.editCartBtn)
        val premiumTextLayout: ConstraintLayout = itemView.findViewById(R.id.premiumTextLayout)
        val colmadoIcon: ImageView = itemView.findViewById(R.id.colmadoIcon)
        val storeDistance: TextView = itemView.findViewById(R.id.storeDistance)
        val storeRating: RatingBar = itemView.findViewById(R.id.storeRating)
        val minPriceContainer: ConstraintLayout = itemView.findViewById(R.id.min_price_container)
        val minPriceDelivery: TextView = itemView.findViewById(R.id.min_price_delivery)
        val cashAmountGroup: ConstraintLayout = itemView.findViewById(R.id.cash_amount_group)
        val deliveryAmountGroup: ConstraintLayout = itemView.findViewById(R.id.delivery_amount_group)
        val minPriceCreditCard: TextView = itemView.findViewById(R.id.min_price_credit_card)
        val storeItemContainerLayout: ConstraintLayout = itemView.findViewById(R.id.storeItemContainerLayout)
    }


}
