package net.norlario.colmapp.model.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Sent as a bare body to customer/credit-card/activate. The card id travels as text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ActivateCreditCardRequest {

    @JsonProperty("card_id")
    var cardId: String? = null

    @JsonProperty("activation_code")
    var activationCode: String? = null
}
