/*
 * Keeps the app's in-memory product state in one process-wide singleton: the main product list, a
 * check-in subset, per-category indexes of both, and promotion and banner lists. Network calls go
 * straight to the ProductsApi built once from ProductsService, and only fetchEventProductBanners
 * writes its result into this state. Once `products` is filled, updateDictionaryProducts indexes
 * it by category. updateProductsCheckin then derives the check-in list from it and indexes that
 * list too. The limit methods rewrite the numeric `maxPerDay` strings in place, and verifyLimit
 * checks them against the cart quantity in ShoppingCartRepository. All fields are public and
 * mutable; only the two category maps are concurrent maps.
 */
package net.norlario.colmapp.clean.data.source.repositories

import java.util.concurrent.ConcurrentHashMap
import net.norlario.colmapp.clean.data.models.banner.Banner
import net.norlario.colmapp.clean.data.models.banner.BannerSlideable
import net.norlario.colmapp.clean.data.source.remote.ProductsService
import net.norlario.colmapp.model.dto.ProductCouponDTO
import net.norlario.colmapp.model.dto.SuggestProductRequest
import net.norlario.colmapp.model.entities.Category
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.utils.Utility
import net.norlario.colmapp.utils.product.ProductArrayList
import net.norlario.colmapp.utils.product.ProductHelper

object ProductsRepository {

    const val MAX_PRODUCTS_QTY = 99
    private const val NO_LIMIT_PROPERTY_VALUE = "noLimit"

    private val mProductsApi : ProductsService.ProductsApi =
        ProductsService().getApi()
    private val TAG = ProductsRepository::class.java.name
    /**
     * Main list that id lookups, limit changes, category indexing and check-in matching all read.
     */
    var products: ProductArrayList = ProductArrayList()
    var productsCheckin: ProductArrayList = ProductArrayList()
    /**
     * Category id to the products listing that id; rebuilt from `products` by
     * updateDictionaryProducts and extended by updateProductsByCategory.
     */
    var productsByCategory: MutableMap<Int, ArrayList<Product>> = ConcurrentHashMap()
    var checkinProductsByCategory: MutableMap<Int, ArrayList<Product>> = ConcurrentHashMap()

    var selectedCategory : Category? = null
    var banners: List<Banner> = emptyList()
    var oneTimeRun = true
    var productsDetailList: List<Product> = ArrayList()
    var promotions: List<BannerSlideable> = ArrayList()
    var promotionsBanners: List<BannerSlideable> = ArrayList()
    var promotionsCheckin: MutableList<BannerSlideable> = ArrayList()
    var checkinPromotionsBanners: List<BannerSlideable> = ArrayList()
    var eventBanners: List<BannerSlideable> = ArrayList()
    var selectedProductDetail: Product? = null
    private var productIdUrl: String? = null
    var waitingStore = false
    private const val CART_PREFERENCES_KEY = "cartProductsJSON"


    fun getAllInStore(storeId : String) =
        mProductsApi.getAllInStore(storeId)

    fun suggest(suggestProductRequest : SuggestProductRequest) =
        mProductsApi.suggest(suggestProductRequest)

    /**
     * Null names become empty entries rather than being dropped, so index i of the array always
     * matches index i of the list.
     */
    fun  getProductsNameInArrayFromList(products:List<Product> ): Array<String> {
        return products.map { it.name ?: "" }.toTypedArray()
    }

    fun getProductsNameInArray(): Array<String> {
        return getProductsNameInArrayFromList(products )
    }

    fun getBenefitProducts(): List<Product> =
        products.filter { it.isBenefit }

    /**
     * For each notified product with a numeric limit, the notified qty is added to that limit:
     * maxPerDay "3" with qty 2 becomes "5". Ids not in `products` and limits such as "noLimit"
     * that fail Utility.tryParseInt are skipped. The category index is rebuilt only if at least
     * one limit changed.
     */
    fun increaseProductLimit(productsNotification: List<Product>) {
        var anyLimitChanged=false
        productsNotification.forEach {
            val index = getProductPositionById(it.entityId ?: "")
            val product = getProductById(it.entityId ?: "")

            if (index >= 0 && product != null && Utility.tryParseInt(product.maxPerDay)) {
                product.maxPerDay = ((product.maxPerDay ?: "").toInt() + it.qty).toString()
                updateProducts(product, index)
                anyLimitChanged=true
            }
        }

        if(anyLimitChanged){
            updateDictionaryProducts()
        }
    }

