/*
 * Room row that links a user to a product they have favorited.
 */
package com.example.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * createdAt is stored in the timestamp column, and only id is the key, so the same user and
 * product pair can exist under different ids.
 */
@Entity(tableName = "favorites")
data class FavoriteEntity(
    @PrimaryKey val id: String,
    val userId: String,
    val productId: String,
    @ColumnInfo(name = "timestamp")
    val createdAt: Long = System.currentTimeMillis()
)
