package net.norlario.colmapp.model.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.norlario.colmapp.utils.services.RestServiceHelper;

import org.json.JSONObject;

/**
 * A customer comment on a store. rate is kept as the text the server sends.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment implements Entity {

    private String date;
    private String comment;
    private String rate;

    public String getDate() {
        return date;
    }

    public String getComment() {
        return comment;
    }

    public String getRate() {
        return rate;
    }

    /**
     * Reads "date", "comment" and "rate"; a missing key leaves "".
     */
    @Override
    public void fromJSON(JSONObject jsonObject) {
        date = RestServiceHelper.getJsonString(jsonObject, "date");
        comment = RestServiceHelper.getJsonString(jsonObject, "comment");
        rate = RestServiceHelper.getJsonString(jsonObject, "rate");
    }
}
