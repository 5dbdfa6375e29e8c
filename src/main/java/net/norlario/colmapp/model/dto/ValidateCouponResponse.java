package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The limits of a coupon for the current cart. min and max both 0.0 mean no amount limit; callers
 * compare them unboxed, so the server must send both.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ValidateCouponResponse {

    @JsonProperty("min")
    private Double min;

    @JsonProperty("max")
    private Double max;

    @JsonProperty("type")
    private String type;

    @JsonProperty("balance")
    private Double balance;

    /**
     * Cart products, by sku, that the coupon does not apply to. Null when the key is missing.
     */
    @JsonProperty("not_products")
    private List<CouponProduct> not_products;

    public Double getMin() {
        return min;
    }

    public Double getMax() {
        return max;
    }

    public String getType() {
        return type;
    }

    public Double getBalance() {
        return balance;
    }

    public List<CouponProduct> getNot_products() {
        return not_products;
    }
}
