/*
 * Defines the three storefront view modes, each with a stored id, a Portuguese title and a display
 * symbol.
 */
package com.example.ui.components.display

/**
 * Modos de exibição da vitrine — escolha persistida pelo usuário.
 */
enum class ProductViewMode(
    val id: String,
    val title: String,
    val symbol: String
) {
    GRID("GRID", "Grade", "▦"),
    LIST("LIST", "Lista", "☷"),
    COMPACT("COMPACT", "Compacto", "▤");

    companion object {
        /**
         * Matching ignores case, and a null or unknown id gives GRID.
         */
        fun fromId(id: String?): ProductViewMode {
            return entries.firstOrNull { it.id.equals(id, ignoreCase = true) } ?: GRID
        }
    }
}
