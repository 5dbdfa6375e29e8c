/*
 * Request body with store id, order type and product lines under "colmado_id", "order_type" and
 * "products"; setProductList lets callers build the product lines from BenefitsProduct items
 * instead of passing BenefitProduct objects directly.
 */
package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import net.norlario.colmapp.model.entities.BenefitProduct;
import net.norlario.colmapp.model.entities.BenefitsProduct;

public class BenefitOrderRequest {

    @JsonProperty(value = "colmado_id")
    private Integer colmadoid;

    @JsonProperty(value = "order_type")
    private String ordertype;

    @JsonProperty(value = "products")
    private List<BenefitProduct> products;

    /**
     * Copies price, qty and sku of each item into a new BenefitProduct and replaces any earlier
     * products list. An empty input gives an empty list, and a null one throws
     * NullPointerException at the loop; two items in give two lines out, in the same order.
     */
    public void setProductList(List<BenefitsProduct> list){

        List<BenefitProduct> products = new ArrayList<>();

        for(BenefitsProduct product: list){
            BenefitProduct benefitProduct = new BenefitProduct();
            benefitProduct.setProductprice(product.getPrice());
            benefitProduct.setQty(product.getQty());
            benefitProduct.setSkuproduct(product.getSku());
            products.add(benefitProduct);
        }

        this.products = products;
    }

    public List<BenefitProduct> getProducts() {
        return products;
    }

    public void setProducts(List<BenefitProduct> products) {
        this.products = products;
    }

    public Integer getColmadoid() {
        return colmadoid;
    }

    public void setColmadoid(Integer colmadoid) {
        this.colmadoid = colmadoid;
    }

    public String getOrdertype() {
        return ordertype;
    }

    public void setOrdertype(String ordertype) {
        this.ordertype = ordertype;
    }
}
