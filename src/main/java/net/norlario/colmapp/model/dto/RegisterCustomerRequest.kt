package net.norlario.colmapp.model.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import net.norlario.colmapp.model.entities.Customer

/**
 * Sent wrapped in BaseRequest to register and register/social. Null fields are left out, so an
 * email registration carries no social_network, token or server_auth_code.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
class RegisterCustomerRequest {

    @JsonProperty("email")
    var email: String? = null

    @JsonProperty("firstname")
    var firstName: String? = null

    @JsonProperty("lastname")
    var lastName: String? = null

    @JsonProperty("phonenumber")
    var phoneNumber: String? = null

    @JsonProperty("password")
    var password: String? = null

    /**
     * "google" or "facebook" for a social registration.
     */
    @JsonProperty("social_network")
    var socialNetwork: String? = null

    /**
     * The social provider's token.
     */
    @JsonProperty("token")
    var token: String? = null

    @JsonProperty("server_auth_code")
    var serverAuthCode: String? = null

    @JsonProperty("latitude")
    var latitude: String? = null

    @JsonProperty("longitude")
    var longitude: String? = null

    /**
     * The customer built from the social profile, if any.
     */
    @JsonProperty("customer")
    var customer: Customer? = null

    @JsonProperty("is_adult")
    var isAdult: Boolean? = null

    @JsonProperty("age")
    var age: Int? = null

    @JsonProperty("gender")
    var gender: IntArray? = null

    @JsonProperty("notification_key")
    var notificationKey: String? = null

    @JsonProperty("imei")
    var imei: String? = null

    @JsonProperty("version_register")
    var versionRegister: String? = null
}
