package net.norlario.colmapp.model.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.norlario.colmapp.utils.services.RestServiceHelper;

import org.json.JSONObject;

/**
 * An inbox notification. type is a code as text: "1" order (grouped by order_id), "2" general,
 * "3" coupon, "4" points, "6" benefits, "7" raffle. Read by Jackson from notification/list and by
 * fromJSON from a push payload.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Notification implements Entity {

    @JsonProperty("id")
    private String id;

    @JsonProperty("type")
    private String type;

    @JsonProperty("order_id")
    private String order_id;

    @JsonProperty("message")
    private String message;

    @JsonProperty("date")
    private String date;

    @JsonProperty("topic")
    private String topic;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public String getTopic() {
        return topic;
    }

    /**
     * Same keys as the Jackson binding; a missing key leaves "".
     */
    @Override
    public void fromJSON(JSONObject jsonObject) {
        id = RestServiceHelper.getJsonString(jsonObject, "id");
        type = RestServiceHelper.getJsonString(jsonObject, "type");
        order_id = RestServiceHelper.getJsonString(jsonObject, "order_id");
        message = RestServiceHelper.getJsonString(jsonObject, "message");
        date = RestServiceHelper.getJsonString(jsonObject, "date");
        topic = RestServiceHelper.getJsonString(jsonObject, "topic");
    }
}
