package net.norlario.colmapp.model.entities;

import java.io.Serializable;

/**
 * Profile data taken from a social network at sign-in. Serializable because Customer writes it
 * into its Parcel with writeSerializable.
 */
public class SocialNetworkData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userId;
    private String name;
    private String gender;
    private String profilePictureUrl;
    /**
     * "facebook" or "google".
     */
    private String socialNetwork;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    public void setProfilePictureUrl(String profilePictureUrl) {
        this.profilePictureUrl = profilePictureUrl;
    }

    public String getSocialNetwork() {
        return socialNetwork;
    }

    public void setSocialNetwork(String socialNetwork) {
        this.socialNetwork = socialNetwork;
    }
}
