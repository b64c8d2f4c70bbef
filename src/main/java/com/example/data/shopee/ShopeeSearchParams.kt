/*
 * Holds the filters, sort key and paging for a product search, each with a default.
 */
package com.example.data.shopee

data class ShopeeSearchParams(
    val query: String = "",
    val category: String = "Tudo",
    val minPrice: Double? = null,
    val maxPrice: Double? = null,
    val minDiscount: Int = 0,
    val page: Int = 1,
    val pageSize: Int = 20,
    val sortBy: String = "relevance"
)
