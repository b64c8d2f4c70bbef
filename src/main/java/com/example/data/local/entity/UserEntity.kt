package com.example.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Local copy of a signed-in user's profile, one row per user id (stored in the userId column).
 * isGuest marks guest profiles.
 */
@Entity(tableName = "user_profiles")
data class UserEntity(
    @PrimaryKey @ColumnInfo(name = "userId") val id: String,
    val username: String,
    val email: String,
    val role: String,
    val createdAt: Long,
    val lastSyncTime: Long,
    val isGuest: Boolean = false
)
