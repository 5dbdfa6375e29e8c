/*
 * Response read by Jackson carrying the placed flag and an Order; unknown keys are skipped.
 */
package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.norlario.colmapp.model.entities.Order;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChangeOrderResponse {
    /**
     * Has no annotation, so Jackson binds it through getOrder/setOrder to the key "order"; null
     * when absent.
     */
    private Order order;

    @JsonProperty(value = "placed")
    private boolean placed;

    public boolean isPlaced() {
        return placed;
    }

    public void setPlaced(boolean placed) {
        this.placed = placed;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }
}
