/*
 * Maps the reply to a phone validation: whether a code was sent, the code's expiry text, the
 * echoed phone and device id, and whether the number is verified or has an account. Unknown keys
 * are ignored.
 */
package net.norlario.colmapp.model.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class ValidatePhoneResponse {

    @JsonProperty("code_sent")
    var codeSent: Boolean? = null

    @JsonProperty("device_id")
    var deviceId: String? = null

    @JsonProperty("phone")
    var phone: String? = null

    /**
     * Without JsonProperty this maps to the key verified. It, hasAccount and codeExpiration keep
     * their defaults when the key is absent.
     */
    var verified: Boolean? = false

    @JsonProperty("has_account")
    var hasAccount: Boolean? = false

    @JsonProperty("code_expires")
    var codeExpiration: String? = ""

    /**
     * Lists every field and quotes the three string fields.
     */
    override fun toString(): String {
        return "ValidatePhoneResponse{" +
                "verified=" + verified +
                ", phone='" + phone + '\''.toString() +
                ", deviceId='" + deviceId + '\''.toString() +
                ", codeSent=" + codeSent +
                ", hasAccount=" + hasAccount +
                ", codeExpiration='" + codeExpiration + '\''.toString() +
                '}'.toString()
    }
}
