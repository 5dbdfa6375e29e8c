/*
 * Finds products by exact name through a name-keyed map or by case-insensitive substring over the
 * list, and gives all names as suggestion values.
 */
package net.norlario.colmapp.view.search;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norlario.colmapp.model.entities.Product;

public class SearchHelper {

    /**
     * Keyed by product name; when two products share a name, the later one in the list replaces
     * the earlier.
     */
    private Map<String, Product> productsMap;
    private List<Product> products;

    public SearchHelper(List<Product> products) {
        this.productsMap = new HashMap<>();
        this.products = products;
        for (Product product : products) {
            productsMap.put(product.getName(), product);
        }
    }

    public List<Product> searchProductEntityByKey(String key) {
        List<Product> products = new ArrayList<>();
        // A name not in the map gives a list holding a single null.
        products.add(productsMap.get(key));
        return products;
    }

    public List<Product> searchProductsByEntityName(String name) {
        List<Product> products = new ArrayList<>();

        for (Product product : this.products) {
            // Case-insensitive contains: "milk" matches both "Whole Milk" and "MILKSHAKE", and
            // results keep list order.
            if (product.getName().toLowerCase().contains(name.toLowerCase())) {
                products.add(product);
            }
        }

        return products;
    }

    public List<String> getProductsSearchValues() {
        return new ArrayList<>(productsMap.keySet());
    }

}
