package net.norlario.colmapp.utils.product;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import net.norlario.colmapp.clean.data.models.prehome.EventSession;
import net.norlario.colmapp.clean.features.products.ProductsActivity;
import net.norlario.colmapp.model.entities.Category;
import net.norlario.colmapp.model.entities.Product;
import net.norlario.colmapp.utils.UIUtility;

/**
 * Utilities for Open Screens
 */
public class ProductsUIUtility {

    /**
     * Send the data necessary to open the next screen with the requested details
     * @param activity Activity Context
     * @param products Information about products to form the UI
     * @param categoryName Category name
     * @param productSearch Product search
     * @param category Product Category
     * @param eventSession Event session
     */
    public static void startProductsActivity(Activity activity, final List<Product> products,
                                             String categoryName, String productSearch, Category category, EventSession eventSession) {
        // The keyboard is hidden before the next screen opens.
        UIUtility.hideKeyboard(activity);
        Intent intent = new Intent(activity, ProductsActivity.class);
        intent.putExtra("categoryName", categoryName);
        intent.putExtra("productSearch", productSearch);
        intent.putExtra("category", category);
        intent.putExtra("eventSession", eventSession);
        // When products is null, the extra is left out entirely rather than sent as an empty list.
        if (products != null) {
            // Copied into an ArrayList because putParcelableArrayListExtra takes only ArrayList.
            intent.putParcelableArrayListExtra("products", new ArrayList<Product>(products));
        }
        UIUtility.startSubActivity(activity, intent);
    }
}
