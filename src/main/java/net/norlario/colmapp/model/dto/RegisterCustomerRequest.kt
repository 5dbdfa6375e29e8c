package net.norlario.colmapp.model.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import net.norlario.colmapp.model.entities.Customer

/**
 * Sent wrapped in BaseRequest to register and register/social. Null fields are left out, so an
 * email registration carries no socialNetwork, token or serverAuthCode.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
class RegisterCustomerRequest {
    var email: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var phoneNumber: String? = null
    var password: String? = null

    /**
     * "google" or "facebook" for a social registration.
     */
    var socialNetwork: String? = null

    /**
     * The social provider's token.
     */
    var token: String? = null
    var serverAuthCode: String? = null
    var latitude: String? = null
    var longitude: String? = null

    /**
     * The customer built from the social profile, if any.
     */
    var customer: Customer? = null

    /**
     * Named explicitly: without it Jackson would not write an "is" property holding a Boolean.
     */
    @JsonProperty("isAdult")
    var isAdult: Boolean? = null
    var age: Int? = null
    var gender: IntArray? = null
    var notificationKey: String? = null
    var imei: String? = null
    var versionRegister: String? = null
}
