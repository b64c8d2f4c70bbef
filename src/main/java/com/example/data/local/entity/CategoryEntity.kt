/*
 * Room row for a category, holding its name, icon key, sort position and active flag.
 */
package com.example.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * id and displayOrder are stored under the column names categoryId and orderValue, so raw queries
 * must use those names.
 */
@Entity(tableName = "categories")
data class CategoryEntity(
    @ColumnInfo(name = "categoryId")
    @PrimaryKey val id: String,
    val name: String,
    val iconKey: String = "home",
    @ColumnInfo(name = "orderValue")
    val displayOrder: Int = 0,
    val isActive: Boolean = true
)
