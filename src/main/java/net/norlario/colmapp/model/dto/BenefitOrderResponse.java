package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.norlario.colmapp.model.entities.Order;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BenefitOrderResponse {

    /**
     * The order created from the redeemed points, read from the key "order".
     */
    private Order order;

    public Order getOrder() {
        return order;
    }
}
