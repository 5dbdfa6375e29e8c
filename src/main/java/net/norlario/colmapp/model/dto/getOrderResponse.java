package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.norlario.colmapp.model.entities.Order;

/**
 * Callers use the response both as an Order and through getOrder(), so the order's keys are read
 * at the top level and the same order is also read from the key "order".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class getOrderResponse extends Order {

    @JsonProperty(value = "order")
    private Order order;

    public Order getOrder() {
        return order;
    }
}
