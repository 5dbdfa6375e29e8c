package net.norlario.colmapp.model.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Sent as a bare body. Coordinates go as text; beerHoliday is "1" for the suggested stores only
 * and "0" for all.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class BeerHolidayStoresRequest {
    var latitude: String? = null
    var longitude: String? = null
    var beerHoliday: String? = null
}
