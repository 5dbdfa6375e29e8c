/*
 * Holds one catalogue product and fills it in three ways. Jackson binds server JSON through the
 * annotated properties and the @JsonSetter aliases. fromJSON reads an org.json object field by
 * field, parsing numbers and the comma-separated category list by hand. A Parcel round trip runs
 * writeToParcel, then the Parcel constructor, through CREATOR, and both sides must keep the same
 * field order. Equality and hashing use only entityId and sku, and the class also serves as a
 * banner slide whose image is the banner URL.
 */
package net.norlario.colmapp.model.entities

import android.os.Parcel
import android.os.Parcelable
import android.util.Log

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSetter
import com.fasterxml.jackson.databind.annotation.JsonSerialize

import java.math.BigDecimal
import java.math.RoundingMode

import net.norlario.colmapp.clean.data.models.banner.BannerSlideable
import net.norlario.colmapp.utils.NumericBooleanSerializer
import net.norlario.colmapp.utils.services.RestServiceHelper

import org.json.JSONObject

/**
 * Unknown keys in the incoming JSON are skipped instead of failing the whole bind.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
open class Product : BannerSlideable, Parcelable {
    @JsonProperty("entity_id")
    var entityId: String? = null
    var sku: String? = null
    open var name: String? = null
    open var description: String? = null
    /**
     * The setter strips every newline, so "Fresh\nmilk" is stored as "Fresh milk" without the
     * break, that is "Freshmilk"; null stays null. Jackson, fromJSON and the Parcel constructor
     * all go through this setter.
     */
    @JsonProperty("short_description")
    var shortDescription: String? = ""
        set(value) {
            field = value?.replace("\n", "")
        }

    @JsonProperty("max_per_day")
    var maxPerDay: String? = null
    @JsonProperty("max_default_day")
    var maxDefaultDay: String? = null
    /**
     * These stay 0.0 when fromJSON cannot parse min_price or max_price, because the parse error is
     * caught.
     */
    var min_price = 0.0
    var max_price = 0.0
    var isPriceChanged: Boolean = false
    var status: Int = 0
    var isAddedToCart: Boolean = false
    var isFromCoupon: Boolean = false
    var isBenefit: Boolean = false
    var points: Int = 0
    var typeCategory: String? = null
    var pointsToBuy: Int = 0
    var qty: Int = 0
    var imagex400: String? = null
    open var image: String? = null
    var isImageLoaded: Boolean = false
    var relatedProduct: String? = ""
    /**
     * This is not read from JSON; it is set in code, starts as REGULAR and is parceled by its
     * ordinal.
     */
    @JsonIgnore
    var productType: ProductType? = ProductType.REGULAR
    var temperature: String? = "Fria"
    var banner: String? = null
    /**
     * Nullable so that a missing or unparsable price stays null instead of becoming 0.0.
     */
    var price: Double? = null

    /**
     * The keys product_id, id and entity_id all write entityId, so if a payload carries more than
     * one, the one processed last wins.
     */
    @JsonSetter("product_id")
    fun setProductId(id: String) {
        this.entityId = id
    }

    @JsonSetter("id")
    private fun setId(id: String) {
        this.entityId = id
    }

    @JsonSetter("sku_product")
    private fun setProductSku(sku: String) {
        this.sku = sku
    }

    /**
     * The quantity must be integer text; toInt throws on values such as "2.0".
     */
    @JsonSetter("qty_ordered")
    private fun setQuantityOrdered(quantity: String) {
        this.qty = quantity.toInt()
    }

    @JsonSetter("product_price")
    private fun setProductPrice(price: Double) {
        this.price = price
    }

    /**
     * Parses the text as a Double into price; non-numeric text throws NumberFormatException.
     */
    private fun setColmadoId(productPrice: String) {
        price = productPrice.toDouble()
    }
    /**
     * Only the slide image comes from product data (banner, or an empty string when it is null);
     * the other slide members are constants, so a product slide opens no web view and has no deep
     * links.
     */
    override val bannerUrlImage: String
        get() = banner ?: ""
    override val bannerName: String
        get() = ""
    override val bannerIdentifier: String
        get() = ""
    override val isWebView: Boolean
        get() = false
    override val urlWebView: String
        get() = ""
    override val productDeepLink: String?
        get() = null
    override val categoryDeepLink: String?
        get() = null

    /**
     * Kept as strings with a "0" default; fromJSON overwrites them with whatever point_used and
     * point_earned return.
     */
    @JsonProperty("points_used")
    var pointsUsed: String? = "0"

    @JsonProperty("points_earned")
    var pointsEarned: String? = "0"

    /**
     * Defaults to 1; fromJSON replaces it only when product_limit is numeric text.
     */
    @JsonProperty("product_limit")
    var productLimit: Int = 1

    @JsonProperty("category")
    var categories: List<Int>? = null

    @JsonProperty("related_products")
    var relatedProducts: List<String>? = null

    @JsonProperty("is_promocion")
    @JsonSerialize(using = NumericBooleanSerializer::class)
    var isPromotion: Boolean = false

    @JsonProperty("link")
    var link: String? = null

    @JsonProperty("suggested_products")
    var suggestedProducts: List<String>? = null

    @JsonProperty("supported_payment_method")
    var supportedPaymentMethod: String? = null

    @JsonProperty("prod_marca")
    var brand: String? = null

    @JsonProperty("is_for_adult")
    @JsonSerialize(using = NumericBooleanSerializer::class)
    var isForAdults: Boolean = false

    @JsonProperty("has_temperature")
    var canTemperatureBeSelected: String? = null

    /**
     * Excluded from JSON; it travels only through the copy constructor and the Parcel.
     */
    @JsonIgnore
    var discountedAmount: Double? = null

    var quantityTemperature: Int = 0

    /**
     * The Parcel stores the ordinal, so reordering or inserting constants changes what previously
     * written parcels decode to.
     */
    enum class ProductType {
        REGULAR,
        PROMOTION,
        COUPON
    }

    constructor()

    /**
     * Copies only the fields assigned below. Lists are assigned by reference, so the copy and the
     * source share the same category, related and suggested lists.
     */
    constructor(product: Product) : this() {
        entityId = product.entityId
        sku = product.sku
        name = product.name
        description = product.description
        price = product.price
        min_price = product.min_price
        max_price = product.max_price
        isPriceChanged = product.isPriceChanged
        status = product.status
        imagex400 = product.imagex400
        categories = product.categories
        productType = product.productType
        qty = product.qty
        relatedProducts = product.relatedProducts
        isPromotion = product.isPromotion
        maxPerDay = product.maxPerDay
        maxDefaultDay = product.maxDefaultDay
        banner = product.banner
        isAddedToCart = product.isAddedToCart
        isFromCoupon = product.isFromCoupon
        isBenefit = product.isBenefit
        points = product.points
        typeCategory = product.typeCategory
        pointsToBuy = product.pointsToBuy
        pointsUsed = product.pointsUsed
        pointsEarned = product.pointsEarned
        relatedProduct = product.relatedProduct
        isPromotion = product.isPromotion
        link = product.link
        banner = product.banner
        productType = product.productType
        suggestedProducts = product.suggestedProducts
        supportedPaymentMethod = product.supportedPaymentMethod
        brand = product.brand
        isForAdults = product.isForAdults
        canTemperatureBeSelected = product.canTemperatureBeSelected
        quantityTemperature = product.quantityTemperature
        temperature = product.temperature
        productLimit = product.productLimit
        discountedAmount = product.discountedAmount
    }

    /**
     * Must read in exactly the order writeToParcel writes; a field added, removed or moved on one
     * side shifts every later read.
     */
    protected constructor(`in`: Parcel) {
        entityId = `in`.readString()
        sku = `in`.readString()
        name = `in`.readString()
        description = `in`.readString()
        shortDescription = `in`.readString()
        maxPerDay = `in`.readString()
        maxDefaultDay = `in`.readString()
        // Read as a serializable because price may be null, matching writeSerializable on the
        // write side.
        price = `in`.readSerializable() as Double?
        min_price = `in`.readDouble()
        max_price = `in`.readDouble()
        isPriceChanged = `in`.readByte().toInt() != 0
        status = `in`.readInt()
        isAddedToCart = `in`.readByte().toInt() != 0
        isFromCoupon = `in`.readByte().toInt() != 0
        isBenefit = `in`.readByte().toInt() != 0
        points = `in`.readInt()
        typeCategory = `in`.readString()
        pointsToBuy = `in`.readInt()
        pointsUsed = `in`.readString()
        pointsEarned = `in`.readString()
        qty = `in`.readInt()
        // The lists are created first because readList appends into an existing list instead of
        // returning one.
        categories = ArrayList<Int>()
        `in`.readList(categories, Int::class.java.classLoader)
        relatedProducts = ArrayList<String>()
        `in`.readList(relatedProducts, Int::class.java.classLoader)
        image = `in`.readString()
        imagex400 = `in`.readString()
        isImageLoaded = `in`.readByte().toInt() != 0
        relatedProduct = `in`.readString()
        isPromotion = `in`.readByte().toInt() != 0
        link = `in`.readString()
        banner = `in`.readString()

        // -1 marks a null product type
        val productType = `in`.readInt()
        // The value maps back by index: 1 becomes PROMOTION, 2 becomes COUPON.
        this.productType = if (productType == -1) null else ProductType.values()[productType]
        suggestedProducts = ArrayList()
        `in`.readList(suggestedProducts, String::class.java.classLoader)
        supportedPaymentMethod = `in`.readString()
        brand = `in`.readString()
        isForAdults = `in`.readByte().toInt() != 0
        canTemperatureBeSelected = `in`.readString()
        productLimit = `in`.readInt()
        discountedAmount = `in`.readSerializable() as Double?
        temperature = `in`.readString()
        quantityTemperature = `in`.readInt()
    }

    /**
     * Overwrites fields from a JSON object using the service helper. Failures parsing price,
     * min_price, max_price and status are logged and leave the previous value. Non-integer points,
     * points_to_buy or qty text throws out of this method partway through, leaving earlier fields
     * already set.
     */
    fun fromJSON(data: JSONObject) {
        entityId = RestServiceHelper.getJsonString(data, "entity_id")
        sku = RestServiceHelper.getJsonString(data, "sku")
        name = RestServiceHelper.getJsonString(data, "name")
        description = RestServiceHelper.getJsonString(data, "description")
        shortDescription = RestServiceHelper.getJsonString(data, "short_description")
        supportedPaymentMethod = RestServiceHelper.getJsonString(data, "supported_payment_method")
        canTemperatureBeSelected = RestServiceHelper.getJsonString(data, "has_temperature")
        val productLimitStr: String = RestServiceHelper.getJsonString(data, "product_limit")
        // Accepts an optional minus sign and decimals, then truncates: "2.9" gives 2 and "-1"
        // gives -1, while "abc" or "" leaves the current limit.
        if (productLimitStr.matches("-?\\d+(\\.\\d+)?".toRegex())) {
            productLimit = productLimitStr.toDouble().toInt()
        }
        try {
            price = RestServiceHelper.getJsonString(data, "price").toDouble()
        } catch (e: Exception) {
            Log.d("Product Debugger", e.message)
        }
        try {
            min_price = RestServiceHelper.getJsonString(data, "min_price").toDouble()
        } catch (e: Exception) {
            Log.d("Product Debugger", e.message)
        }
        try {
            max_price = RestServiceHelper.getJsonString(data, "max_price").toDouble()
        } catch (e: Exception) {
            Log.d("Product Debugger", e.message)
        }
        try {
            status = RestServiceHelper.getJsonString(data, "status").toInt()
        } catch (e: Exception) {
            Log.d("Product Debugger", e.message)
        }
        maxPerDay = RestServiceHelper.getJsonString(data, "max_per_day")
        maxDefaultDay = RestServiceHelper.getJsonString(data, "max_default_day")
        typeCategory = RestServiceHelper.getJsonString(data, "type_category")
        val pointsReward = RestServiceHelper.getJsonString(data, "rewardpoints_earn")
        // Empty text leaves points unchanged, unlike qty below, which resets to 0.
        if (pointsReward != null && pointsReward.isNotEmpty()) {
            points = pointsReward.toInt()
        }
        val pointsToBuy = RestServiceHelper.getJsonString(data, "points_to_buy")
        if (pointsToBuy != null && pointsToBuy.isNotEmpty()) {
            this.pointsToBuy = pointsToBuy.toInt()
        }
        pointsUsed = RestServiceHelper.getJsonString(data, "point_used")
        pointsEarned = RestServiceHelper.getJsonString(data, "point_earned")
        val qty = RestServiceHelper.getJsonString(data, "qty")
        // A missing or empty qty resets the quantity to 0 instead of keeping the old value.
        if (qty != null && qty.isNotEmpty()) {
            this.qty = qty.toInt()
        } else {
            this.qty = 0
        }
        val categoryStr: String = RestServiceHelper.getJsonString(data, "category")
        // For example, "12, 15,,x," splits into "12", " 15", "", "x"; the trailing empty piece is
        // dropped. The empty piece is skipped, " 15" is trimmed to 15, and "x" fails and is only
        // printed, so categories becomes [12, 15]. An empty string yields an empty list.
        val categoryList = categoryStr.split(",".toRegex()).dropLastWhile { it.isEmpty() }
        val categoryIds = ArrayList<Int>()
        for (s in categoryList) {
            if (!s.isEmpty()) {
                try {
                    categoryIds.add(s.trim { it <= ' ' }.toInt())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        categories = categoryIds
        image = RestServiceHelper.getJsonString(data, "image")
        imagex400 = RestServiceHelper.getJsonString(data, "imagex400")
    }

    /**
     * Only entityId and sku decide equality, so two instances with different prices or quantities
     * are equal when those two match. The javaClass check makes a subclass instance unequal to a
     * plain Product with the same keys.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o)
            return true
        if (o == null || javaClass != o.javaClass)
            return false

        val product = o as Product

        if (entityId != product.entityId)
            return false
        return if (sku != null) sku == product.sku else product.sku == null

    }

    /**
     * Hashes the same two fields as equals, with null counting as 0, so equal products land in the
     * same hash bucket.
     */
    override fun hashCode(): Int {
        var result = entityId?.hashCode() ?: 0
        result = 31 * result + (sku?.hashCode() ?: 0)
        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(entityId)
        dest.writeString(sku)
        dest.writeString(name)
        dest.writeString(description)
        dest.writeString(shortDescription)
        dest.writeString(maxPerDay)
        dest.writeString(maxDefaultDay)
        dest.writeSerializable(price)
        dest.writeDouble(min_price)
        dest.writeDouble(max_price)
        dest.writeByte((if (isPriceChanged) 1 else 0).toByte())
        dest.writeInt(status)
        dest.writeByte((if (isAddedToCart) 1 else 0).toByte())
        dest.writeByte((if (isFromCoupon) 1 else 0).toByte())
        dest.writeByte((if (isBenefit) 1 else 0).toByte())
        dest.writeInt(points)
        dest.writeString(typeCategory)
        dest.writeInt(pointsToBuy)
        dest.writeString(pointsUsed)
        dest.writeString(pointsEarned)
        dest.writeInt(qty)
        dest.writeList(categories)
        dest.writeList(relatedProducts)
        dest.writeString(image)
        dest.writeString(imagex400)
        dest.writeByte((if (isImageLoaded) 1 else 0).toByte())
        dest.writeString(relatedProduct)
        dest.writeByte((if (isPromotion) 1 else 0).toByte())
        dest.writeString(link)
        dest.writeString(banner)
        // Writes -1 for a null type, which the Parcel constructor turns back into null.
        dest.writeInt(if (productType == null) -1 else productType!!.ordinal)
        dest.writeList(suggestedProducts)
        dest.writeString(supportedPaymentMethod)
        dest.writeString(brand)
        dest.writeByte((if (isForAdults) 1 else 0).toByte())
        dest.writeString(canTemperatureBeSelected)
        dest.writeInt(productLimit)
        dest.writeSerializable(discountedAmount)
        dest.writeString(temperature)
        dest.writeInt(quantityTemperature)
    }

    /**
     * Lists most fields but not all; temperature, productLimit and discountedAmount, for example,
     * are left out.
     */
    override fun toString(): String {
        return "Product(entityId=$entityId, sku=$sku, name=$name, " +
                "description=$description, shortDescription=$shortDescription, " +
                "maxPerDay=$maxPerDay, maxDefaultDay=$maxDefaultDay, price=$price, " +
                "min_price=$min_price, max_price=$max_price, isPriceChanged=$isPriceChanged, " +
                "status=$status, isAddedToCart=$isAddedToCart, isFromCoupon=$isFromCoupon, " +
                "isBenefit=$isBenefit, points=$points, typeCategory=$typeCategory, " +
                "pointsToBuy=$pointsToBuy, pointsUsed='$pointsUsed', pointsEarned='$pointsEarned', " +
                "qty=$qty, categories=$categories, relatedProducts=$relatedProducts, " +
                "image=$image, imagex400=$imagex400, isImageLoaded=$isImageLoaded, " +
                "relatedProduct='$relatedProduct', isPromotion=$isPromotion,  " +
                "link=$link, banner=$banner, productType=$productType, " +
                "suggestedProducts=$suggestedProducts, " +
                "supportedPaymentMethod=$supportedPaymentMethod, brand=$brand, " +
                "canTemperatureBeSelected=$canTemperatureBeSelected)"
    }

    /**
     * No file descriptors are written to the Parcel, so no content flags are reported.
     */
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Product> =
            object : Parcelable.Creator<Product> {
                override fun createFromParcel(source: Parcel): Product? {
                    return Product(source)
                }

                override fun newArray(size: Int): Array<Product?> {
                    return arrayOfNulls(size)
                }
        }

        /**
         * Negative places throws IllegalArgumentException. BigDecimal(value) keeps the exact
         * binary value of the double, so round(2.675, 2) gives 2.67, because 2.675 is stored as
         * slightly less than 2.675 before HALF_UP is applied.
         */
        fun round(value: Double, places: Int): Double {
            if (places < 0) throw IllegalArgumentException()
            var bd = BigDecimal(value)
            bd = bd.setScale(places, RoundingMode.HALF_UP)
            return bd.toDouble()
        }
    }
}
