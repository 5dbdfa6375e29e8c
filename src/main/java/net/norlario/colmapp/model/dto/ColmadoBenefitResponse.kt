package net.norlario.colmapp.model.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import net.norlario.colmapp.model.entities.Colmado

/**
 * Read without the BaseResponse envelope: "message" and "colmados" are top-level keys.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ColmadoBenefitResponse {
    var message: String? = null
    var colmados: List<Colmado>? = null
}
