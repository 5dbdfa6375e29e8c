package net.norlario.colmapp.model.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * "reset" is true once the server has changed the password. It stays null when absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ChangePasswordResponse {
    var reset: Boolean? = null
}
