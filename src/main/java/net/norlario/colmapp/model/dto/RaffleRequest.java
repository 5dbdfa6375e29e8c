package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Sent wrapped in BaseRequest to benefits/raffle/play: the raffle and the order ids entered in it.
 */
public class RaffleRequest {

    @JsonProperty(value = "orders")
    private List<Integer> orders;

    @JsonProperty(value = "raffleid")
    private Integer raffleid;

    public void setOrders(List<Integer> orders) {
        this.orders = orders;
    }

    public void setRaffleid(Integer raffleid) {
        this.raffleid = raffleid;
    }
}
