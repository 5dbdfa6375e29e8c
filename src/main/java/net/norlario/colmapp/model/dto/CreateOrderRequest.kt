/*
 * Forms the body of an order-creation request, with each field mapped to the server's JSON key.
 * Because of NON_NULL, any field left null is dropped from the JSON, so callers set only what
 * applies.
 */
package net.norlario.colmapp.model.dto

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.utils.Utility

@JsonInclude(JsonInclude.Include.NON_NULL)
class CreateOrderRequest {

    @JsonProperty("version_buy")
    var versionBuy: String? = null

    @JsonProperty("longitude_buy")
    var longitude: String? = null

    @JsonProperty("latitude_buy")
    var latitude: String? = null

    @JsonProperty("colmado_id")
    var storeId: Int? = null

    @JsonProperty("platform_id")
    var platformId: Int? = null

    @JsonProperty("address_id")
    var addressId: Int? = null

    @JsonProperty("change_for")
    var changeFor: Int? = null

    /**
     * Entity-package card sent under "tarjeta". It is distinct from tokenCreditCard below, which
     * uses this package's CreditCard type.
     */
    @JsonProperty("tarjeta")
    var creditCard: net.norlario.colmapp.model.entities.CreditCard? = null

    @JsonProperty("discount_amount")
    var discount: Double? = null

    /**
     * Has no JsonProperty, so it goes out under its own name, as do products, points, observation,
     * coupon and imei.
     */
    var tokenCreditCard: CreditCard? = null

    @JsonProperty("shipping_amount")
    var shippingAmount: Double? = null

    @JsonProperty("event_identifier")
    var eventIdentifier: String? = null

    @JsonIgnore
    var eventSession: EventSession? = null

    /**
     * Ignored by Jackson, never null and cash by default. Like eventSession, it stays on the
     * client.
     */
    @JsonIgnore
    var paymentMethod = Utility.PaymentMethod.CASH

    var products: List<ProductRequest>? = null

    var points: Int? = null

    @JsonProperty("is_baseball")
    var isBaseball: Boolean? = null

    @JsonProperty("baseball_fila")
    var baseballRow: String? = null

    @JsonProperty("baseball_seccion")
    var baseballSection: String? = null

    @JsonProperty("baseball_asiento")
    var baseballSeat: String? = null

    var observation: String? = null

    @JsonProperty("is_checkin")
    var checkin: Boolean? = null

    /**
     * Sent as "template", while coupon below keeps its own key.
     */
    @JsonProperty("template")
    var couponName: String? = null

    var coupon: String? = null

    var imei: String? = null
}
