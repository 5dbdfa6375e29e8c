package net.norlario.colmapp.model.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Sent wrapped in BaseRequest to customer/change-password. newPasswordValidator is the repeated
 * new password.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ChangePasswordRequest {
    var newPassword: String? = null
    var currentPassword: String? = null
    var newPasswordValidator: String? = null
}
