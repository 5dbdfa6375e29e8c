/*
 * Carries the name and description of a suggested product; with setters only, it is filled and
 * written out, never read back.
 */
package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Sent as a bare body to products/suggest.
 */
public class SuggestProductRequest {

    /**
     * Null until setProduct_name is called.
     */
    @JsonProperty(value = "product_name")
    private String product_name;

    @JsonProperty(value = "product_description")
    private String product_description;

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setProduct_description(String product_description) {
        this.product_description = product_description;
    }
}
