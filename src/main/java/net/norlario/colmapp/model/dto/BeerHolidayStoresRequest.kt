package net.norlario.colmapp.model.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Coordinates go as text. beer_holiday is "1" for the suggested stores only and "0" for all.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class BeerHolidayStoresRequest {

    @JsonProperty("latitude")
    var latitude: String? = null

    @JsonProperty("longitude")
    var longitude: String? = null

    @JsonProperty("beer_holiday")
    var beerHoliday: String? = null
}
