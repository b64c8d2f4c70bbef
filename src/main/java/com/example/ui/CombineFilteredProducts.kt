/*
 * Packs products, category and query into the Triple order that applyProductFilters reads.
 */
package com.example.ui

import com.example.data.local.entity.ProductEntity

internal suspend fun combineFilteredProducts(
    products: List<ProductEntity>,
    category: String,
    query: String
) = Triple(products, category, query)
