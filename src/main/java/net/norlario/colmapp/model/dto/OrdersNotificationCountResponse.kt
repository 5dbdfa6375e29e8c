package net.norlario.colmapp.model.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * "total" is the badge count of the customer's orders. It stays null when absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class OrdersNotificationCountResponse {
    var total: Int? = null
}
