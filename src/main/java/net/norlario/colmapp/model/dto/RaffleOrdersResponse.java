package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import net.norlario.colmapp.model.entities.Order;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RaffleOrdersResponse {

    /**
     * The orders that can still enter the raffle.
     */
    @JsonProperty(value = "orders")
    private List<Order> orders;

    /**
     * A primitive, so it reads false when "orders_loaded" is missing.
     */
    @JsonProperty(value = "orders_loaded")
    private boolean ordersloaded;

    public List<Order> getOrders() {
        return orders;
    }

    public boolean isOrdersloaded() {
        return ordersloaded;
    }
}
