package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One line of an order. Coupon products carry the id "<entity id>-COUPON". Null fields, such as a
 * price or temperature that was never set, are left out.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProductRequest {

    @JsonProperty(value = "id")
    private String id;

    @JsonProperty(value = "qty")
    private int qty;

    @JsonProperty(value = "price")
    private Double price;

    @JsonProperty(value = "temperature")
    private String temperature;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }
}
