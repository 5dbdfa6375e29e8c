/*
 * Wraps the contacts to invite; having only a setter, it is filled and written out, never read
 * back.
 */
package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import net.norlario.colmapp.model.entities.Contact;

/**
 * Sent as a bare body: {"friends": [{"phone": "<digits>"}, ...]}.
 */
public class InviteFriendsRequest {

    @JsonProperty(value = "friends")
    private List<Contact> friends;

    public void setFriends(List<Contact> friends) {
        this.friends = friends;
    }
}
