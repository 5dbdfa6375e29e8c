/*
 * Maps the JSON key "saved" to the rated flag, which is false when the key is absent.
 */
package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CancelRateOrderResponse {

    @JsonProperty(value = "saved")
    private boolean rated;

    public boolean isRated() {
        return rated;
    }

    public void setRated(boolean rated) {
        this.rated = rated;
    }
}
