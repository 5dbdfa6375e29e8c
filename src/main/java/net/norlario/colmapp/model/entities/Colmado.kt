/*
 * Represents a store read from server JSON, either through Jackson annotations and private setters
 * or through the deprecated fromJSON path, and passes it between Android components as a
 * Parcelable. Several JSON keys feed the same field: storelocator_id and colmado_id both set id,
 * longitude and longtitude both set longtitude, and store_order_total is parsed into cost. Payment
 * support is worked out from the pay_method strings, and equals and hashCode rest on id alone. The
 * parcel constructor and writeToParcel must keep the same field order.
 */
package net.norlario.colmapp.model.entities

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSetter
import com.fasterxml.jackson.databind.annotation.JsonSerialize
import com.google.firebase.crashlytics.FirebaseCrashlytics
import net.norlario.colmapp.utils.NumericBooleanSerializer
import net.norlario.colmapp.utils.services.RestServiceHelper
import org.json.JSONObject
import java.util.Locale

/**
 * Unknown keys are skipped on reading, and null fields are left out on writing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
class Colmado : Parcelable {

    /**
     * Only fromJSON fills this, and only when the payload has a comments array. It is not written
     * to the parcel, so an unparcelled copy has it null.
     */
    var comments: List<Comment>? = null

    @JsonSerialize(using = NumericBooleanSerializer::class)
    var isAvailability_status: Boolean? = false

    /**
     * Jackson fills this key through setIsStoreOpen, where only the string "1" means open.
     */
    var is_store_open: Boolean? = true

    @JsonSerialize(using = NumericBooleanSerializer::class)
    @JsonProperty("is_estadio")
    var is_estadio: Boolean? = false

    @JsonSerialize(using = NumericBooleanSerializer::class)
    @JsonProperty("is_checkin")
    var is_checkin: Boolean? = false

    @JsonSerialize(using = NumericBooleanSerializer::class)
    @JsonProperty("isPremium")
    var isPremium: Boolean? = false

    @JsonProperty("is_colmapp")
    var isColmapp: Boolean? = true

    var isSelected: Boolean? = false

    var isProfileAlreadySaw: Boolean? = false

    /**
     * Holds free-form method names, which isTarjetaSupported and isCashSupported search by
     * substring.
     */
    var pay_method: MutableList<String>? = ArrayList()

    var name: String? = null

    var cost: Double? = null

    var rating: Float? = null

    @JsonProperty("latitude")
    var latitude: String? = null

    /**
     * The JSON key keeps this spelling, and setLongitudeNoTypo routes the other spelling here too.
     */
    @JsonProperty("longtitude")
    var longtitude: String? = null

    var city: String? = null

    var address: String? = null

    /**
     * setColmadoId also writes this from colmado_id. equals and hashCode compare this value only.
     */
    @JsonProperty("storelocator_id")
    var id: String? = null

    var cnd_code: String? = null

    var products: List<Product>? = null

    /**
     * Kept as the raw string from the payload.
     */
    var is_fav_colmado: String? = null

    var openTime: String? = null

    var closeTime: String? = null

    var phone: String? = null

    @JsonProperty("has_seating_service")
    var hasSeatingService: Boolean? = null

    @JsonProperty("order_type")
    var orderType: String? = null

    var distance: Double? = null

    var holiday: Boolean? = null

    @set:JsonSetter("order_minimum_amount")
    @JsonProperty("order_minimum_amount")
    var orderMinimumAmount: Double? = null

    @set:JsonSetter("cc_order_minimum_amount")
    @JsonProperty("cc_order_minimum_amount")
    var orderMinimumCreditCardAmount: Double? = null

    @set:JsonSetter("min_delivery_time")
    @JsonProperty("min_delivery_time")
    var minDeliveryTime: Int? = null

    @set:JsonSetter("max_delivery_time")
    @JsonProperty("max_delivery_time")
    var maxDeliveryTime: Int? = null

    @set:JsonSetter("delivery_amount")
    @JsonProperty("delivery_amount")
    var deliveryAmount: Double? = null

    /**
     * Returns true when any entry contains "token" after lower-casing in the default locale. For
     * example, ["Efectivo", "TOKEN_CARD"] gives true, and a null or empty list gives false.
     */
    fun isTarjetaSupported(): Boolean {
        if(pay_method?.isEmpty() == true)
            return false

        pay_method?.forEach {
            if(it.lowercase(Locale.getDefault()).contains("token"))
                return true
        }

        return false
    }

    /**
     * Runs the same search as isTarjetaSupported but for "efectivo". ["Efectivo"] gives true and
     * ["Tarjeta"] gives false.
     */
    fun isCashSupported(): Boolean {
        if(pay_method?.isEmpty() == true)
            return false

        pay_method?.forEach {
            if(it.lowercase(Locale.getDefault()).contains("efectivo"))
                return true
        }

        return false
    }

    @JsonSetter("store_order_total")
    private fun setCostFromAnotherValue(store_order_total: String) {
        this.cost = store_order_total.toDouble()
    }

    @JsonSetter("colmado_id")
    private fun setColmadoId(id: String) {
        this.id = id
    }

    @JsonSetter("longitude")
    private fun setLongitudeNoTypo(longtitude: String ) {
        this.longtitude = longtitude
    }

    /**
     * Only "1" marks the store open. "0", "true" or any other text sets it false.
     */
    @JsonSetter("is_store_open")
    private fun setIsStoreOpen(input: String) {
        is_store_open = "1" == input
    }

    @JsonSetter("is_holiday")
    private fun setIsHoliday(input: String) {
        // Same rule as setIsStoreOpen: only "1" gives true.
        holiday = "1" == input
    }

    override fun toString(): String {
        // Shows only name and id.
        return "Colmado{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                '}'
    }

    @Deprecated("")
    fun fromJSON(data: JSONObject) {
        try {
            id = (RestServiceHelper.getJsonString(data, "storelocator_id"))
            name = (RestServiceHelper.getJsonString(data, "name"))
            address = (RestServiceHelper.getJsonString(data, "address"))
            cnd_code = (RestServiceHelper.getJsonString(data, "cnd_code"))
            city = (RestServiceHelper.getJsonString(data, "city"))
            is_fav_colmado = (RestServiceHelper.getJsonString(data, "is_fav_colmado"))
            openTime = (RestServiceHelper.getJsonString(data, "open_time"))
            closeTime = (RestServiceHelper.getJsonString(data, "close_time"))
            phone = (RestServiceHelper.getJsonString(data, "phone"))
            val isEstadio = RestServiceHelper.getJsonString(data, "is_estadio")

            products = getColmadoProducts(data)

            val availabilityStatus = RestServiceHelper.getJsonString(data, "availability_status")

            val isStoreOpen = RestServiceHelper.getJsonString(data, "is_store_open")
            // Unlike the Jackson setter, any value other than "0" counts as true here, so both "1"
            // and "true" give true.
            isAvailability_status = "0" != availabilityStatus
            is_store_open = "0" != isStoreOpen
            // The server sends is_estadio as "1"/"0" or true/false.
            is_estadio = "1" == isEstadio || "true" == isEstadio

            // A missing pay_method key clears the list to empty, which makes both payment checks
            // return false.
            if (data.has("pay_method")) {
                val arr = data.getJSONArray("pay_method")
                var methods = mutableListOf<String>()
                if (arr != null) {
                    for (i in 0 until arr.length()) {
                        methods.add(arr.getString(i))
                    }
                }
                pay_method = methods
            } else {
                pay_method = ArrayList()
            }

            // Without a comments key, the existing comments are left as they were.
            if (data.has("comments")) {
                val comments = data.getJSONArray("comments")
                var colmadoComments: MutableList<Comment>? = mutableListOf()
                if (comments != null) {
                    for (i in 0 until comments.length()) {
                        var comment = Comment()
                        // Each comment parses itself from its own object.
                        comment.fromJSON(comments.getJSONObject(i))
                        colmadoComments?.add(comment)
                    }
                    this.comments = colmadoComments
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    @JsonIgnore
    fun getColmadoProducts(data: JSONObject): MutableList<Product> {
        val productList: MutableList<Product> = ArrayList()
        try {
            val jArray = data.getJSONArray("products")
            var item: JSONObject
            for (i in 0..<jArray.length()) {
                val product = Product()
                item = jArray.getJSONObject(i)

                product.sku = RestServiceHelper.getJsonString(item, "sku")
                product.entityId = RestServiceHelper.getJsonString(item, "entity_id")
                product.name = RestServiceHelper.getJsonString(item, "name")
                product.price = RestServiceHelper.getJsonString(item, "product_price").toDouble()
                product.qty = RestServiceHelper.getJsonString(item, "qty").toInt()

                productList.add(product)
            }

        }catch (ex:Exception){
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
        return productList
    }

    /**
     * Two stores are equal when their ids match, including when both ids are null. All other
     * fields are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val store1 = other as Colmado
        return id == store1.id
    }

    override fun hashCode(): Int {
        // A null id hashes to 0, which stays consistent with equals treating null ids as equal.
        return id?.hashCode() ?: 0
    }

    /**
     * Resets the flags and pay_method to the same values as the field initializers.
     */
    constructor() {
        isAvailability_status = false
        is_store_open = true
        is_estadio = false
        is_checkin  = false
        isPremium = false
        isColmapp = true
        isSelected = false
        isProfileAlreadySaw = false
        pay_method = ArrayList()
    }

    /**
     * Copies only name; every other field keeps the no-arg defaults.
     */
    constructor(store: Colmado) : this() {
        this.name = store.name
    }

    constructor(parcel: Parcel) : this() {
        // Reads in exactly the order writeToParcel writes. readValue restores the nulls that
        // writeValue stored, and any change in order would shift every later field.
        name = parcel.readString()
        cost = parcel.readValue(Double::class.java.classLoader) as? Double
        rating = parcel.readValue(Float::class.java.classLoader) as? Float
        latitude = parcel.readString()
        longtitude = parcel.readString()
        city = parcel.readString()
        address = parcel.readString()
        id = parcel.readString()
        cnd_code = parcel.readString()
        // Products are rebuilt with Product.CREATOR, matching writeTypedList.
        products = parcel.createTypedArrayList(Product.CREATOR)
        is_fav_colmado = parcel.readString()
        isAvailability_status = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        is_store_open = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        openTime = parcel.readString()
        closeTime = parcel.readString()
        phone = parcel.readString()
        is_estadio = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        is_checkin = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        hasSeatingService = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        isPremium = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        orderType = parcel.readString()
        isSelected = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        isProfileAlreadySaw = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        pay_method = parcel.createStringArrayList()
        distance = parcel.readValue(Double::class.java.classLoader) as? Double
        holiday = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        orderMinimumAmount = parcel.readValue(Double::class.java.classLoader) as? Double
        orderMinimumCreditCardAmount = parcel.readValue(Double::class.java.classLoader) as? Double
        minDeliveryTime = parcel.readValue(Int::class.java.classLoader) as? Int
        maxDeliveryTime = parcel.readValue(Int::class.java.classLoader) as? Int
        deliveryAmount = parcel.readValue(Double::class.java.classLoader) as? Double
        isColmapp = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    /**
     * Writes nullable boxed values with writeValue so null survives the round trip. comments is
     * not written.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeValue(cost)
        parcel.writeValue(rating)
        parcel.writeString(latitude)
        parcel.writeString(longtitude)
        parcel.writeString(city)
        parcel.writeString(address)
        parcel.writeString(id)
        parcel.writeString(cnd_code)
        parcel.writeTypedList(products)
        parcel.writeString(is_fav_colmado)
        parcel.writeValue(isAvailability_status)
        parcel.writeValue(is_store_open)
        parcel.writeString(openTime)
        parcel.writeString(closeTime)
        parcel.writeString(phone)
        parcel.writeValue(is_estadio)
        parcel.writeValue(is_checkin)
        parcel.writeValue(hasSeatingService)
        parcel.writeValue(isPremium)
        parcel.writeString(orderType)
        parcel.writeValue(isSelected)
        parcel.writeValue(isProfileAlreadySaw)
        parcel.writeStringList(pay_method)
        parcel.writeValue(distance)
        parcel.writeValue(holiday)
        parcel.writeValue(orderMinimumAmount)
        parcel.writeValue(orderMinimumCreditCardAmount)
        parcel.writeValue(minDeliveryTime)
        parcel.writeValue(maxDeliveryTime)
        parcel.writeValue(deliveryAmount)
        parcel.writeValue(isColmapp)
    }

    override fun describeContents(): Int {
        // No file descriptors are carried, so this returns 0.
        return 0
    }

    /**
     * Named CREATOR so the framework finds it as the static Parcelable creator.
     */
    companion object CREATOR : Parcelable.Creator<Colmado> {
        override fun createFromParcel(parcel: Parcel): Colmado {
            return Colmado(parcel)
        }

        override fun newArray(size: Int): Array<Colmado?> {
            // The slots stay null until the framework fills them.
            return arrayOfNulls(size)
        }
    }
}
