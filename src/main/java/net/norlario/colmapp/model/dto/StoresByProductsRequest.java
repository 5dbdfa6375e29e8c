/*
 * Request listing store ids under "colmados" and product ids under "products", with value-based
 * equals and hashCode over both lists.
 */
package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StoresByProductsRequest {

    @JsonProperty(value = "colmados")
    private List<String> storeIds;

    @JsonProperty(value = "products")
    private List<String> productIds;

    public List<String> getStoreIds() {
        return storeIds;
    }

    public void setStoreIds(List<String> storeIds) {
        this.storeIds = storeIds;
    }

    public List<String> getProductIds() {
        return productIds;
    }

    public void setProductIds(List<String> products) {
        this.productIds = products;
    }

    /**
     * Two requests are equal when both lists hold equal elements in the same order; a null list
     * matches only another null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StoresByProductsRequest that = (StoresByProductsRequest) o;

        if (storeIds != null ? !storeIds.equals(that.storeIds) : that.storeIds != null) return false;
        return productIds != null ? productIds.equals(that.productIds) : that.productIds == null;
    }

    /**
     * Combines the two list hashes as 31*h(storeIds)+h(productIds), counting null as 0. For
     * example, null stores and a product list hashing to 5 give 5, and equal requests always hash
     * equally.
     */
    @Override
    public int hashCode() {
        int result = storeIds != null ? storeIds.hashCode() : 0;
        result = 31 * result + (productIds != null ? productIds.hashCode() : 0);
        return result;
    }
}
