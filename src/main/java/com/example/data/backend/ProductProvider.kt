/*
 * Defines the product data contract: queries return Flows of product lists, or of a single
 * nullable product, plus one suspend lookup. Commands are suspend functions that report outcomes
 * as Result values, and every mutating one takes an admin token first.
 */
package com.example.data.backend

import com.example.data.local.entity.ProductEntity

import kotlinx.coroutines.flow.Flow

interface ProductProvider {
    fun observeActiveProducts(): Flow<List<ProductEntity>>
    fun observeActiveProductsByCategory(category: String): Flow<List<ProductEntity>>
    fun searchActiveProducts(query: String): Flow<List<ProductEntity>>
    fun observeProductById(id: String): Flow<ProductEntity?>
    suspend fun getProductById(id: String): ProductEntity?
    
    suspend fun refreshCatalogFromRemote(token: String? = null): Result<Unit>
    suspend fun saveProduct(adminToken: String, product: ProductEntity): Result<Unit>
    suspend fun archiveProduct(adminToken: String, productId: String, isArchived: Boolean): Result<Unit>
    suspend fun deleteProduct(adminToken: String, productId: String): Result<Unit>
    suspend fun updateProductStatus(adminToken: String, productId: String, isActive: Boolean): Result<Unit>
    suspend fun updateProductFeatured(adminToken: String, productId: String, isFeatured: Boolean): Result<Unit>
    suspend fun updateProductOfferUrl(adminToken: String, productId: String, offerUrl: String): Result<Unit>
    /**
     * Unlike the other commands, success carries a summary value instead of Unit.
     */
    suspend fun syncShopeeAffiliateCatalog(adminToken: String): Result<ShopeeSyncSummary>
}
