package com.example.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per user. 345f and 0.52f are the app's default accent hue and lightness; updatedAt
 * defaults to construction time.
 */
@Entity(tableName = "user_settings")
data class UserSettingsEntity(
    @PrimaryKey val userId: String,
    val themeMode: String = "SYSTEM",
    val accentHue: Float = 345f,
    val accentLightness: Float = 0.52f,
    val isNotificationEnabled: Boolean = true,
    val updatedAt: Long = System.currentTimeMillis()
)
