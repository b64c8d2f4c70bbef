package com.example.ui

/**
 * label is the Portuguese text shown for each price option; the bounds themselves are applied in
 * applyProductFilters.
 */
enum class PriceRangeFilter(val label: String) {
    ALL("Todos os Preços"),
    UNDER_50("Até R$ 50"),
    FROM_50_TO_150("R$ 50 a R$ 150"),
    OVER_150("Acima de R$ 150")
}
