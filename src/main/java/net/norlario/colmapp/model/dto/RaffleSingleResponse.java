/*
 * Response carrying one Raffle under "raffle" and a "raffle_loaded" flag; unknown keys are
 * skipped.
 */
package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.norlario.colmapp.model.entities.Raffle;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RaffleSingleResponse {

    /**
     * Holds a single Raffle object, which is null when the key is absent, so check rafflesloaded
     * or null before use.
     */
    @JsonProperty(value="raffle")
    private Raffle raffles;

    @JsonProperty(value="raffle_loaded")
    private boolean rafflesloaded;

    public boolean isRafflesloaded() {
        return rafflesloaded;
    }

    public void setRafflesloaded(boolean rafflesloaded) {
        this.rafflesloaded = rafflesloaded;
    }

    public Raffle getRaffles() {
        return raffles;
    }

    public void setRaffles(Raffle raffles) {
        this.raffles = raffles;
    }
}
