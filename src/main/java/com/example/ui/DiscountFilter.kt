/*
 * Discount filter choices, each holding a Portuguese label string.
 */
package com.example.ui

enum class DiscountFilter(val label: String) {
    ALL("Todos os Descontos"),
    WITH_DISCOUNT("Com Desconto"),
    OVER_20("Mais de 20% OFF"),
    OVER_40("Mais de 40% OFF")
}
