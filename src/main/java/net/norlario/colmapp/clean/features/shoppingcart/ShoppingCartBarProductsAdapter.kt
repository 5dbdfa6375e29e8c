/*
 * Shows the products in a shopping-cart bar as RecyclerView rows, where each row's minus, plus and
 * remove buttons change the cart through ShoppingCartUIUtility and ShoppingCartRepository. Each
 * action is also logged through LogEventUtility and reported to a LogProductActionListener. The
 * adapter edits its products list in place and then sends the matching RecyclerView notify calls.
 * After a removal it casts the context to ShoppingCartBarBaseActivity to refresh the bar, and any
 * exception from that is swallowed. A partial bind passes only a Bundle "qty" value to the
 * holder's bindQty.
 */
package net.norlario.colmapp.clean.features.shoppingcart

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.norlario.colmapp.adapters.AbstractAdapter
import net.norlario.colmapp.adapters.view_holder.AbstractViewHolder
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository
import net.norlario.colmapp.clean.data.source.repositories.UserRepository
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.utils.ColmappCallBack
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility
import net.norlario.colmapp.clean.features.shoppingcart.ShoppingCartBarBaseActivity

/**
 * The products list is also handed to AbstractAdapter, and the click handlers and list methods
 * below read and write this field.
 */
