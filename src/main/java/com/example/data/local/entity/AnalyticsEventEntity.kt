/*
 * Room row for one analytics event of a given type, which may be tied to a product, category or
 * user.
 */
package com.example.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The timestamp defaults to when the object is built, not when it is inserted.
 */
@Entity(tableName = "analytics_events")
data class AnalyticsEventEntity(
    @PrimaryKey val id: String,
    val eventType: String,
    val productId: String? = null,
    val productName: String? = null,
    val category: String? = null,
    val userId: String? = null,
    val extraData: String? = null,
    val timestamp: Long = System.currentTimeMillis()
)
