package net.norlario.colmapp.model.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Sent wrapped in BaseRequest to customer/update. Null fields are left out, so isAdult only goes
 * when it was set.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
class UpdateCustomerRequest {
    var firstName: String? = null
    var lastName: String? = null
    var phoneNumber: String? = null
    var identificationNumber: String? = null

    /**
     * Named explicitly: without it Jackson would not write an "is" property holding a Boolean.
     */
    @JsonProperty("isAdult")
    var isAdult: Boolean? = null
}
