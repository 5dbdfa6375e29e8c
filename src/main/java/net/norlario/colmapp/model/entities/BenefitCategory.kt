package net.norlario.colmapp.model.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import net.norlario.colmapp.clean.data.models.banner.BannerSlideable

/**
 * Unknown JSON fields are skipped, so extra server fields don't break parsing.
 */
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

    @JsonProperty("identifier")
    var identifier: String? = ""

    @JsonProperty("sub_categories")
    var subcategories: MutableList<BenefitCategory>? = null
    @JsonProperty("is_webview")
    private var isWebViewFlag: Boolean? = false
    /**
     * Returns the raw nullable flag, unlike isWebView(), which maps null to false.
     */
    fun is_WebView(): Boolean? {
        return isWebViewFlag
    }

    fun setWebView(webView: Boolean?) {
        isWebViewFlag = webView
    }

    @JsonProperty("url_webview")
    private var urlWebView: String? = null
    fun getUrl_WebView(): String? {
        return urlWebView
    }

    fun setUrlWebView(urlWebView: String?) {
        this.urlWebView = urlWebView
    }

    /**
     * A missing "is_webview" value counts as not a web view.
     */
    override fun isWebView(): Boolean {
        return  isWebViewFlag  ?: false
    }

    override fun getUrlWebView(): String? {
        return urlWebView
    }

    override fun getBannerName(): String? {
        return name
    }

    override fun getBannerIdentifier(): String? {
        return identifier
    }

    /**
     * Banners show the grid image, not "image".
     */
    override fun getBannerUrlImage(): String? {
        return imageGrid
    }

    /**
     * Categories carry no deep links, so both deep-link getters return null.
     */
    override fun getCategoryDeepLink(): String? {
        return null
    }

    override fun getProductDeepLink(): String? {
        return null
    }
}
