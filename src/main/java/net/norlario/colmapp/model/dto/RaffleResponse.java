/*
 * Reads the raffles of a response payload together with a flag telling whether they loaded; any
 * other key is skipped.
 */
package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import net.norlario.colmapp.model.entities.Raffle;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RaffleResponse {

    /**
     * Null when the "raffles" key is missing.
     */
    @JsonProperty(value = "raffles")
    private List<Raffle> raffles;

    /**
     * A primitive, so it reads false when "raffles_loaded" is missing.
     */
    @JsonProperty(value = "raffles_loaded")
    private boolean rafflesloaded;

    public List<Raffle> getRaffles() {
        return raffles;
    }

    public boolean isRafflesloaded() {
        return rafflesloaded;
    }
}
