/*
 * Holds one customer address decoded by Jackson from a JSON object. Each property is bound to the
 * key named in its @JsonProperty and stays null when that key is absent. Unknown keys are skipped
 * instead of failing the parse. The no-argument constructor gives Jackson an empty instance to
 * fill field by field. ListAddressResponse wraps a list of these.
 */
package net.norlario.colmapp.clean.data.models.address

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonSerialize
import net.norlario.colmapp.utils.NumericBooleanSerializer

@JsonIgnoreProperties(ignoreUnknown = true)
class AddressResponse {
    /**
     * Jackson matches keys case-sensitively by default, so "Referencia" here and "referencia"
     * further down are two separate keys feeding two separate fields.
     */
    @JsonProperty("Referencia")
    val Referencia: String? = null

    @JsonProperty("address_label")
    val address_label: String? = null

    @JsonProperty("attribute_set_id")
    val attribute_set_id: String? = null

    @JsonProperty("city")
    val city: String? = null

    @JsonProperty("country_id")
    val country_id: String? = null

    @JsonProperty("created_at")
    val created_at: String? = null

    @JsonProperty("customer_id")
    val customer_id: String? = null

    @JsonProperty("edificio")
    var edificio: String? = null

    @JsonProperty("entity_id")
    val entity_id: String? = null

    @JsonProperty("entity_type_id")
    val entity_type_id: String? = null

    @JsonProperty("firstname")
    val firstname: String? = null

    @JsonProperty("gmap_lat")
    val gmap_lat: String? = null

    @JsonProperty("gmap_lng")
    val gmap_lng: String? = null

    /**
     * This property is private and has no accessor, so Jackson can set it from "referencia" but
     * code outside this class cannot read it.
     */
    @JsonProperty("referencia")
    private val help_delivery: String? = null

    @JsonProperty("increment_id")
    val increment_id: String? = null

    /**
     * The numeric serializer applies only when this object is written out. Reading "default"
     * relies on Jackson's own Boolean handling, and "is_default" is kept separately as text.
     */
    @JsonProperty("default")
    @JsonSerialize(using = NumericBooleanSerializer::class)
    val isDefaultAddress: Boolean? = null

    @JsonProperty("is_active")
    val is_active: String? = null

    @JsonProperty("is_default")
    val is_default: String? = null

    @JsonProperty("lastname")
    val lastname: String? = null

    @JsonProperty("latitude")
    val latitude: String? = null

    @JsonProperty("longitude")
    val longitude: String? = null

    @JsonProperty("numero_casa")
    val numero_casa: String? = null

    @JsonProperty("parent_id")
    val parent_id: String? = null

    @JsonProperty("postcode")
    val postcode: String? = null

    @JsonProperty("street")
    val street: String? = null

    @JsonProperty("street0")
    val street0: String? = null

    @JsonProperty("telephone")
    val telephone: String? = null

    @JsonProperty("updated_at")
    val updated_at: String? = null

    @JsonProperty("zoho_id")
    val zoho_id: String? = null

    constructor()
}
