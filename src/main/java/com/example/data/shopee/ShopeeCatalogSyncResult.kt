/*
 * Reports counts from one catalog sync, with a summary message and millisecond timestamp.
 */
package com.example.data.shopee

data class ShopeeCatalogSyncResult(
    val itemsFetched: Int,
    val itemsUpdated: Int,
    val newItemsInserted: Int = 0,
    val failedCount: Int = 0,
    val timestamp: Long = System.currentTimeMillis(),
    val message: String
)
