/*
 * Reads the last_update number from JSON, ignoring other keys; it stays 0 when absent.
 */
package net.norlario.colmapp.clean.data.models.general

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class LastRedisUpdateResponse(
        @JsonProperty("last_update") var lastUpdate: Long = 0)
