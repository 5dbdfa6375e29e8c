/*
 * Reads the phone-code check reply into two nullable flags and drops any other keys.
 */
package net.norlario.colmapp.model.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class ValidatePhoneCodeResponse {

    /**
     * Stays false when "verified" is missing.
     */
    var verified: Boolean? = false

    /**
     * This also defaults to false when "has_account" is missing.
     */
    @JsonProperty("has_account")
    var hasAccount: Boolean? = false
}
