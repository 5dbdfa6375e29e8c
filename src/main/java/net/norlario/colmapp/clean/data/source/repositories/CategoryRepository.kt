/*
 * Holds categories in memory and looks up a category by id among their subcategories.
 */
package net.norlario.colmapp.clean.data.source.repositories

import net.norlario.colmapp.model.entities.BenefitCategory
import net.norlario.colmapp.model.entities.Category

object CategoryRepository {
    var categories: List<Category> = emptyList()
    var benefitCategories: List<BenefitCategory> = emptyList()

    /**
     * Only one level down is searched, so top-level ids never match. If several subcategories
     * share the id, the first one wins.
     */
    fun getCategoryById(id: String): Category? {
        val subCategories = mutableListOf<Category>()
        categories.map { category ->
            subCategories.addAll(category.subCategories)
        }

        return subCategories.firstOrNull { subCategory ->
            subCategory.id == id
        }
    }
}
