/*
 * Narrows a product list to the entries that match the chosen category, search text, price band,
 * discount band and feature flag, after removing duplicates. Each step filters the previous step's
 * result, so a product survives only if it passes every active filter, and an ALL choice leaves
 * that step's input unchanged. Both Triple inputs are read in the same order that
 * combineFilteredProducts and combineFilters build them.
 */
package com.example.ui

import com.example.data.local.entity.ProductEntity
import com.example.data.local.entity.deduplicateProducts

internal suspend fun applyProductFilters(
    productData: Triple<List<ProductEntity>, String, String>,
    filterData: Triple<PriceRangeFilter, DiscountFilter, FeatureFilter>
): List<ProductEntity> {
    // The order inside the Triple matters: first is the list, second is the category, third is the
    // query.
    val allProducts = productData.first
    val category = productData.second
    val query = productData.third
    
    val priceRange = filterData.first
    val discount = filterData.second
    val features = filterData.third
    
    // Remove duplicate products before filtering
    val uniqueLocalProducts = allProducts.deduplicateProducts()
    
    // Apply category filter ("Tudo" and "ALL" mean no category restriction)
    var result = if (category.isNotBlank() && category != "Tudo" && !category.equals("ALL", ignoreCase = true)) {
        // The match ignores case, so a category of "toys" keeps products whose category is "Toys".
        uniqueLocalProducts.filter { product ->
            product.category.equals(category, ignoreCase = true)
        }
    } else {
        uniqueLocalProducts
    }
    
    // Apply search query against name, description and category
    if (query.isNotBlank()) {
        // Whitespace-only queries never reach this point because of isNotBlank. Trimming keeps a
        // query such as " bed " from requiring the spaces around it.
        val normalizedQuery = query.trim()
        result = result.filter { product ->
            product.name.contains(normalizedQuery, ignoreCase = true) ||
            product.description.contains(normalizedQuery, ignoreCase = true) ||
            product.category.contains(normalizedQuery, ignoreCase = true)
        }
    }
    
    // Apply price range filter
    result = when (priceRange) {
        PriceRangeFilter.ALL -> result
        PriceRangeFilter.UNDER_50 -> result.filter { product ->
            product.currentPrice <= 50.00
        }
        // The bounds are inclusive and overlap the other bands. A price of exactly 50.00 passes
        // both UNDER_50 and this band, while 150.00 passes this band but not OVER_150.
        PriceRangeFilter.FROM_50_TO_150 -> result.filter { product ->
            product.currentPrice in 50.00..150.00
        }
        PriceRangeFilter.OVER_150 -> result.filter { product ->
            product.currentPrice > 150.00
        }
    }
    
    // Apply discount range filter
    result = when (discount) {
        DiscountFilter.ALL -> result
        DiscountFilter.WITH_DISCOUNT -> result.filter { product ->
            product.getDiscountPercent() > 0
        }
        // The comparison uses >=, so a product at exactly 20 percent passes OVER_20, and one at
        // exactly 40 passes both OVER_20 and OVER_40.
        DiscountFilter.OVER_20 -> result.filter { product ->
            product.getDiscountPercent() >= 20
        }
        DiscountFilter.OVER_40 -> result.filter { product ->
            product.getDiscountPercent() >= 40
        }
    }
    
    // Apply feature flags filter
    result = when (features) {
        FeatureFilter.ALL -> result
        FeatureFilter.FEATURED_ONLY -> result.filter { product ->
            product.featured
        }
        FeatureFilter.BEST_RATED -> result.filter { product ->
            (product.rating ?: 0.0) >= 4.5
        }
    }
    
    return result
}
