/*
 * Shows the shopping cart's products in a list, with one ShoppingCartProductViewHolder for each
 * product. The superclass gets a mutable copy of the products as its elements, which drive binding
 * and the item count. The products property keeps the list exactly as it was passed in.
 */
package net.norlario.colmapp.clean.features.shoppingcart

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import net.norlario.colmapp.adapters.AbstractAdapter
import net.norlario.colmapp.adapters.view_holder.AbstractViewHolder
import net.norlario.colmapp.adapters.view_holder.ShoppingCartProductViewHolder
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository
import net.norlario.colmapp.model.entities.Product

class ShoppingCartProductsAdapter(
    context: Context,
    layout: Int,
    private val isCheckin: Boolean,
    products: List<Product>,
    private val logProductActionListener: LogProductActionListener
) : AbstractAdapter<Product>(context, layout, products.toMutableList()) {

    /**
     * Holds the list given to the constructor, which is a different list from the superclass's
     * mutable copy, so changes to elements do not show up here.
     */
    val products: List<Product>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<Product> {
        // Inflates the adapter's layout into the parent without attaching it, as a RecyclerView
        // expects.
        val v = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return ShoppingCartProductViewHolder(
            context,
            v,
            isCheckin,
            ShoppingCartRepository.getCurrentStoreProducts(),
            logProductActionListener
        )
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<Product>, position: Int) {
        // Binds the item at this position in the copied elements list, which is the same list
        // getItemCount counts.
        holder.bindElement(this, elements[position])
    }

    override fun getItemCount(): Int {
        return elements.size
    }

    init {
        this.products = products
    }
}
