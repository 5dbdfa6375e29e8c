/*
 * Reads the update flag and the customer from the reply. Either one stays null if absent, and
 * unknown fields are ignored.
 */
package net.norlario.colmapp.model.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import net.norlario.colmapp.model.entities.Customer

@JsonIgnoreProperties(ignoreUnknown = true)
class ChangeDefaultPaymentMethodResponse {
    var updated: Boolean? = null
    var customer: Customer? = null
}
