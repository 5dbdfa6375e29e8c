/*
 * Response read by Jackson that reports three outcome flags and the order's status history; keys
 * not declared here are ignored.
 */
package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import net.norlario.colmapp.model.entities.OrderStatusHistory;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CancelOrderResponse {
    /**
     * Primitive flags default to false, so a key missing from the JSON reads the same as an
     * explicit false.
     */
    @JsonProperty(value = "canceled")
    private boolean canceled;

    /**
     * The getter and setter names keep the underscore, so the bean property names match the JSON
     * keys too.
     */
    @JsonProperty(value = "marked_as_received")
    private boolean marked_as_received;

    @JsonProperty(value = "marked_not_received")
    private boolean marked_not_received;

    /**
     * Null when the response has no "status_history" key; no empty list is put in its place.
     */
    @JsonProperty(value = "status_history")
    private List<OrderStatusHistory> status_history;

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public boolean isMarked_as_received() {
        return marked_as_received;
    }

    public void setMarked_as_received(boolean marked_as_received) {
        this.marked_as_received = marked_as_received;
    }

    public boolean isMarked_not_received() {
        return marked_not_received;
    }

    public void setMarked_not_received(boolean marked_not_received) {
        this.marked_not_received = marked_not_received;
    }

    public List<OrderStatusHistory> getStatus_history() {
        return status_history;
    }

    public void setStatus_history(List<OrderStatusHistory> status_history) {
        this.status_history = status_history;
    }
}
