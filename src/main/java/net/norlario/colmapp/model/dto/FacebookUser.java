package net.norlario.colmapp.model.dto;

/**
 * The Graph "/me" response, filled by Gson from its field names: id, name, email, gender and
 * picture {"data": {"url": ...}}.
 */
public class FacebookUser {

    private String id;
    private String name;
    private String email;
    private String gender;
    private Picture picture;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public Picture getPicture() {
        return picture;
    }

    public static class Picture {
        private PictureData data;

        public PictureData getData() {
            return data;
        }
    }

    public static class PictureData {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
