/*
 * Response for a guest login: a "valid_guest_credentials" flag plus a token bound by its property
 * name; unknown keys are skipped.
 */
package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginGuestResponse {

    /**
     * A Boolean wrapper that is null when the key is absent, so compare it with Boolean.TRUE
     * rather than unboxing it.
     */
    @JsonProperty(value = "valid_guest_credentials")
    private Boolean validCredentials;

    private String token;

    public Boolean getValidCredentials() {
        return validCredentials;
    }

    public void setValidCredentials(Boolean validCredentials) {
        this.validCredentials = validCredentials;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Prints the token in full alongside the flag.
     */
    @Override
    public String toString() {
        return "LoginGuestResponse{" +
                "validCredentials=" + validCredentials +
                ", token='" + token + '\'' +
                '}';
    }
}