class ShoppingCartBarProductsAdapter(context: Context, layout: Int,
                                     private val products: MutableList<Product>,
                                     private val listener: LogProductActionListener) : AbstractAdapter<Product>(context, layout, products) {

    /**
     * The row is inflated with attachToRoot false so the RecyclerView can attach it, and is
     * wrapped in ShoppingCartBarProductViewHolder, which onBindViewHolder later casts to.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<Product> {
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return ShoppingCartBarProductViewHolder(context, view)
    }

    /**
     * Each of the three click listeners reads products[position] using the position captured when
     * this row was bound.
     */
    override fun onBindViewHolder(holder: AbstractViewHolder<Product>, position: Int) {
        holder.bindElement(this, products[position])
        val productHolder = holder as ShoppingCartBarProductViewHolder
        productHolder.minusButton.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                var productItem = products[position]

                // The quantity checked below is read after decrease and the inventory update. A
                // value above zero is reported as an edit, and zero or less as a removal.
                ShoppingCartUIUtility.getInstance().decrease(productItem, context)
                LogEventUtility.logRemoveToCartEvent(productItem, context, false)
                ShoppingCartRepository.setInventoryProductFromShoppingCart(productItem)

                if(ShoppingCartRepository.getQuantity(productItem) > 0){
                    listener.onEditQuantity(productItem, position)
                }
                else{
                    listener.onRemoveProduct(productItem, position)
                }

                // The lookup uses Product equality. If the item is no longer in the repository's
                // list, the row is dropped through removeProduct. Otherwise its text is refreshed
                // from getAllProducts at the same index and the row is rebound.
                val productPositionInAppCart = ShoppingCartRepository.getProducts().indexOf(products[position])
                if(productPositionInAppCart < 0){
                    ShoppingCartUIUtility.getInstance().remove(products[position], context)
                    removeProduct(position)
                }
                else{
                    productHolder.productQuantity.text = ShoppingCartRepository.getAllProducts()[position].qty.toString()
                }
                ShoppingCartRepository.isCartEmpty()
                if(productPositionInAppCart >= 0) notifyItemChanged(position)
            }
        })

        productHolder.plusButton.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                var productItem = products[position]

                // UserRepository.customer must be set, or the !! throws before anything is added.
                LogEventUtility.logAddedToCartEvent(UserRepository.customer!!.fullName, products[position], context)

                /** Products with selectable temperature check the limit against the original product in the cart **/
                if(productItem.canTemperatureBeSelected == "1") {

                    // The original cart entry must exist, or the !! throws. Its qty and
                    // productLimit decide the add: qty 3 with limit 4 allows it, and qty 4 with
                    // limit 4 is refused.
                    val inCartProduct = ShoppingCartRepository.findOriginalProduct(productItem)!!
                    if(inCartProduct.qty+1 <= inCartProduct.productLimit) {

                        /* Add to App Cart */
                        ShoppingCartUIUtility.getInstance().addTemperature(productItem, context)

                        // After addTemperature, a quantity above 1 is reported as an edit and
                        // exactly 1 as a new add.
                        if (ShoppingCartRepository.getQuantity(productItem) > 1) {
                            listener.onEditQuantity(productItem, position)
                        } else {
                            listener.onAddProduct(productItem, position)
                        }
                        productHolder.productQuantity.text = productItem.qty.toString()
                    }
                    else {
                        val message: String
                        // A limit of 1 gives the singular text, and any other limit gives the
                        // plural, for example "Solo quedan 3 de este producto". The return then
                        // leaves the handler with the cart unchanged.
                        if (inCartProduct.productLimit != 1) {
                            message = "Solo quedan " + inCartProduct.productLimit + " de este producto"
                        } else {
                            message = "Solo queda 1 de este producto"
                        }
                        AlertDialog.Builder(context).setTitle("Lo sentimos!").setMessage(message).setPositiveButton(android.R.string.ok) { _, _ ->
                        }.show()
                        return
                    }
                }


                /** Regular products **/
                else{
                    // Regular products check their own qty, so qty 5 with limit 5 is refused.
                    if (productItem.qty + 1 <= productItem.productLimit) {
                        /* Add to App Cart */
                        ShoppingCartUIUtility.getInstance().add(productItem, context, object : ColmappCallBack<Any>{
                            override fun onReady(data: Any?) {
                                listener.onEditQuantity(productItem, position)
                                productHolder.productQuantity.text = ShoppingCartRepository.getAllProducts()[position].qty.toString()

                                ShoppingCartRepository.setInventoryProductFromShoppingCart(productItem)
                            }
                        })
                        notifyItemChanged(position)
                    }
                    else {
                        val message: String
                        if (productItem.productLimit != 1) {
                            message = "Solo quedan " + productItem.productLimit + " de este producto"
                        } else {
                            message = "Solo queda 1 de este producto"
                        }
                        AlertDialog.Builder(context).setTitle("Lo sentimos!").setMessage(message).setPositiveButton(android.R.string.ok) { _, _ ->
                        }.show()
                        return
                    }
                }
            }
        })

        productHolder.removeProductButton.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                var productItem = products[position]

                // REGULAR and PROMOTION only remove the row. COUPON also clears the coupons and
                // sets the coupon id to an empty string first. Other types keep the row but are
                // still logged and reported to the listener.
                when (productItem.productType) {
                    Product.ProductType.REGULAR -> {
                        removeProduct(position)
                    }

                    Product.ProductType.PROMOTION -> {
                        removeProduct(position)
                    }
                    Product.ProductType.COUPON -> {
                        ShoppingCartRepository.clearCoupons()
                        ShoppingCartRepository.setCouponId("")

                        removeProduct(position)
                    }
                    else -> {}
                }
                // Passes true here, while the minus handler passes false for a single decrement.
                LogEventUtility.logRemoveToCartEvent(productItem, context, true)
                LogEventUtility.logProductRemovedFromCart(productItem.entityId, productItem.name)
                listener.onRemoveProduct(productItem, position)
                ShoppingCartRepository.isCartEmpty()
            }
        })
    }

    /**
     * With no payloads this falls back to the full bind. Otherwise only the first payload is read,
     * and it must be a Bundle or the cast throws. Keys other than "qty" are ignored.
     */
    override fun onBindViewHolder(holder: AbstractViewHolder<Product>, position: Int, payloads: List<Any>) {
        if(payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        }else{
            val b = payloads[0] as Bundle
            for (key in b.keySet()) {
                when (key) {
                    "qty" ->
                        (holder as ShoppingCartBarProductViewHolder).bindQty(b.getInt("qty"))
                }
            }
        }
    }

    /**
     * A size change replaces the whole list and redraws everything. For equal sizes, entries are
     * compared by index and only those that differ are notified. For example, [A,B,C] to [A,X,C]
     * notifies only index 1.
     */
    fun updateList(newList:List<Product>){
        if(products.size!=newList.size) {
            products.clear()
            products.addAll(newList)
            notifyDataSetChanged()
        }else {
            val max = products.size

            for (i in 0 until max) {
                if (products[i] != newList[i]) {
                    products[i] = newList[i]

                    notifyItemChanged(i)
                }
            }
        }
    }


    /**
     * qty is set to 0 before the inventory update and the cart removal, so both see it as empty.
     * notifyItemRangeChanged rebinds the rows that follow, so their listeners capture their new
     * positions.
     */
    fun removeProduct(position: Int) {
        products[position].qty = 0
        ShoppingCartRepository.setInventoryProductFromShoppingCart(products[position])
        ShoppingCartUIUtility.getInstance().remove(products[position], context)
        products.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, products.size)
        // If the context is not a ShoppingCartBarBaseActivity, the cast throws and the bar is
        // simply not refreshed.
        try {
            (context as ShoppingCartBarBaseActivity).updateCartBar(context)
        }catch (e:Exception){

        }
    }

    fun removeAllProduct() {
        ShoppingCartUIUtility.getInstance().cleanUpShoppingCart(context)
        // The count is taken before clear so that notifyItemRangeRemoved covers every old row.
        val itemCount = products.size
        products.clear()
        notifyItemRangeRemoved(0, itemCount)
        try {
            (context as ShoppingCartBarBaseActivity).updateCartBar(context)
        }catch (e:Exception){

        }

    }


    override fun getItemCount(): Int {
        // Counts the base class's elements rather than the products field.
        return elements.size
    }

}
