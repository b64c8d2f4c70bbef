package com.example

/**
 * One product's event count from analytics_events. productName is null when the product's events
 * carried no name.
 */
data class ProductStatSummary(
    val productId: String,
    val productName: String?,
    val eventCount: Int
)
