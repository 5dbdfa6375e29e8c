/*
 * Gathers first-load data from one JSON object: addresses, banners, categories, products, stores
 * and a card capture form URL. The key colmados fills stores and the key address fills addresses.
 * Keys not listed are ignored, and any absent key leaves its field null.
 */
package net.norlario.colmapp.model.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import net.norlario.colmapp.clean.data.models.banner.Banner
import net.norlario.colmapp.model.entities.Address
import net.norlario.colmapp.model.entities.Category
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.Product

@JsonIgnoreProperties(ignoreUnknown = true)
class InitLoadResponse {

    @JsonProperty("address")
    var addresses: List<Address>? = null

    @JsonProperty("banners")
    var banners: List<Banner>? = null

    @JsonProperty("categories")
    var categories: List<Category>? = null

    @JsonProperty("credit_card_capture_form_url")
    var creditCardWebViewUrl: String? = null

    @JsonProperty("products")
    var products: List<Product>? = null

    @JsonProperty("colmados")
    var stores: List<Colmado>? = null

    /**
     * Prints only the addresses, categories, products and stores lists. Banners and the form URL
     * are left out of the text.
     */
    override fun toString(): String {
        return "InitLoadResponse{" +
                "addresses=" + addresses +
                ", categories=" + categories +
                ", products=" + products +
                ", stores=" + stores +
                "}"
    }
}
