/*
 * Carries a store list sent with an event, mapped from the keys event_type, server_time and
 * stores. Other keys are ignored.
 */
package net.norlario.colmapp.model.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import net.norlario.colmapp.model.entities.Colmado

@JsonIgnoreProperties(ignoreUnknown = true)
class EventStoresResponse {

    @JsonProperty("event_type")
    var eventType: String? = null

    @JsonProperty("server_time")
    var serverTime: Long? = null

    @JsonProperty("stores")
    var stores: List<Colmado>? = null
}
