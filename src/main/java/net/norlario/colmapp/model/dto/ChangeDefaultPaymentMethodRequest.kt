/*
 * Carries the id of the payment method to make the default, sent under payment_method_id.
 */
package net.norlario.colmapp.model.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class ChangeDefaultPaymentMethodRequest {
    @JsonProperty("payment_method_id")
    var paymentMethodId: Int? = null
}
