package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Sent as a bare body to customer/reset-password with the id and token from the reset link.
 */
public class ResetPasswordRequest {

    @JsonProperty(value = "id")
    private Integer id;

    @JsonProperty(value = "token")
    private String token;

    @JsonProperty(value = "password")
    private String password;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
