/*
 * Reads the JSON key "refered", matched through the getter and setter names, into a Boolean that
 * stays null if the key is missing.
 */
package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InviteFriendsResponse {
    private Boolean refered;

    public Boolean getRefered() {
        return refered;
    }

    public void setRefered(Boolean refered) {
        this.refered = refered;
    }
}
