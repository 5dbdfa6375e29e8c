/*
 * Maps the removed key to a read-only nullable flag.
 */
package net.norlario.colmapp.model.dto

import com.fasterxml.jackson.annotation.JsonProperty

class RemoveCreditCardResponse {

    @JsonProperty("removed")
    val isRemoved: Boolean? = null

}
