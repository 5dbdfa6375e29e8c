/*
 * Top-level JSON reply carrying the "addresses" array. The list stays null when the key is
 * missing, and any other keys are ignored.
 */
package net.norlario.colmapp.clean.data.models.address

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class ListAddressResponse {
    @JsonProperty("addresses")
    val addresses: List<AddressResponse>? = null
    constructor()
}
