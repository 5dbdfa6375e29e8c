/*
 * Reads the notification/list reply: each item under "notifications" becomes a Notification, other
 * keys are dropped, and a missing key leaves null.
 */
package net.norlario.colmapp.model.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationsResponse {

    @JsonProperty("notifications")
    private List<Notification> notifications;

    public List<Notification> getNotifications() {
        return notifications;
    }
}
