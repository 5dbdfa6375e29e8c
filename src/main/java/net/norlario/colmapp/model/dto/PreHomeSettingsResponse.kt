/*
 * Without JsonProperty names, Jackson reads the keys categories, enable and loaded as spelled
 * here. Unknown keys are ignored.
 */
package net.norlario.colmapp.model.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import net.norlario.colmapp.model.entities.HomeMenu

@JsonIgnoreProperties(ignoreUnknown = true)
class PreHomeSettingsResponse {
    var categories: List<HomeMenu>? = null
    var enable: String? = null
    var loaded: Boolean? = null
}
