/*
 * Declares Room access to categories: a Flow of active categories and an admin Flow of all of
 * them, both in ascending orderValue, plus upserts, update, delete by categoryId and a count.
 */
package com.example.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.data.local.entity.CategoryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CategoryDao {
    /**
     * Rows whose isActive is not 1 appear only in getAllCategoriesAdmin.
     */
    @Query("SELECT * FROM categories WHERE isActive = 1 ORDER BY orderValue ASC")
    fun getActiveCategories(): Flow<List<CategoryEntity>>

    @Query("SELECT * FROM categories ORDER BY orderValue ASC")
    fun getAllCategoriesAdmin(): Flow<List<CategoryEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCategory(category: CategoryEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCategories(categories: List<CategoryEntity>)

    /**
     * Matches by primary key; a category that was never stored is left absent, whereas
     * insertCategory would add it.
     */
    @Update
    suspend fun updateCategory(category: CategoryEntity)

    @Query("DELETE FROM categories WHERE categoryId = :id")
    suspend fun deleteCategory(id: String)
    
    @Query("SELECT COUNT(*) FROM categories")
    suspend fun getCategoryCount(): Int
}
