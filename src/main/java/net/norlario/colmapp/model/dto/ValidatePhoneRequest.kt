/*
 * Carries a phone number and a device id for validation, and sends imei under the JSON key
 * device_id.
 */
package net.norlario.colmapp.model.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class ValidatePhoneRequest {

    @JsonProperty("device_id")
    var imei: String? = null

    @JsonProperty("phone")
    var phone: String? = null

    /**
     * Gives text such as ValidatePhoneRequest{phone='x', imei='y'}, and a null field shows as
     * 'null' inside the quotes.
     */
    override fun toString(): String {
        return "ValidatePhoneRequest{" +
                "phone='" + phone + '\''.toString() +
                ", imei='" + imei + '\''.toString() +
                '}'.toString()
    }
}
