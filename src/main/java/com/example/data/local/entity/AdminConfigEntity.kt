/*
 * Room row that maps each unique config key to one string value.
 */
package com.example.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * updatedAt is set when the object is built, so a copy keeps the old time unless it is passed
 * again.
 */
@Entity(tableName = "admin_configs")
data class AdminConfigEntity(
    @PrimaryKey val configKey: String,
    val configValue: String,
    val updatedAt: Long = System.currentTimeMillis()
)
