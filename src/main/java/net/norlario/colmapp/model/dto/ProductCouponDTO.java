package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A product sold by a coupon, known only by its SKU, with the coupon's price and quantity.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductCouponDTO {

    @JsonProperty(value = "sku")
    private String sku;

    @JsonProperty(value = "product_price")
    private Double productPrice;

    @JsonProperty(value = "quantity")
    private Integer quantity;

    public String getSku() {
        return sku;
    }

    public Double getProductPrice() {
        return productPrice;
    }

    public Integer getQuantity() {
        return quantity;
    }
}