    /**
     * Lowers the limit on the matching entry in `promotions`, not in `products`: maxPerDay "5"
     * with qty 2 becomes "3". The match uses indexOf, so Product equality decides it, and the
     * matched entry must hold a numeric limit.
     */
    fun decreaseProductLimit(product: Product) {
        if (NO_LIMIT_PROPERTY_VALUE == product.maxPerDay) return

        val index = promotions.indexOf(product)
        if (promotions.indexOf(product) > -1){
            val prod = promotions[index] as Product
            prod.maxPerDay = ((prod.maxPerDay ?: "").toInt() - product.qty).toString()
        }
    }


    fun getProductById(productId: String) =
        products.find { it ->
            it.entityId == productId
        }

    // Position of the last product with the given id, or -1
    fun getProductPositionById(productId: String): Int {
        var position = -1
        products.forEachIndexed { index, product ->
            if (product.entityId == productId) position = index
        }
        return position
    }
    /**
     * Replaces by position with no bounds check, so callers must pass an index from
     * getProductPositionById that is not -1.
     */
    fun updateProducts(product: Product, position: Int) {
        products[position] = product
    }

    /**
     * Clearing first means products no longer in `products` drop out of every category. The
     * contains check stops a product whose categories list an id twice, such as [3, 3, 5], from
     * appearing twice under 3. Null category ids are ignored.
     */
    fun updateDictionaryProducts(){
        cleanProductsbyCategory()
        products.forEach{
            product->
            val listIds = product.categories ?: emptyList()
            listIds.forEach { categoryId ->
                categoryId?.let {
                    val productlist=   ProductsRepository.productsByCategory[categoryId]
                    if (productlist == null)
                        ProductsRepository.productsByCategory[categoryId] = arrayListOf(product)
                    else if (!productlist.contains(product))
                        productlist.add(product)

                }
            }
        }
    }


    /**
     * Same indexing as updateDictionaryProducts, applied to `checkinProductsByCategory`; by
     * default it indexes the current check-in list.
     */
    fun updateCheckinDictionaryProducts(productsCheckin: List<Product> = ProductsRepository.productsCheckin){
        cleanCheckinProductsCategory()
        productsCheckin.forEach{
            product->
            val listIds = product.categories ?: emptyList()
            listIds.forEach { categoryId ->
                categoryId?.let {
                    val productlist=   ProductsRepository.checkinProductsByCategory[categoryId]
                    if (productlist == null)
                        ProductsRepository.checkinProductsByCategory[categoryId] = arrayListOf(product)
                    else if (!productlist.contains(product))
                        productlist.add(product)

                }
            }
        }
    }

    fun cleanProductsbyCategory() {
        productsByCategory.clear()
    }

    fun cleanCheckinProductsCategory() {
        checkinProductsByCategory.clear()
    }

    /**
     * Prints each category id with its product count; the map passed in is left unchanged.
     */
    fun printProductsByCategory(productsByCategory:MutableMap<Int, ArrayList<Product>>){
        val iter = productsByCategory.entries.iterator()
        while (iter.hasNext()){
            val entry = iter.next()
            println(""+ " " +entry.key + "  = "+entry.value.size)
        }
    }

    /**
     * A null category id throws here. New products are compared by entityId with ProductHelper's
     * category map, not with `productsByCategory`. Only those not already found there are appended
     * to this repository's list for the category, which is created when absent.
     */
    fun updateProductsByCategory(category_id: Int?, productList: List<Product>) {
        val categoryId = category_id!!
        val categoryProducts: ArrayList<Product> =
            (ProductHelper.getProductsByCategory()[categoryId] as ArrayList<Product>?) ?: arrayListOf()
        val productsMutableList: ArrayList<Product> = arrayListOf()
        for (product in productList) {
            var productIsInList = false
            for (storeProduct in categoryProducts) {
                if (storeProduct.entityId == product.entityId) {
                    productIsInList = true
                }
            }
            if (!productIsInList) {
                productsMutableList.add(product)
            }
        }
        try {
            productsByCategory.getOrPut(categoryId) { arrayListOf() }.addAll(productsMutableList)
        } catch (e: Exception) {
            productsByCategory[categoryId] = productsMutableList
        }
    }


