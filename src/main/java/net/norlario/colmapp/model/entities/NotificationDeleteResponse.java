/*
 * Carries the boolean removed flag from a notification delete reply. Jackson fills it through the
 * annotated field and ignores any other JSON keys.
 */
package net.norlario.colmapp.model.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationDeleteResponse {

    @JsonProperty("removed")
    private boolean isRemoved;

    public boolean isRemoved() {
        return isRemoved;
    }

    public void setRemoved(boolean removed) {
        isRemoved = removed;
    }
}
