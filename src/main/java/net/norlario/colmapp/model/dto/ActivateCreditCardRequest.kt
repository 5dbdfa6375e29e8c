package net.norlario.colmapp.model.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Sent as a bare body to customer/credit-card/activate: {"cardId": "<id>", "activationCode": "..."}.
 * The card id travels as text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ActivateCreditCardRequest {
    var cardId: String? = null
    var activationCode: String? = null
}
