/*
 * Reduces several kinds of order action reply to one success flag. A "success", "canceled",
 * "marked_as_received" or "marked_not_received" key each ends up in isSuccess.
 */
package net.norlario.colmapp.model.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderStatusResponse {
    //vars json
    @JsonProperty("success") private boolean isSuccess;

    public boolean getSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case, and false for anything
     * else, null included. If a reply has several of these keys, the last one Jackson reads
     * decides the result.
     */
    @JsonSetter("canceled")
    private void setCancelled(String cancelled) {
        setSuccess(Boolean.parseBoolean(cancelled));
    }

    @JsonSetter("marked_as_received")
    private void setRecibida(String recibida) {
        setSuccess(Boolean.parseBoolean(recibida));
    }

    @JsonSetter("marked_not_received")
    private void setNotRecibida(String recibida) {
        setSuccess(Boolean.parseBoolean(recibida));
    }
}
