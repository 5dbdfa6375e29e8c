/*
 * Models one promotional banner that Jackson reads from JSON and that Android components pass to
 * each other as a Parcelable. The raw fields follow the JSON keys. The BannerSlideable overrides
 * turn nullable values into the non-null or differently cased forms that interface asks for.
 * Writing to and reading from a Parcel go field by field in one fixed order.
 */
package net.norlario.colmapp.clean.data.models.banner

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonSerialize
import net.norlario.colmapp.utils.NumericBooleanSerializer

@JsonIgnoreProperties(ignoreUnknown = true)
class Banner() : BannerSlideable, Parcelable {

    @JsonProperty("banner7_id")
    var banner7Id: String? = null

    @JsonProperty("title")
    var title: String? = null

    @JsonProperty("image")
    var image: String? = null

    @JsonProperty("product_sku")
    var productSku: String? = null

    @JsonProperty("product_name")
    var productName: String? = null

    @JsonProperty("product_deeplink")
    var productDeeplink: String? = null

    @JsonProperty("category_id")
    var categoryId: String? = null

    @JsonProperty("category_deeplink")
    var categoryDeeplink: String? = null

    @JsonProperty("is_webview")
    @JsonSerialize(using = NumericBooleanSerializer::class)
    var isWebview: Boolean? = null

    @JsonProperty("is_event")
    @JsonSerialize(using = NumericBooleanSerializer::class)
    var isEvent: Boolean? = null

    @JsonProperty("url_webview")
    var urlWebview: String? = null

    @JsonProperty("user_required")
    @JsonSerialize(using = NumericBooleanSerializer::class)
    var userRequired: String? = null

    /**
     * Reads the twelve values in exactly the order writeToParcel wrote them. Adding, removing or
     * reordering a field in one place but not the other shifts every later value. Nulls come back
     * intact because writeValue stores a type tag with each value.
     */
    protected constructor(parcel: Parcel) : this() {
        banner7Id = parcel.readValue(String::class.java.classLoader) as String?
        title = parcel.readValue(String::class.java.classLoader) as String?
        image = parcel.readValue(String::class.java.classLoader) as String?
        productSku = parcel.readValue(String::class.java.classLoader) as String?
        productName = parcel.readValue(String::class.java.classLoader) as String?
        productDeeplink = parcel.readValue(String::class.java.classLoader) as String?
        categoryId = parcel.readValue(String::class.java.classLoader) as String?
        categoryDeeplink = parcel.readValue(String::class.java.classLoader) as String?
        isWebview = parcel.readValue(Boolean::class.java.classLoader) as Boolean?
        isEvent = parcel.readValue(Boolean::class.java.classLoader) as Boolean?
        urlWebview = parcel.readValue(String::class.java.classLoader) as String?
        userRequired = parcel.readValue(String::class.java.classLoader) as String?
    }

    // --- BannerSlideable ---

    override val isWebView: Boolean
        get() = isWebview == true

    override val categoryDeepLink: String?
        get() = categoryDeeplink

    override val productDeepLink: String?
        get() = productDeeplink

    /**
     * Missing JSON values fall back to an empty string here and in the two getters below, so
     * callers never see null. In the same way, isWebView is false unless isWebview is exactly
     * true.
     */
    override val urlWebView: String
        get() = urlWebview ?: ""

    override val bannerName: String
        get() = title ?: ""

    override val bannerUrlImage: String
        get() = image ?: ""

    /**
     * Writes the fields in the same order the Parcel constructor reads them back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(banner7Id)
        dest.writeValue(title)
        dest.writeValue(image)
        dest.writeValue(productSku)
        dest.writeValue(productName)
        dest.writeValue(productDeeplink)
        dest.writeValue(categoryId)
        dest.writeValue(categoryDeeplink)
        dest.writeValue(isWebview)
        dest.writeValue(isEvent)
        dest.writeValue(urlWebview)
        dest.writeValue(userRequired)
    }

    /**
     * Zero, because no file descriptors are written.
     */
    override fun describeContents(): Int = 0

    /**
     * Android finds the creator through the static CREATOR field that this named companion
     * provides.
     */
    companion object CREATOR : Parcelable.Creator<Banner> {
        override fun createFromParcel(parcel: Parcel): Banner {
            return Banner(parcel)
        }

        override fun newArray(size: Int): Array<Banner?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Always an empty string for this type.
     */
    override val bannerIdentifier: String
        get() = ""
}
