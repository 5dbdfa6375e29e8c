/*
 * A plain mutable holder with no checks, so any field may be null. Setters replace values one at a
 * time.
 */
package net.norlario.colmapp.model.entities;

import android.net.Uri;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A phone contact. Only the filled text fields are written as JSON; the photo and the selection
 * are screen state.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Contact {

    /**
     * Each of these is omitted when null. For example, a contact with only a phone writes
     * {"phone": "..."}.
     */
    private String name;
    private String phone;
    private String email;

    /**
     * This is never written as JSON, so setting a photo leaves the body unchanged.
     */
    @JsonIgnore
    private Uri imageUri;

    /**
     * Defaults to false. Screens toggle it, and it is kept out of the body.
     */
    @JsonIgnore
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
