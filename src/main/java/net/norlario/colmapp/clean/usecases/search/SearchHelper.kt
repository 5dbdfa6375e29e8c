package net.norlario.colmapp.clean.usecases.search

import java.util.Locale

import net.norlario.colmapp.model.entities.Product

class SearchHelper(
    val products: List<Product>
) {
    /**
     * With duplicate names or ids, the last product wins, but the key keeps its first position in
     * iteration order.
     */
    private val productsMap: Map<String?, Product> = products.associateBy { it.name }
    private val productsKeyMap: Map<String?, Product> = products.associateBy { it.entityId }

    /**
     * Search a [Product] entity by it's key.
     *
     * @param key The key of the [Product] on the map.
     * @param includeSuggestions Whether to search for related or not.
     * @return A list that contains a [Product] with the key.
     * If includeSuggestions is true it also returns the related products for that key.
     */
    fun searchProductEntityByKey(key: String, includeSuggestions: Boolean = false): List<Product?> {
        // A missing key gives a list holding one null and no related products.
        val product = productsMap[key]
        return if (includeSuggestions) {
            val relatedEntities = products.filter {
                product?.relatedProducts?.contains(it.entityId) ?: false
            }
            listOf(product) + relatedEntities
        } else {
            listOf(product)
        }
    }

    /**
     * Search a list of [Product] entities by name.
     * It first searches products whose name contains the given one, if it does not find any, it makes a fuzzy search.
     *
     * @param productName A name to be search.
     * @param includeSuggestions Whether to search for related or not.
     * @return A list that contains the result of the query.
     * If includeSuggestions is true it also returns the related products of the results.
     */
    fun searchProductsByName(productName: String, includeSuggestions: Boolean = false): List<Product> {
        // A blank or whitespace-only query trims to "", which every non-null name contains, so it
        // matches all named products.
        val searchName = productName.lowercase(Locale.getDefault()).trim()

        // First, try name and suggested matches
        var selectedProducts = products.filter { product ->
            product.name?.lowercase(Locale.getDefault())?.contains(searchName) ?: false ||
                    product.suggestedProducts?.any { it?.lowercase(Locale.getDefault()) == searchName } ?: false
        }

        // If no matches found, try fuzzy search
        if (selectedProducts.isEmpty()) {
            // The sort is stable, so products at equal distance keep their list order before the
            // first 10 are taken.
            selectedProducts = products
                .map { product ->
                    val distance = calculateLevenshteinDistance(
                        product.name?.lowercase(Locale.getDefault()) ?: "",
                        searchName
                    )
                    product to distance
                }
                .sortedBy { (_, distance) -> distance }
                .filter { (_, distance) -> distance < productName.length / 2 } // Threshold for fuzzy matching
                .map { (product, _) -> product }
                .take(10)  // Limit results
        }

        return if (includeSuggestions) {
            // Related ids not in the key map are dropped. Duplicates are removed only among the
            // related products, not against the selected ones.
            selectedProducts + getRelatedProducts(selectedProducts, productsKeyMap)
        } else {
            selectedProducts
        }
    }

    private fun getRelatedProducts(
        selectedProducts: List<Product>,
        productsKeyMap: Map<String?, Product>
    ): List<Product> {
        return selectedProducts
            .mapNotNull { it.relatedProducts }
            .flatten()
            .mapNotNull { productsKeyMap[it] }
            .distinctBy { it.entityId }
    }

    fun getProductsSearchValues() = productsMap.keys.toList()

    /**
     * This keeps only two rows of the edit-distance table. For example, "kitten" and "sitting"
     * give 3.
     */
    private fun calculateLevenshteinDistance(s: String, t: String): Int {
        if (s == t) return 0
        if (s.isEmpty()) return t.length
        if (t.isEmpty()) return s.length

        val v0 = IntArray(t.length + 1) { it }
        val v1 = IntArray(t.length + 1)

        for (i in s.indices) {
            v1[0] = i + 1

            for (j in t.indices) {
                val cost = if (s[i] == t[j]) 0 else 1
                v1[j + 1] = minOf(
                    v0[j + 1] + 1,     // Deletion
                    v1[j] + 1,         // Insertion
                    v0[j] + cost       // Substitution
                )
            }

            // The current row becomes the previous row for the next character of s.
            for (j in 0..t.length) {
                v0[j] = v1[j]
            }
        }

        return v1[t.length]
    }
}
