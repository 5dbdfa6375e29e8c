/*
 * Maps a section's seating JSON, with its rows nested as BaseballRow objects; unknown keys are
 * ignored on reading and null fields are omitted on writing.
 */
package net.norlario.colmapp.clean.data.models.baseball.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
class BaseballSeats {

    @JsonProperty("entity_id")
    var entityId: String? = null
    @JsonProperty("event")
    var event: String? = null
    @JsonProperty("name")
    var name: String? = null
    /**
     * Each element here is parsed with BaseballRow's own key mapping.
     */
    @JsonProperty("filas")
    var rows: List<BaseballRow>? = null
    @JsonProperty("seccion_id")
    var sectionId: String? = null
    @JsonProperty("estadio_id")
    var stadiumId: String? = null

}
