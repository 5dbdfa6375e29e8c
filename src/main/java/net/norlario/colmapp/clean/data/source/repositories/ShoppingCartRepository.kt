/*
 * Keeps one shared in-memory shopping cart (products, coupons, store and coupon id) and the
 * bookkeeping for items added with a chosen temperature. Most cart lookups match items through
 * Product equality (indexOf, contains, remove); temperature, coupon and inventory helpers match by
 * sku instead. Totals are summed through ShoppingCartHelper price functions. For temperature
 * items, addTemperatureProduct adds one cart entry per sku and temperature, and adds the chosen
 * count to the caller's product, which it keeps in originalProduct. decreaseTemperature undoes one
 * unit, and clearTemperatureProducts resets that bookkeeping. Several methods also write qty or
 * productLimit onto ProductsRepository.products entries that share a sku with cart items.
 */
package net.norlario.colmapp.clean.data.source.repositories

import net.norlario.colmapp.clean.data.source.local.ShoppingCart
import net.norlario.colmapp.model.dto.ValidateCouponResponse
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.Coupon
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.cart.ShoppingCartHelper

object ShoppingCartRepository{

    /**
     * The getters return these live lists, so a caller that changes them changes the cart itself.
     */
    private var shoppingCart = ShoppingCart()

    //List in case the user add the same product with different temperature, one item per sku and temperature
    private var temperatureList = mutableListOf<Product>()

    //List to store the original product if for example you choose 2 hot and 3 regular the totl added mus be 5
    //and they must be added dinamically in qty
    private var originalProduct = mutableListOf<Product>()

    /**
     * Filled only through setCurrentStoreProducts and checked with contains, so Product equality
     * decides which cart items count as available.
     */
    private var currentStoreAvailableProducts : MutableList<Product> = emptyList<Product>().toMutableList()



    /**
     * An item already in the cart gains one unit. Otherwise a new Product built from the argument
     * is added with qty 1. Only that new-item case is logged.
     */
    fun addProduct(product: Product) {
        val indexOf = shoppingCart.products.indexOf(product)
        if (indexOf > -1) {
            val cartProduct = shoppingCart.products[indexOf]
            cartProduct.qty = cartProduct.qty+1
        } else {
            val newCartProduct = Product(product)
            newCartProduct.qty = 1
            shoppingCart.products.add(newCartProduct)

            LogEventUtility.logProductAddedToCart(product.entityId.toString(), product.name)
        }
    }

    /**
     * Unlike addProduct, this logs on every call and keeps a nonzero incoming qty for new entries.
     */
    fun add(product: Product) {
        val indexOf = shoppingCart.products.indexOf(product)
        if (indexOf > -1) {
            val cartProduct = shoppingCart.products[indexOf]
            cartProduct.qty = cartProduct.qty + 1
        } else {
            val newCartProduct = Product(product)
            // A product passed with qty 3 enters with 3. One passed with qty 0 gets one more than
            // the qty the new Product starts with.
            newCartProduct.qty = if (product.qty == 0) newCartProduct.qty + 1 else product.qty
            shoppingCart.products.add(newCartProduct)
        }

        LogEventUtility.logProductAddedToCart(product.entityId.toString(), product.name)
    }

    /**
     * Cart products whose entityId is absent from input are dropped, then surviving ones take
     * min_price and max_price from their input match. An empty input empties the products, and
     * coupons are untouched.
     */
    fun updateProductsPrice(input : List<Product>) {
        if (shoppingCart.products.isNotEmpty()) {
            // Removals are collected first so the list is not modified while it is being iterated.
            val toRemove = mutableListOf<Product>()
            for (cartProduct in shoppingCart.products) {
                if (!input.any {
                        it.entityId == cartProduct.entityId
                    }) {
                    toRemove.add(cartProduct)
                }
            }
            shoppingCart.products.removeAll(toRemove)

            for (inputProduct in input) {
                val instance = shoppingCart.products.firstOrNull {
                    it.entityId == inputProduct.entityId
                }
                instance?.let {
                    it.min_price = inputProduct.min_price
                    it.max_price = inputProduct.max_price
                }
            }
        }
    }

