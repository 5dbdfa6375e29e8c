/*
 * Maps one row object from JSON, whose keys are Spanish, onto nullable fields; Jackson leaves null
 * fields out when writing it back.
 */
package net.norlario.colmapp.clean.data.models.baseball.dto

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

@JsonInclude(JsonInclude.Include.NON_NULL)
class BaseballRow {

    @JsonProperty("name")
    var name: String? = null
    @JsonProperty("cant_asientos")
    var seatQuantity: String? = null
    @JsonProperty("asientos")
    var seats: List<Int>? = null
    @JsonProperty("seccion_id")
    var sectionId: String? = null

}
