/*
 * Highlight filter choices, each holding a Portuguese label string.
 */
package com.example.ui

enum class FeatureFilter(val label: String) {
    ALL("Todos os Destaques"),
    FEATURED_ONLY("Em Destaque"),
    BEST_RATED("Mais Bem Avaliados")
}
