/*
 * Reads the product list of a response payload and ignores any other key.
 */
package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import net.norlario.colmapp.model.entities.Product;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductsListResponse {

    /**
     * The store's products, read from the key "products".
     */
    private List<Product> products;

    /**
     * Null when the "products" key is missing.
     */
    public List<Product> getProducts() {
        return products;
    }
}
