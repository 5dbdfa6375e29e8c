package net.norlario.colmapp.model.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Uses the customer's own key names. Null fields are left out, so is_adult only goes when set.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
class UpdateCustomerRequest {

    @JsonProperty("firstname")
    var firstName: String? = null

    @JsonProperty("lastname")
    var lastName: String? = null

    @JsonProperty("phonenumber")
    var phoneNumber: String? = null

    @JsonProperty("cedula")
    var identificationNumber: String? = null

    @JsonProperty("is_adult")
    var isAdult: Boolean? = null
}