    /**
     * Both check-in lists are emptied first, so each call replaces the previous check-in state.
     */
    fun updateProductsCheckin(productsAvailable: List<Product>) {
        productsCheckin.clear()
        promotionsCheckin.clear()
        // The filter also splits the input: promotions go to `promotionsCheckin` and only
        // non-promotions go on to be matched.
        val checkinProducts = productsAvailable.filter {
            if (it.isPromotion) {
                promotionsCheckin.add(it)
                false
            } else {
                true
            }
        }
        // Available products with no equal entry in `products` are dropped. The rest become new
        // Product objects built from the main list's entries, so check-in edits do not touch the
        // main list.
        val tempCheckin : List<Product> = checkinProducts.mapNotNull {
            val index = products.indexOf(it)
            if (index > -1) {
                //copy of the product from the initial load
                Product(products[index])
            } else null
        }

        productsCheckin.addAllCheckin(tempCheckin)
        updateCheckinDictionaryProducts(productsCheckin)
    }

    /**
     * Being a set, repeated ids collapse into one entry.
     */
    fun getProductsEntityIds(products: List<Product>): Set<String> {
        val productsIds = HashSet<String>()

        products.forEach {
            productsIds.add(it.entityId ?: "")
        }

        return productsIds
    }
    /**
     * Each coupon line is matched by SKU to the first product in `products` with that SKU. The
     * result keeps that product's name, id and image but takes price and quantity from the coupon
     * and is typed COUPON. Lines whose SKU matches no product are left out, and the output follows
     * the input order.
     */
    fun getProductsWithEntityIds(input: List<ProductCouponDTO>): List<Product> {
        val productsWithEntityId = ArrayList<Product>()

        for (productSoldWithSKU in input) {
            for (productFromDB in ProductsRepository.products) {
                if (productFromDB.sku == productSoldWithSKU.sku) {
                    val productToAddCopy = Product().apply {
                        name = productFromDB.name
                        entityId = productFromDB.entityId
                        imagex400 = productFromDB.imagex400
                        sku = productSoldWithSKU.sku
                        price = productSoldWithSKU.productPrice
                        qty = productSoldWithSKU.quantity
                        productType = Product.ProductType.COUPON
                    }
                    productsWithEntityId.add(productToAddCopy)
                    break
                }
            }
        }

        return productsWithEntityId
    }
    /**
     * Returns false only for a numeric limit already used up by the cart: maxPerDay "2" with 2 in
     * the cart gives 2 - 2 = 0, which is not above zero. A null, empty or "noLimit" value always
     * returns true.
     */
    fun verifyLimit(product: Product): Boolean {
        val maxPerDay = product.maxPerDay

        return if (
            maxPerDay != null &&
            NO_LIMIT_PROPERTY_VALUE != maxPerDay &&
            maxPerDay.isNotEmpty() &&
            maxPerDay.toInt() - ShoppingCartRepository.getQuantity(product) <= 0
        ) {
            product.maxDefaultDay
            false
        }
        else true
    }
    fun fetchProductsDetailInStore(storeId: String) =
        mProductsApi.getProductsDetailsInStore(storeId)

    fun fetchProductsDetailInStore(storeId: String, modeOption: String) =
        mProductsApi.getProductsDetailsInStore(storeId, modeOption)

    /**
     * Each response passes through unchanged; a successful one replaces `eventBanners`, and a null
     * body or data clears them to an empty list. A failed response leaves the previous banners in
     * place.
     */
    fun fetchEventProductBanners(eventName: String) =
        mProductsApi
            .getBannersForEvent(eventName)
            .map {
                if (it.isSuccessful)
                    eventBanners = it.body()?.data?.banners ?: emptyList()

                it
            }
}
