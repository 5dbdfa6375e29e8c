/*
 * Maps the "raffle_partake" key to a primitive flag that reads false when the key is absent.
 */
package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RafflePlayResponse {

    @JsonProperty(value="raffle_partake")
    private boolean rafflepartake;

    public boolean isRafflepartake() {
        return rafflepartake;
    }

    public void setRafflepartake(boolean rafflepartake) {
        this.rafflepartake = rafflepartake;
    }
}