    /**
     * Replaces every coupon with the given list.
     */
    fun addAllCoupons(input: List<Product>) {
        shoppingCart.coupons.clear()
        shoppingCart.coupons.addAll(input)
    }

    /**
     * Lowers the pending temperature count by one but never below zero; qty is left alone.
     */
    fun minusProduct(product: Product) {
        if (product.quantityTemperature > 0)
            product.quantityTemperature = product.quantityTemperature - 1
    }

    /**
     * Takes one unit off a temperature entry and the matching original product found by sku. The
     * entry leaves the cart and temperatureList once both its qty and quantityTemperature reach
     * zero. The removal is logged even when nothing was decremented.
     */
    fun decreaseTemperature(product: Product) {
        minusProduct(product)
        if (product.qty > 0) {
            product.qty = product.qty - 1

            val instance = findOriginalProduct(product)
            instance?.apply {
                instance.qty = instance.qty-1
            }
        }

        LogEventUtility.logProductRemovedFromCart(product.entityId.toString(), product.name)
        if (product.qty == 0 && product.quantityTemperature == 0) {
            shoppingCart.products.remove(product)
            temperatureList.remove(product)
        }
    }

    /**
     * Does nothing when no equal item is in the cart. The item is removed when its qty falls to
     * zero.
     */
    fun decrease(product: Product) {
        val indexOf = shoppingCart.products.indexOf(product)
        if (indexOf > -1) {
            val cartProduct = shoppingCart.products[indexOf]
            cartProduct.qty = cartProduct.qty - 1

            LogEventUtility.logProductRemovedFromCart(product.entityId.toString(), product.name)
            if (cartProduct.qty == 0) shoppingCart.products.removeAt(indexOf)
        }
    }

    fun remove(product: Product) {
        shoppingCart.products.remove(product)

        LogEventUtility.logProductRemovedFromCart(product.entityId.toString(), product.name)
    }

    /**
     * Removes by equality without logging.
     */
    fun removeAll(products: List<Product>) {
        shoppingCart.products.removeAll(products)
    }

    /**
     * Zeroes qty and quantityTemperature on each tracked original and forgets them. The
     * temperature entries already placed in shoppingCart.products stay there.
     */
    fun clearTemperatureProducts() {
        temperatureList.clear()
        if (originalProduct.isNotEmpty()) {
            for (product in originalProduct) {
                product.apply {
                    qty = 0
                    quantityTemperature = 0
                }
            }
            originalProduct.clear()
        }
    }

    /**
     * Store, coupon id and temperature bookkeeping are left as they are.
     */
    fun clearAll() {
        shoppingCart.apply {
            products.clear()
            coupons.clear()
        }
    }


    /**
     * Example: a promotion product with qty 2 and a daily limit, one with qty 3 and maxPerDay
     * "noLimit", and a promotion coupon with qty 1 give 3.
     */
    fun getPromotionsQuantity(): Int {
        val promotionProductsQty = shoppingCart.products.filter {
            it.isPromotion && it.maxPerDay != "noLimit"
        }.sumOf { it.qty }

        val promotionCouponsQty = shoppingCart.coupons.filter {
            it.isPromotion
        }.sumOf { it.qty }
        return promotionProductsQty + promotionCouponsQty
    }


    /**
     * A temperature-selectable product returns its own qty, which addTemperatureProduct
     * accumulates across temperatures. Other types are looked up in the matching cart list, and
     * unknown types give 0.
     */
    fun getQuantity(product: Product) : Int {
        return when (product.productType) {
            Product.ProductType.REGULAR, Product.ProductType.PROMOTION -> {
                if (product.canTemperatureBeSelected == "1")  product.qty else ShoppingCartHelper.getInstanceQuantity(product, shoppingCart.products)
            }
            Product.ProductType.COUPON -> {
                ShoppingCartHelper.getInstanceQuantity(product, shoppingCart.coupons)
            }
            else -> {
                0
            }
        }
    }


    fun hasProductsLimitedByPaymentMethod(value : String) :  Boolean {
        return shoppingCart.products.any {
            it.supportedPaymentMethod == value
        }
    }

    fun getProducts(): MutableList<Product> {
        return shoppingCart.products
    }

    fun getCoupons(): MutableList<Product> {
        return shoppingCart.coupons
    }

