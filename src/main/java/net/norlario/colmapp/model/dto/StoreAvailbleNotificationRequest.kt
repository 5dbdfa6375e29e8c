package net.norlario.colmapp.model.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Sent as a bare body. The keys keep the Spanish spelling: "latitud" and "longitud".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class StoreAvailbleNotificationRequest {
    var email: String? = null
    var latitud: String? = null
    var longitud: String? = null
}
