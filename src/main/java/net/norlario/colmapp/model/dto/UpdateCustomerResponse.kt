package net.norlario.colmapp.model.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import net.norlario.colmapp.model.entities.Customer

/**
 * "customer" holds the profile as saved by the server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class UpdateCustomerResponse {
    var customer: Customer? = null
}
