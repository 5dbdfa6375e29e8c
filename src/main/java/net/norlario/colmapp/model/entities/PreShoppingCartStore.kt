package net.norlario.colmapp.model.entities

class PreShoppingCartStore {
    var store: Colmado? = null
    var products: MutableList<Product> = ArrayList()
    var coupons: MutableList<Product> = ArrayList()

    private val allProducts = mutableListOf<Product>()

    /**
     * Verifica si el pre-carrito está vacío
     * @return true si no hay productos ni cupones
     */
    fun isPreShoppingCartStoreEmpty(): Boolean {
        return products.isEmpty() && coupons.isEmpty()
    }

    /**
     * Obtiene todos los productos (productos + cupones)
     * @return Lista combinada de productos y cupones
     */
    fun getAllProducts(): List<Product> {
        // Refills and returns the same backing list on every call, so a list held from an earlier
        // call changes on the next one; toString shows it as of the last call.
        allProducts.clear()
        allProducts.addAll(products)
        allProducts.addAll(coupons)
        return allProducts
    }

    override fun toString(): String {
        return "PreShoppingCartStore(store=$store, products=$products, coupons=$coupons, allProducts=$allProducts)"
    }
}
