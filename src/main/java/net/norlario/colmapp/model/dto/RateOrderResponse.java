/*
 * Maps the "rated" key to a primitive flag, which is false when the key is missing.
 */
package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RateOrderResponse {

    @JsonProperty(value = "rated")
    private boolean rated;

    public boolean isRated() {
        return rated;
    }

    public void setRated(boolean rated) {
        this.rated = rated;
    }
}
