/*
 * Holds one entry of an order's status history, as Jackson reads it from JSON and as it travels
 * between Android components in a Parcel. Most values stay as the raw strings from the JSON,
 * including flags such as is_visible; only created_at_unix is kept as an int. writeToParcel and
 * the Parcel constructor move all eleven fields as strings in one shared order. A field added to
 * one of them must be added at the same place in the other.
 */
package net.norlario.colmapp.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderStatusHistory implements Parcelable {
    //vars json
    @JsonProperty("entity_id") private String entity_id;
    @JsonProperty("parent_id") private String parent_id;
    @JsonProperty("is_customer_notified") private String is_customer_notified;
    @JsonProperty("is_visible_on_front") private String is_visible_on_front;
    /**
     * May be null. writeString and readString carry null through the parcel unchanged.
     */
    @Nullable @JsonProperty("status") private String status;
    @JsonProperty("created_at") private String created_at;
    @JsonProperty("created_at_unix") private int created_at_unix;
    /**
     * This field has no JSON annotation, but Jackson can still bind a "state" key through the
     * public setState setter. The parcel always carries it.
     */
    private String state;
    @JsonProperty("is_visible") private String is_visible;
    @Nullable @JsonProperty("comment") private String comment;
    @JsonProperty("status_label") private String statusLabel;

    public String getStatusLabel() {
        return statusLabel;
    }

    public void setStatusLabel(String statusLabel) {
        this.statusLabel = statusLabel;
    }

    public OrderStatusHistory() {
    }

    protected OrderStatusHistory(Parcel in) {
        entity_id = in.readString();
        parent_id = in.readString();
        is_customer_notified = in.readString();
        is_visible_on_front = in.readString();
        status = in.readString();
        created_at = in.readString();
        // The int travels as its decimal string, so this parse succeeds on any data written by
        // writeToParcel: 42 is written as "42" and parsed back to 42. A parcel whose string at
        // this position is not a number throws NumberFormatException.
        created_at_unix = Integer.parseInt(in.readString());
        state = in.readString();
        // comment is read before is_visible to match writeToParcel, even though the two fields are
        // declared in the opposite order.
        comment = in.readString();
        is_visible = in.readString();
        statusLabel = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild entries, and createFromParcel only
     * delegates to the Parcel constructor.
     */
    public static final Creator<OrderStatusHistory> CREATOR = new Creator<OrderStatusHistory>() {
        @Override
        public OrderStatusHistory createFromParcel(Parcel in) {
            return new OrderStatusHistory(in);
        }

        @Override
        public OrderStatusHistory[] newArray(int size) {
            return new OrderStatusHistory[size];
        }
    };

    public String getEntity_id() {
        return entity_id;
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getIs_customer_notified() {
        return is_customer_notified;
    }

    public void setIs_customer_notified(String is_customer_notified) {
        this.is_customer_notified = is_customer_notified;
    }

    public String getIs_visible_on_front() {
        return is_visible_on_front;
    }

    public void setIs_visible_on_front(String is_visible_on_front) {
        this.is_visible_on_front = is_visible_on_front;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public int getCreated_at_unix() {
        return created_at_unix;
    }

    public void setCreated_at_unix(int created_at_unix) {
        this.created_at_unix = created_at_unix;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Nullable
    public String getComment() {
        return comment;
    }

    public void setComment(@Nullable String comment) {
        this.comment = comment;
    }

    public String getIs_visible() {
        return is_visible;
    }

    public void setIs_visible(String is_visible) {
        this.is_visible = is_visible;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(entity_id);
        dest.writeString(parent_id);
        dest.writeString(is_customer_notified);
        dest.writeString(is_visible_on_front);
        dest.writeString(status);
        dest.writeString(created_at);
        // String.valueOf keeps the int in the all-string layout the constructor expects. Writing
        // it with writeInt would not match the readString on the other side.
        dest.writeString(String.valueOf(created_at_unix));
        dest.writeString(state);
        dest.writeString(comment);
        dest.writeString(is_visible);
        dest.writeString(statusLabel);
    }

    @Override
    public String toString() {
        return "OrderStatusHistory{" +
                "entity_id='" + entity_id + '\'' +
                ", parent_id='" + parent_id + '\'' +
                ", is_customer_notified='" + is_customer_notified + '\'' +
                ", is_visible_on_front='" + is_visible_on_front + '\'' +
                ", status='" + status + '\'' +
                ", created_at='" + created_at + '\'' +
                ", created_at_unix='" + created_at_unix + '\'' +
                ", state='" + state + '\'' +
                ", comment='" + comment + '\'' +
                ", is_visible='" + is_visible + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
