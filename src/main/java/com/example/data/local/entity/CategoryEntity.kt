package com.example.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * New categories default to iconKey "home", display order 0, and active.
 */
@Entity(tableName = "categories")
data class CategoryEntity(
    @PrimaryKey val id: String,
    val name: String,
    val iconKey: String = "home",
    val displayOrder: Int = 0,
    val isActive: Boolean = true
)
