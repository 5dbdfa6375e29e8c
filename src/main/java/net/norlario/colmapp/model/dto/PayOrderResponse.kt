/*
 * Maps the success flag of the reply, which stays false when the key is absent.
 */
package net.norlario.colmapp.model.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class PayOrderResponse {

    @JsonProperty("success")
    var success: Boolean? = false

}
