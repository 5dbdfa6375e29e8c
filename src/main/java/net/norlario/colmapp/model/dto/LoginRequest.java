/*
 * Request body for login, holding password, notification key, imei, username, social network and
 * token under their snake_case keys. NON_NULL drops every field left null, so only the values a
 * caller sets reach the JSON.
 */
package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LoginRequest {

    @JsonProperty(value = "password")
    private String customerPassword;

    @JsonProperty(value = "notification_key")
    private String notificationKey;

    @JsonProperty(value = "imei")
    private String imei;

    @JsonProperty(value = "username")
    private String customerUsername;

    @JsonProperty(value = "social_network")
    private String socialNetwork;

    @JsonProperty(value = "token")
    private String token;

    private String serverAuthToken;

    /**
     * Explicit empty constructor; Jackson uses it to create an instance before calling the
     * setters.
     */
    public LoginRequest() {
    }

    public String getCustomerPassword() {
        return customerPassword;
    }

    public void setCustomerPassword(String customerPassword) {
        this.customerPassword = customerPassword;
    }

    public String getNotificationKey() {
        return notificationKey;
    }

    public void setNotificationKey(String notificationKey) {
        this.notificationKey = notificationKey;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getCustomerUsername() {
        return customerUsername;
    }

    public void setCustomerUsername(String customerUsername) {
        this.customerUsername = customerUsername;
    }

    public String getSocialNetwork() {
        return socialNetwork;
    }

    public void setSocialNetwork(String socialNetwork) {
        this.socialNetwork = socialNetwork;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getServerAuthToken() {
        return serverAuthToken;
    }

    public void setServerAuthToken(String serverAuthToken) {
        this.serverAuthToken = serverAuthToken;
    }

    /**
     * Leaves out password, token and serverAuthToken, so the string carries none of those values;
     * it prints notificationKey, imei, username and social network.
     */
    @Override
    public String toString() {
        return "LoginRequest{" +
                ", notificationKey='" + notificationKey + '\'' +
                ", imei='" + imei + '\'' +
                ", customerUsername='" + customerUsername + '\'' +
                ", socialNetwork='" + socialNetwork + '\'' +
                '}';
    }
}
