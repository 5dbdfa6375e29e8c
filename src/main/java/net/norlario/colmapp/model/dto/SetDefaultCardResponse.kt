/*
 * Maps the set_default key to a read-only nullable flag.
 */
package net.norlario.colmapp.model.dto

import com.fasterxml.jackson.annotation.JsonProperty

class SetDefaultCardResponse {

    @JsonProperty("set_default")
    val isSetAsDefault: Boolean? = null

}
