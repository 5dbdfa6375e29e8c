package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import net.norlario.colmapp.model.entities.Order;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrdersResponse {

    /**
     * Read from the key "orders". Null when the key is missing.
     */
    private List<Order> orders;

    public List<Order> getOrders() {
        return orders;
    }
}
