/*
 * Files a batch of products into the shared collections kept by ProductHelper while also adding
 * them to this list. Each product with a non-empty banner goes only into a promotions list, and
 * every other product is filed under each of its non-null category ids. The promotions list is
 * cleared at the start of each call but the category map is not, so repeated calls append to
 * existing category lists.
 */
package net.norlario.colmapp.utils.product;

import java.util.ArrayList;
import java.util.Collection;

import net.norlario.colmapp.model.entities.Product;

public class ProductArrayList extends ArrayList<Product> {

    @Override
    public boolean addAll(Collection<? extends Product> collection) {

        // Only promotions are reset here; category lists keep whatever earlier calls stored.
        ProductHelper.getPromotions().clear();
        for (Product product : collection) {

            // Si es producto de promoción inicio
            if (!product.getBanner().isEmpty()) {
                ProductHelper.getPromotions().add(product);
                // Skipping here keeps a promotion out of every category list, although
                // super.addAll below still adds it to this list.
                continue;
            }

            // Agrupa el producto en cada una de sus categorias
            for (Integer category : product.getCategories()) {

                if (category == null) {
                    continue;
                }

                if (ProductHelper.getProductsByCategory().containsKey(category)) {
                    ProductHelper.getProductsByCategory().get(category).add(product);
                } else {
                    // The first product seen for a category creates its list, e.g. a product with
                    // categories [3, 5] on an empty map yields two one-item lists.
                    ArrayList<Product> newCategoryProductsArrayList = new ArrayList<>();
                    newCategoryProductsArrayList.add(product);

                    ProductHelper.getProductsByCategory().put(category, newCategoryProductsArrayList);
                }
            }
        }

        return super.addAll(collection);
    }

    /**
     * Same grouping as addAll, but into the check-in promotions list and check-in category map;
     * the items still go into this same list.
     */
    public boolean addAllCheckin(Collection<? extends Product> collection) {

        ProductHelper.getPromotionsCheckin().clear();
        for (Product product : collection) {

            // Si es producto de promoción inicio
            if (!product.getBanner().isEmpty()) {
                ProductHelper.getPromotionsCheckin().add(product);
                continue;
            }

            // Agrupa el producto en cada una de sus categorias
            for (Integer category : product.getCategories()) {

                if (category == null) {
                    continue;
                }

                if (ProductHelper.getCheckinProductsByCategory().containsKey(category)) {
                    ProductHelper.getCheckinProductsByCategory().get(category).add(product);
                } else {
                    ArrayList<Product> newCategoryProductsArrayList = new ArrayList<>();
                    newCategoryProductsArrayList.add(product);

                    ProductHelper.getCheckinProductsByCategory().put(category, newCategoryProductsArrayList);
                }
            }
        }

        return super.addAll(collection);
    }
}
