package net.norlario.colmapp.model.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The SMS code goes as a number, so leading zeros are lost.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ValidatePhoneCodeRequest {

    @JsonProperty("code")
    var code: Int? = null

    @JsonProperty("phone")
    var phone: String? = null

    @JsonProperty("device_id")
    var deviceId: String? = null
}
