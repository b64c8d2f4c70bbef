/*
 * Declares the product queries Room runs. Whole-row writes replace or update, targeted UPDATEs
 * change one field plus updatedAt, and reads either return once or come as Flows. Listings for
 * shoppers treat a product as visible only when isActive is 1 and isArchived is 0.
 */
package com.example.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.data.local.entity.ProductEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ProductDao {
    /**
     * A product whose key already exists is replaced by the new row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertProduct(product: ProductEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(products: List<ProductEntity>)

    @Update
    suspend fun updateProduct(product: ProductEntity)

    /**
     * Newest createdAt first.
     */
    @Query("SELECT * FROM products WHERE isActive = 1 AND isArchived = 0 ORDER BY createdAt DESC")
    fun getActiveProducts(): Flow<List<ProductEntity>>

    @Query("SELECT * FROM products WHERE isActive = 1 AND isArchived = 0 AND category = :category ORDER BY createdAt DESC")
    fun getActiveProductsByCategory(category: String): Flow<List<ProductEntity>>

    /**
     * The query is wrapped in % wildcards, so "phone" matches any name, description or category
     * containing it. SQLite LIKE ignores ASCII case, and % or _ typed by the user act as wildcards
     * too. An empty query matches every visible product.
     */
    @Query("""
        SELECT * FROM products 
        WHERE isActive = 1 AND isArchived = 0 
          AND (name LIKE '%' || :query || '%' OR description LIKE '%' || :query || '%' OR category LIKE '%' || :query || '%')
        ORDER BY createdAt DESC
    """)
    fun searchActiveProducts(query: String): Flow<List<ProductEntity>>

    @Query("SELECT * FROM products WHERE id = :id LIMIT 1")
    suspend fun getProductById(id: String): ProductEntity?

    @Query("SELECT * FROM products WHERE shopeeItemId = :shopeeItemId LIMIT 1")
    suspend fun getProductByShopeeItemId(shopeeItemId: String): ProductEntity?

    @Query("SELECT * FROM products")
    suspend fun getAllProductsList(): List<ProductEntity>

    /**
     * Emits null while no row has the id, then emits the row once it is written.
     */
    @Query("SELECT * FROM products WHERE id = :id LIMIT 1")
    fun observeProductById(id: String): Flow<ProductEntity?>

    /**
     * Includes inactive and archived products, most recently updated first.
     */
    @Query("SELECT * FROM products ORDER BY updatedAt DESC")
    fun getAllProductsAdmin(): Flow<List<ProductEntity>>

    @Query("SELECT COUNT(*) FROM products")
    suspend fun getTotalProductsCount(): Int

    @Query("SELECT COUNT(*) FROM products WHERE isActive = 1 AND isArchived = 0")
    suspend fun getActiveProductsCount(): Int

    @Query("SELECT COUNT(*) FROM products WHERE isArchived = 1")
    suspend fun getArchivedProductsCount(): Int

    /**
     * updatedAt defaults to the time of the call.
     */
    @Query("UPDATE products SET isActive = :isActive, status = CASE WHEN :isActive = 1 THEN 'ACTIVE' ELSE 'INACTIVE' END, updatedAt = :updatedAt WHERE id = :id")
    suspend fun updateProductStatus(id: String, isActive: Boolean, updatedAt: Long = System.currentTimeMillis())

    /**
     * Unarchiving always sets status to ACTIVE, whatever isActive holds, and archiving leaves
     * isActive as it was.
     */
    @Query("UPDATE products SET isArchived = :isArchived, status = CASE WHEN :isArchived = 1 THEN 'ARCHIVED' ELSE 'ACTIVE' END, updatedAt = :updatedAt WHERE id = :id")
    suspend fun updateProductArchived(id: String, isArchived: Boolean, updatedAt: Long = System.currentTimeMillis())

    /**
     * Unlike the status and archive updates, this leaves status unchanged.
     */
    @Query("UPDATE products SET featured = :isFeatured, updatedAt = :updatedAt WHERE id = :id")
    suspend fun updateProductFeatured(id: String, isFeatured: Boolean, updatedAt: Long = System.currentTimeMillis())

    @Query("UPDATE products SET offerUrl = :offerUrl, updatedAt = :updatedAt WHERE id = :id")
    suspend fun updateProductOfferUrl(id: String, offerUrl: String, updatedAt: Long = System.currentTimeMillis())

    @Query("DELETE FROM products WHERE id = :id")
    suspend fun deleteProductById(id: String)
}
