/*
 * Holds the shared category and benefit-category lists in static fields, so every caller reads and
 * replaces the same lists.
 */
package net.norlario.colmapp.utils.category;

import java.util.ArrayList;
import java.util.List;

import net.norlario.colmapp.model.entities.BenefitCategory;
import net.norlario.colmapp.model.entities.Category;

public class CategoryUtility {
    private static List<Category> categories = new ArrayList<>();
    private static List<BenefitCategory> benefitsCategories = new ArrayList<>();

    public static List<Category> getCategories() {
        return categories;
    }

    public static List<BenefitCategory> getBenefitsCategories() {
        return benefitsCategories;
    }

    /**
     * Stores the given list reference directly instead of copying it, so later changes to that
     * list show through getCategories.
     */
    public static void setCategories(List<Category> categories) {
        CategoryUtility.categories = categories;
    }

    public static void setBenefitsCategories(List<BenefitCategory> benefitsCategories) {
        CategoryUtility.benefitsCategories = benefitsCategories;
    }

    /**
     * Scans the current categories in order and returns the first whose id equals categoryId, or
     * null when none match; categoryId must not be null, since equals is called on it.
     */
    public static Category getCategoryById(String categoryId) {
        for (Category category : categories) {
            if(categoryId.equals(category.getId())) {
                return category;

            }
        }

        return null;
    }
}
