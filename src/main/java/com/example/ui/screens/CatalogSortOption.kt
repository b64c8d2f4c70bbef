/*
 * Catalog sort choices, each pairing a constant with its display label.
 */
package com.example.ui.screens

enum class CatalogSortOption(val label: String) {
    RECENT("Mais Recentes"),
    PRICE_ASC("Menor Preço"),
    PRICE_DESC("Maior Preço"),
    DISCOUNT_DESC("Maior Desconto")
}
