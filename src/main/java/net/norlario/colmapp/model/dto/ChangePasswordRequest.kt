package net.norlario.colmapp.model.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Sent wrapped in BaseRequest to customer/change-password. newPasswordValidator is the repeated
 * new password.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ChangePasswordRequest {

    @JsonProperty("new_password")
    var newPassword: String? = null

    @JsonProperty("current_password")
    var currentPassword: String? = null

    @JsonProperty("new_password_validator")
    var newPasswordValidator: String? = null
}
