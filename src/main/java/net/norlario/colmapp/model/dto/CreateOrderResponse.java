/*
 * Response read by Jackson with the "order_created" flag and an Order bound by its property name
 * "order"; unknown keys are skipped.
 */
package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.norlario.colmapp.model.entities.Order;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateOrderResponse {

    private Order order;

    /**
     * This is a Boolean wrapper, so callers must handle null when the key is absent before
     * unboxing.
     */
    @JsonProperty(value = "order_created")
    private Boolean orderCreated;

    public Boolean getOrderCreated() {
        return orderCreated;
    }

    public void setOrderCreated(Boolean orderCreated) {
        this.orderCreated = orderCreated;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }
}
