/*
 * Holds admin dashboard totals as one immutable value.
 */
package com.example.data.backend

import com.example.ProductStatSummary

/**
 * View and click counts default to zero, and top clicked products to an empty list, when omitted.
 */
data class AdminDashboardStats(
    val totalProducts: Int,
    val activeProducts: Int,
    val archivedProducts: Int,
    val totalUsers: Int,
    val totalFavorites: Int,
    val totalProductViews: Int = 0,
    val totalOfferClicks: Int = 0,
    val topClickedProducts: List<ProductStatSummary> = emptyList()
)
