/*
 * Bundles the three filter choices in the order that applyProductFilters reads them.
 */
package com.example.ui

internal suspend fun combineFilters(
    priceRange: PriceRangeFilter,
    discount: DiscountFilter,
    features: FeatureFilter
) = Triple(priceRange, discount, features)
