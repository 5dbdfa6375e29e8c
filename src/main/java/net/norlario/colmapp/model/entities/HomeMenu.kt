/*
 * Describes one home menu entry that Jackson builds from snake_case JSON, ignoring unknown keys,
 * and that Android can pass along as a Parcelable. The Parcel constructor and writeToParcel must
 * walk the fields in one shared order, with booleans as single bytes and the product list as a
 * string list. The is_webview and is_banner keys also have String setters that turn text into
 * booleans. IdEnum holds a fixed set of string values.
 */
package net.norlario.colmapp.model.entities

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSetter

import net.norlario.colmapp.clean.data.models.prehome.ChannelBehavior

@JsonIgnoreProperties(ignoreUnknown = true)
class HomeMenu : Parcelable {

    /**
     * This is skipped by JSON and never written to the Parcel, so every copy made by the Parcel
     * constructor has it as null, and whoever needs it must set it again.
     */
    @JsonIgnore
    var channelBehavior: ChannelBehavior? = null

    @JsonProperty("color")
    var color: String? = null

    @JsonProperty("description")
    var description: String? = null

    @JsonProperty("font_color")
    var fontColor: String? = null

    @JsonProperty("id_unique")
    var id: String? = null

    @JsonProperty("identifier")
    var identifier: String? = null

    @JsonProperty("event_type")
    var eventType: String? = null

    @JsonProperty("image")
    var image: String? = null

    @JsonProperty("imageGrid")
    var imageGrid: String? = null

    @JsonProperty("event_background")
    var eventBackground: String? = null

    @JsonProperty("event_behavior")
    var eventBehavior: String? = null

    @JsonProperty("is_webview")
    var isWebView: Boolean = false

    @JsonProperty("is_banner")
    var isBanner: Boolean = false

    @JsonProperty("name")
    var name: String? = null

    @JsonProperty("url_webview")
    var urlWebView: String? = null

    @JsonProperty("must_add_products")
    var mustAddProducts: List<String> = emptyList()

    @JsonProperty("is_automatic_selection")
    var isAutomaticStoreSelectionEnabled: Boolean = false

    constructor()

    constructor(parcel: Parcel) : this() {
        color = parcel.readString()
        description = parcel.readString()
        fontColor = parcel.readString()
        id = parcel.readString()
        identifier = parcel.readString()
        eventType = parcel.readString()
        image = parcel.readString()
        imageGrid = parcel.readString()
        eventBackground = parcel.readString()
        eventBehavior = parcel.readString()
        // Any nonzero byte reads as true, and writeToParcel writes only 1 or 0.
        isWebView = parcel.readByte() != 0.toByte()
        isBanner = parcel.readByte() != 0.toByte()
        name = parcel.readString()
        urlWebView = parcel.readString()
        // createStringArrayList can return null, so the fallback keeps the list non-null and
        // empty.
        mustAddProducts = parcel.createStringArrayList() ?: emptyList()
        isAutomaticStoreSelectionEnabled = parcel.readByte() != 0.toByte()
    }

    companion object CREATOR : Parcelable.Creator<HomeMenu> {
        override fun createFromParcel(parcel: Parcel): HomeMenu {
            return HomeMenu(parcel)
        }

        override fun newArray(size: Int): Array<HomeMenu?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Parses with Boolean.valueOf, so only the text true in any letter case gives true: "TRUE"
     * sets true, while "1" or "yes" set false.
     */
    @JsonSetter("is_webview")
    fun setIsWebViewValue(is_webview: String) {
        isWebView = java.lang.Boolean.valueOf(is_webview)
    }

    @JsonSetter("is_banner")
    fun setIsBannerValue(is_banner: String) {
        isBanner = java.lang.Boolean.valueOf(is_banner)
    }

    /**
     * Each value goes in the same position the Parcel constructor reads it from; adding a field on
     * one side only would shift every later read onto the wrong data.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(color)
        parcel.writeString(description)
        parcel.writeString(fontColor)
        parcel.writeString(id)
        parcel.writeString(identifier)
        parcel.writeString(eventType)
        parcel.writeString(image)
        parcel.writeString(imageGrid)
        parcel.writeString(eventBackground)
        parcel.writeString(eventBehavior)
        parcel.writeByte(if (isWebView) 1 else 0)
        parcel.writeByte(if (isBanner) 1 else 0)
        parcel.writeString(name)
        parcel.writeString(urlWebView)
        parcel.writeStringList(mustAddProducts)
        parcel.writeByte(if (isAutomaticStoreSelectionEnabled) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each constant keeps its text in value, which does not always match the constant name
     * (BEER_HOLIDAY_BANNER holds soberano_banner), so compare against value.
     */
    enum class IdEnum(val value: String) {
        MAIN_DELIVERY("main_delivery"),
        MAIN_CHECKIN("main_checking"),
        BEER_HOLIDAY("beerholiday"),
        BEER_HOLIDAY_BANNER("soberano_banner"),
        MAIN_BASEBALL("main_baseball"),
        MAIN_CARNIVAL("main_carnival")
    }
}
