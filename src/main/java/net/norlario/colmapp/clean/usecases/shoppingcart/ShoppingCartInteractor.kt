/*
 * Wraps the cart repository for editing products and coupons and choosing the store, and stores
 * the cart's products as JSON through PreferencesManager. The edit and query methods pass straight
 * through to the repository. saveCartToPreferences serializes repository.getProducts() and writes
 * the result. getCartFromPreferences reads it back into a new list, and removeCartFromPreferences
 * deletes the saved entry. Saving is skipped while the current event session's event is Delivery.
 */
package net.norlario.colmapp.clean.usecases.shoppingcart

import android.content.Context
import android.util.Log

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper

import net.norlario.colmapp.clean.data.models.prehome.HomeMenuEvent
import net.norlario.colmapp.clean.data.source.local.PreferencesManager
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.Product

class ShoppingCartInteractor(var context: Context) {

    val TAG = ShoppingCartInteractor::class.java.simpleName
    /**
     * ShoppingCartRepository is referenced as an object, so every interactor instance reads and
     * changes the same cart.
     */
    private val repository = ShoppingCartRepository
    private val eventSessionRepository = EventSessionRepository

    fun addProduct(product: Product) {
        repository.addProduct(product)
    }

    fun addAllCoupons(coupons: List<Product>){
        repository.addAllCoupons(coupons)
    }

    fun decrease(product: Product) {
        repository.decrease(product)
    }

    fun remove(product: Product) {
        repository.remove(product)
    }

    fun removeAll(products: List<Product>) {
        repository.removeAll(products)
    }

    fun clearAll() {
        repository.clearAll()
    }

    fun getQuantity(product: Product) : Int{
        return repository.getQuantity(product)
    }

    fun getProducts() : List<Product> {
        return repository.getProducts()
    }

    fun getAllProducts() : List<Product> {
        return repository.getAllProducts()
    }

    fun getStore() : Colmado? {
        return repository.getStore()
    }

    fun setStore(store: Colmado) {
        repository.setStore(store)
    }

    fun getCouponId(): String? {
        return repository.getCouponId()
    }

    fun setCouponId(couponId: String) {
        repository.setCouponId(couponId)
    }

    fun saveCartToPreferences() {
        // only save if state is all stores...
        val eventSession = eventSessionRepository.eventSession
        // A null session or any event other than Delivery falls through and saves. The safe call
        // in the log line below only matters for this branch.
        if(eventSession?.event == HomeMenuEvent.Delivery){
            Log.d(TAG,"not saving to cart becase state is NOT all stores...:: ${eventSession?.event}")
            return
        }
        // saving shopping cart in preferences....
        val mapper = ObjectMapper()
        // If serialization throws, this stays empty and the empty string is still saved, replacing
        // any earlier cart. getCartFromPreferences then reads that back as no products.
        var productsJson: String = ""
        try {
            productsJson = mapper.writeValueAsString(repository.getProducts())
        } catch (e: JsonProcessingException) {
            Log.e(TAG, "error creating cart products JSON", e)
        }
        Log.d(TAG, "these are the json products:::$productsJson")
        PreferencesManager(context).saveShoppingCartProductsAsJson(productsJson)
    }

    fun getCartFromPreferences(): List<Product> {
        val products: MutableList<Product> = mutableListOf()
        try {
            val preferences = PreferencesManager(context)
            val productsJson = preferences.getShoppingCartProductsAsJson()
            // A null or empty saved value skips parsing and returns an empty list.
            if (productsJson?.isNotEmpty() == true){
                val mapper = ObjectMapper()
                val cartProducts: MutableList<Product> =
                    mapper.readValue<Array<Product>>(productsJson, Array<Product>::class.java).toMutableList()
                Log.d(TAG, "these are the products in saved cart:::$cartProducts")
                // Products are added only after the whole array parses, so a parse failure leaves
                // the result empty rather than partial.
                products.addAll(cartProducts)
            }
        } catch (e: Exception) {
            Log.e(TAG, "error reading cart from preferences, probably empty", e)
        }
        return products
    }

    fun removeCartFromPreferences() {
        PreferencesManager(context).removeShoppingCartProducts()
    }

}
