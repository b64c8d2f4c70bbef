/*
 * Declares Room access to favorites, which link a userId to a productId with a timestamp. Reads
 * arrive as Flows of favorite rows or of the joined products, newest first, and as one-shot or
 * live existence checks. The Flow queries emit again when their tables change.
 */
package com.example.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.local.entity.FavoriteEntity
import com.example.data.local.entity.ProductEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface FavoriteDao {
    /**
     * The inner join drops favorites whose productId has no matching product, so this list can be
     * shorter than getFavoritesForUser.
     */
    @Query("SELECT p.* FROM products p INNER JOIN favorites f ON p.id = f.productId WHERE f.userId = :userId ORDER BY f.timestamp DESC")
    fun getFavoritedProductsForUser(userId: String): Flow<List<ProductEntity>>

    @Query("SELECT * FROM favorites WHERE userId = :userId ORDER BY timestamp DESC")
    fun getFavoritesForUser(userId: String): Flow<List<FavoriteEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFavorite(favorite: FavoriteEntity)

    @Query("DELETE FROM favorites WHERE userId = :userId AND productId = :productId")
    suspend fun removeFavorite(userId: String, productId: String)

    /**
     * EXISTS yields 0 or 1, which Room maps to false or true.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM favorites WHERE userId = :userId AND productId = :productId)")
    suspend fun isFavorite(userId: String, productId: String): Boolean

    @Query("SELECT EXISTS(SELECT 1 FROM favorites WHERE userId = :userId AND productId = :productId)")
    fun isFavoriteFlow(userId: String, productId: String): Flow<Boolean>
    
    /**
     * Removes the product from every user's favorites, not just one user's.
     */
    @Query("DELETE FROM favorites WHERE productId = :productId")
    suspend fun removeFavoritesByProductId(productId: String)

    @Query("DELETE FROM favorites")
    suspend fun deleteAllFavorites()
    
    /**
     * Counts rows across all users.
     */
    @Query("SELECT COUNT(*) FROM favorites")
    suspend fun getTotalFavoritesCount(): Int
}
