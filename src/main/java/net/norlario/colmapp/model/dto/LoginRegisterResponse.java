/*
 * Response read by Jackson carrying credential, activity and registration flags, a token and an
 * optional phone-validity flag; unknown keys are skipped. Every flag is a Boolean wrapper, so each
 * getter can return null when its key is missing, and unboxing it then throws
 * NullPointerException.
 */
package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginRegisterResponse {

    @JsonProperty(value = "valid_credentials")
    private Boolean validCredentials;

    @JsonProperty(value = "user_active")
    private Boolean isUserActive;

    @JsonProperty(value = "registered")
    private Boolean isRegistered;

    @JsonProperty(value = "token")
    private String token;

    @Nullable
    @JsonProperty(value = "is_valid_phonenumber")
    private Boolean isPhoneNumberIsValid;

    public Boolean getValidCredentials() {
        return validCredentials;
    }

    public void setValidCredentials(Boolean validCredentials) {
        this.validCredentials = validCredentials;
    }

    public Boolean getUserActive() {
        return isUserActive;
    }

    public void setUserActive(Boolean isUserActive) {
        this.isUserActive = isUserActive;
    }


    public Boolean getRegistered() {
        return isRegistered;
    }

    /**
     * The field is assigned without "this." because the parameter name differs from the field
     * name.
     */
    public void setRegistered(Boolean registered) {
        isRegistered = registered;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }


    @Nullable
    public Boolean getPhoneNumberIsValid() {
        return isPhoneNumberIsValid;
    }

    public void setPhoneNumberIsValid(Boolean phoneNumberIsValid) {
        isPhoneNumberIsValid = phoneNumberIsValid;
    }

    /**
     * Includes the token and every flag, so the whole token appears wherever this string is
     * printed.
     */
    @Override
    public String toString() {
        return "LoginRegisterResponse{" +
                "validCredentials=" + validCredentials +
                ", isUserActive=" + isUserActive +
                ", isRegistered=" + isRegistered +
                ", token='" + token + '\'' +
                ", isPhoneNumberIsValid=" + isPhoneNumberIsValid +
                '}';
    }
}