    fun clearCoupons() {
        shoppingCart.coupons.clear()
    }

    /**
     * The list is new, products first then coupons, but its Product objects are the cart's own.
     */
    fun getAllProducts() : MutableList<Product> {
        val result = java.util.ArrayList<Product>()
        result.addAll(shoppingCart.products)
        result.addAll(shoppingCart.coupons)
        return result
    }

    /**
     * byStore switches every item, coupons included, to the store price helper.
     */
    fun getCartTotalAmount(byStore: Boolean = false): Double {
        var total = 0.0
        for (item in shoppingCart.products) {
            total += if (byStore)
                ShoppingCartHelper.getStoreProductPriceResult(item)
            else
                ShoppingCartHelper.getProductPriceResult(item)
        }
        for (item in shoppingCart.coupons) {
            total += if (byStore)
                ShoppingCartHelper.getStoreProductPriceResult(item)
            else
                ShoppingCartHelper.getProductPriceResult(item)
        }
        return total
    }

    /**
     * Counts only cart products equal to an entry of currentStoreAvailableProducts. Coupons are
     * never included.
     */
    fun getAvailableProductsTotalAmount(byStore: Boolean = false) : Double {
        var total = 0.0
        val cart = mutableListOf<Product>()
        for (item in shoppingCart.products) {
            if (currentStoreAvailableProducts.contains(item)) {
                cart.add(item)
            }
        }
        for (item in cart) {
            total += if (byStore)
                ShoppingCartHelper.getStoreProductPriceResult(item)
            else
                ShoppingCartHelper.getProductPriceResult(item)
        }
        return total
    }

    fun getCartTotalQty(): Int {
        var total = 0
        for (item in shoppingCart.products) {
            total += item.qty
        }

        for (item in shoppingCart.coupons) {
            total += item.qty
        }
        return total
    }

    fun removeTemperatureProduct(product: Product) {
        temperatureList.remove(product)
    }

    /**
     * singleOrNull yields null both when nothing matches sku and temperature and when more than
     * one entry does.
     */
    fun temperatureProductExists(product: Product): Product? {
        return temperatureList.singleOrNull {
            it.temperature == product.temperature && it.sku == product.sku
        }
    }

    fun getOriginalListProduct() = originalProduct

    /**
     * Also null when several originals share the sku.
     */
    fun findOriginalProduct(product: Product) : Product? {
        return originalProduct.singleOrNull {
            it.sku == product.sku
        }
    }

    /**
     * Returns every cart entry with the sku, i.e. all its temperature entries.
     */
    fun getTemperatureProduct(product: Product): List<Product> {
        return shoppingCart.products.filter {
            it.sku == product.sku
        }
    }

    fun isCartEmpty(): Boolean {
        return shoppingCart.products.isEmpty() && shoppingCart.coupons.isEmpty()
    }

    fun getStore() = shoppingCart.store

    fun setStore(store: Colmado) {
        shoppingCart.store = store
    }

    fun getCouponId() = shoppingCart.couponId

    fun setCouponId(couponId: String) {
        shoppingCart.couponId = couponId
    }

    fun replaceProducts(products: List<Product>) {
        shoppingCart.products.clear()
            shoppingCart.products.addAll(products)
        }

    fun setCurrentStoreProducts(products: List<Product>) {
        currentStoreAvailableProducts.clear()
        currentStoreAvailableProducts.addAll(products)
    }

    fun getCurrentStoreProducts(): MutableList<Product> {
        return currentStoreAvailableProducts
    }

    fun clearCurrentStoreProducts() {
        currentStoreAvailableProducts.clear()
    }

    /**
     * An empty cart counts as available.
     */
    fun areProductsAvailableOnStore(): Boolean {
        for (cartProduct in shoppingCart.products) {
            if (!currentStoreAvailableProducts.contains(cartProduct)) {
                return false
            }
        }
        return true
    }

