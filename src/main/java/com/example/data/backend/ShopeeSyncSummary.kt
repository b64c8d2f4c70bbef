/*
 * Holds the fetched and updated counts and a message for one sync run, timestamped at construction
 * by default.
 */
package com.example.data.backend

data class ShopeeSyncSummary(
    val itemsFetched: Int,
    val itemsUpdated: Int,
    val timestamp: Long = System.currentTimeMillis(),
    val message: String
)
