/*
 * Holds one benefit category read from JSON by Jackson, with unknown keys ignored and child
 * categories nested under sub_categories. It also acts as a BannerSlideable by turning its
 * nullable fields into non-null banner values. The web-view flag and URL sit in private annotated
 * fields, so callers read them either in nullable form through the accessor methods or already
 * defaulted through the overrides.
 */
package net.norlario.colmapp.model.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import net.norlario.colmapp.clean.data.models.banner.BannerSlideable

@JsonIgnoreProperties(ignoreUnknown = true)
class BenefitCategory : BannerSlideable {
    @JsonProperty("id")
    var id: String? = null

    @JsonProperty("name")
    var name: String? = null

    @JsonProperty("description")
    var description: String? = null

    @JsonProperty("color")
    var color: String? = null

    @JsonProperty("image")
    var image: String? = null

    @JsonProperty("imageGrid")
    var imageGrid: String? = null

    /**
     * Starts as an empty string, not null, but bannerIdentifier still maps a null value to "".
     */
    @JsonProperty("identifier")
    var identifier: String? = ""

    @JsonProperty("sub_categories")
    var subcategories: MutableList<BenefitCategory>? = null
    /**
     * Jackson binds is_webview to this private field; is_WebView returns it unchanged, while
     * isWebView turns null into false.
     */
    @JsonProperty("is_webview")
    private var isWebViewFlag: Boolean? = false
    fun is_WebView(): Boolean? {
        return isWebViewFlag
    }

    fun setWebView(webView: Boolean?) {
        isWebViewFlag = webView
    }

    @JsonProperty("url_webview")
    private var urlWebViewValue: String? = null
    fun getUrl_WebView(): String? {
        return urlWebViewValue
    }

    fun setUrlWebView(urlWebView: String?) {
        this.urlWebViewValue = urlWebView
    }

    override val isWebView: Boolean get() {
        return  isWebViewFlag  ?: false
    }

    override val urlWebView: String get() {
        return urlWebViewValue ?: ""
    }

    override val bannerName: String get() {
        return name ?: ""
    }

    override val bannerIdentifier: String get() {
        return identifier ?: ""
    }

    /**
     * The banner image comes from imageGrid, not from image.
     */
    override val bannerUrlImage: String get() {
        return imageGrid ?: ""
    }

    /**
     * Categories never supply deep links, so both overrides return null.
     */
    override val categoryDeepLink: String? get() {
        return null
    }

    override val productDeepLink: String? get() {
        return null
    }
}