    /**
     * Example: choosing 2 hot adds an entry "<name> hot" with qty 2 and raises product.qty by 2.
     * Choosing 3 regular then adds a second entry with qty 3 and brings product.qty to 5.
     */
    fun addTemperatureProduct(product: Product) {
        val existingTemperatureProduct = temperatureProductExists(product)
        if (existingTemperatureProduct != null) {
            existingTemperatureProduct.qty = existingTemperatureProduct.qty+product.quantityTemperature
        } else {
            val newTemperatureProduct = Product(product).apply {
                // Inside apply, quantityTemperature is the new Product's own field, not the
                // argument's.
                qty = if (product.quantityTemperature == 0) quantityTemperature+1 else product.quantityTemperature
                name += " ${product.temperature}"
            }

            temperatureList.add(newTemperatureProduct)
            shoppingCart.products.add(newTemperatureProduct)
        }

        product.qty += product.quantityTemperature
        if (findOriginalProduct(product) == null)
            originalProduct.add(product)

        LogEventUtility.logProductAddedToCart(product.entityId.toString(), product.name)
        product.quantityTemperature = 0
        product.temperature = ""
    }

    /**
     * With not_products present, only cart products whose sku is not excluded are priced, and
     * coupons are left out. Without it, the full total, coupons included, is returned. Example:
     * items at 100 and 50 with the 50 one excluded give 100.
     */
    fun getTotalAmountForCoupon(response : ValidateCouponResponse) : Double {
        return response.not_products?.let { productsToRemove ->
            var total = 0.0
            val items = getProducts().filter {
                !productsToRemove.any {excludedProduct ->
                    excludedProduct.sku == it.sku
                }
            }

            for (item in items) {
                total += ShoppingCartHelper.getProductPriceResult(item)
            }

            total
        } ?: run { getCartTotalAmount() }
    }

    /**
     * Same calculation as the ValidateCouponResponse overload, driven by a Coupon.
     */
    fun getTotalAmountForCoupon(response : Coupon) : Double {
        return response.not_products?.let { productsToRemove ->
            var total = 0.0
            val items = getProducts().filter {
                !productsToRemove.any {excludedProduct ->
                    excludedProduct.sku == it.sku
                }
            }

            for (item in items) {
                total += ShoppingCartHelper.getProductPriceResult(item)
            }

            total
        } ?: run { getCartTotalAmount() }
    }

    fun setDiscountedAmount(coupon: Coupon) {
        // Example: a balance of 250 gives 2.5, which every eligible product receives in full
        // rather than a share.
        val discountedAmount = (coupon.balance.toDouble()/100)
        coupon.not_products?.let {
            val items = getProducts().filter {
                !coupon.not_products!!.any { excludedProduct ->
                    excludedProduct.sku == it.sku
                }
            }
            for (item in items) {
                item.discountedAmount = discountedAmount
            }
        } ?: run {
            for (item in getProducts()) {
                item.discountedAmount = discountedAmount
            }
        }
    }

    /**
     * Clears discounts on products only, not coupons.
     */
    fun removeDiscountedAmount() {
        for (item in getProducts()) {
            item.discountedAmount = null
        }
    }

    /**
     * Copies the cart qty onto the given store product with the same sku; its qty is unchanged if
     * the sku is not in the cart.
     */
    fun setInventoryProduct(storeProduct: Product) {
        getProducts().firstOrNull {
            it.sku == storeProduct.sku
        }?.let { cartProduct ->
            storeProduct.qty = cartProduct.qty
        }
    }

    /**
     * Subtracts each cart item's qty from the productLimit of the inventory entry with the same
     * sku, so calling it twice subtracts twice.
     */
    fun updateProductStorage() {
        getAllProducts().forEach { product ->
            ProductsRepository.products.firstOrNull { it.sku == product.sku }?.let { productInInventory ->
                productInInventory.productLimit -= product.qty
            }
        }
    }

    /**
     * Only the first inventory entry with the sku is updated.
     */
    fun setInventoryProductFromShoppingCart(shoppingProduct: Product) {
        ProductsRepository.products.firstOrNull {
            it.sku == shoppingProduct.sku
        }?.let { inventoryProduct ->
            inventoryProduct.qty = shoppingProduct.qty
        }
    }

    /**
     * Inventory entries whose sku is not in the cart keep their qty.
     */
    fun resetInventory() {
        getAllProducts().forEach { product ->
            ProductsRepository.products.firstOrNull { it.sku == product.sku }?.let { productInInventory ->
                productInInventory.qty = 0
            }
        }
    }


}
