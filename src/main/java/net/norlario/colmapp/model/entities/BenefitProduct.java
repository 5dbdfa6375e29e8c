/*
 * Maps one purchased product line from JSON, giving its SKU, unit price and ordered quantity under
 * the JSON names sku_product, product_price and qty_ordered.
 */
package net.norlario.colmapp.model.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BenefitProduct {
@JsonProperty("sku_product")
    private String skuproduct;
    @JsonProperty("product_price")
    private double productprice;
    @JsonProperty("qty_ordered")
    private int qty;

    public String getSkuproduct() {
        return skuproduct;
    }

    public void setSkuproduct(String skuproduct) {
        this.skuproduct = skuproduct;
    }

    public double getProductprice() {
        return productprice;
    }

    public void setProductprice(double productprice) {
        this.productprice = productprice;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }
}
