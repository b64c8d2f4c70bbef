package com.example.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A cached auth session keyed by its access token; only rows with isActive set count as signed in.
 * expiresAt and createdAt are epoch milliseconds.
 */
@Entity(tableName = "sessions")
data class SessionEntity(
    @PrimaryKey val token: String,
    val refreshToken: String,
    val userId: String,
    val email: String,
    val username: String,
    val role: String,
    val createdAt: Long,
    val expiresAt: Long,
    val isActive: Boolean
)
