/*
 * Carries the ids of the notifications to delete. The setter keeps the given list itself, so later
 * changes to that list show up in the body.
 */
package net.norlario.colmapp.model.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Sent wrapped in BaseRequest: {"notifications": ["<id>", ...]}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationDeleteRequest {

    @JsonProperty("notifications")
    private List<String> notifications;

    public List<String> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<String> notifications) {
        this.notifications = notifications;
    }
}
