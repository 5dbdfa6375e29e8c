/*
 * Reads the JSON "active" flag into isActivated, which stays null when the flag is absent.
 */
package net.norlario.colmapp.model.dto

import com.fasterxml.jackson.annotation.JsonProperty

class ActivateCreditCardResponse {

    @JsonProperty("active")
    var isActivated: Boolean? = null
}
