/*
 * Serves the product catalog from a local database and keeps it aligned with a Supabase backend.
 * Reads return DAO flows, and the list queries are wrapped in per-query flow types.
 * refreshCatalogFromRemote fetches remote products and categories on the IO dispatcher and writes
 * them locally, and a mutex keeps two refreshes from overlapping. Every admin write first checks
 * the token through authService, then changes the remote record, and only then mirrors the change
 * locally. If the remote call throws, the local data stays untouched and a failure Result is
 * returned.
 */
package com.example.data.backend

import android.util.Log
import com.example.data.local.AppDatabase
import com.example.data.local.entity.ProductEntity
import com.example.data.local.entity.deduplicateProducts
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex

class ManualProductProvider(
    private val db: AppDatabase,
    private val authService: AuthBackendService,
    private val supabaseCatalogService: SupabaseCatalogService = SupabaseCatalogService()
) : ProductProvider {
    private val productDao = db.productDao()
    /**
     * Lets a second concurrent refresh detect a running sync and bail out instead of waiting for
     * it.
     */
    private val syncMutex = Mutex()

    override fun observeActiveProducts(): Flow<List<ProductEntity>> =
        ActiveProductsFlow(productDao.getActiveProducts())

    override fun observeActiveProductsByCategory(category: String): Flow<List<ProductEntity>> {
        // The match is case-insensitive, so "Tudo", "tudo" and a blank or whitespace-only category
        // all query every active product instead of filtering by category.
        return ActiveProductsByCategoryFlow(if (category.equals("Tudo", ignoreCase = true) || category.isBlank()) {
            productDao.getActiveProducts()
        } else {
            productDao.getActiveProductsByCategory(category)
        })
    }

    override fun searchActiveProducts(query: String): Flow<List<ProductEntity>> {
        // Only surrounding whitespace is removed, so "  sofa " searches for "sofa" while inner
        // spaces are kept.
        return SearchActiveProductsFlow(productDao.searchActiveProducts(query.trim()))
    }

    override suspend fun getProductById(id: String): ProductEntity? = productDao.getProductById(id)

    override fun observeProductById(id: String): Flow<ProductEntity?> {
        return productDao.observeProductById(id)
    }

    override suspend fun refreshCatalogFromRemote(token: String?): Result<Unit> = withContext(Dispatchers.IO) {
        // tryLock does not suspend. A caller arriving mid-sync gets success at once, so it cannot
        // tell a skipped refresh from a finished one.
        if (!syncMutex.tryLock()) {
            Log.d("KittyCasaSync", "Catalog sync already in progress, skipping duplicate request")
            return@withContext Result.success(Unit)
        }
        // The lock is taken before this try, so the finally below unlocks only a mutex this call
        // actually holds.
        try {
            Log.i("KittyCasaSync", "Catalog sync started")
            val remoteProductsResult = supabaseCatalogService.fetchActiveProducts(token)
            if (remoteProductsResult.isFailure) {
                // The generic exception is a fallback used only when the failed Result carries no
                // exception.
                val err = remoteProductsResult.exceptionOrNull() ?: Exception("Falha ao buscar produtos no Supabase")
                Log.e("KittyCasaSync", "Catalog sync failed: ${err.message}", err)
                return@withContext Result.failure(err)
            }
            val remoteProducts = remoteProductsResult.getOrNull() ?: emptyList()
            Log.i("KittyCasaSync", "Remote products fetched: ${remoteProducts.size}")
            
            var insertedCount = 0
            // An empty remote list writes nothing. Nothing in this method deletes local products
            // that are missing remotely.
            if (remoteProducts.isNotEmpty()) {
                val uniqueRemoteProducts = remoteProducts.deduplicateProducts()
                // Each product is written one at a time, with no batch or transaction shown. A DAO
                // exception partway leaves the earlier writes in place and jumps to the catch
                // below.
                uniqueRemoteProducts.forEach { remote ->
                    // Match by ID first, then fall back to the Shopee item ID so existing
                    // local records are updated instead of duplicated.
                    val shopeeId = remote.shopeeItemId?.trim()?.takeIf { it.isNotEmpty() }
                    val localById = productDao.getProductById(remote.id)
                    // The Shopee lookup runs only when no local row shares the remote id and the
                    // trimmed Shopee id is non-empty. Example: remote id "r1" is not found
                    // locally, and shopeeItemId " 123 " trims to "123" and matches local "l9", so
                    // the data is written as "l9".
                    val localByShopeeId = if (localById == null && shopeeId != null) {
                        productDao.getProductByShopeeItemId(shopeeId)
                    } else null
                    val existingLocal = localById ?: localByShopeeId

                    if (existingLocal != null) {
                        // Keeps the local id and creation time, so the remote row's own id is
                        // dropped. Both timestamps come from separate clock reads and may differ
                        // by a millisecond or so.
                        productDao.insertProduct(
                            remote.copy(
                                id = existingLocal.id,
                                createdAt = existingLocal.createdAt,
                                updatedAt = System.currentTimeMillis(),
                                lastSyncAt = System.currentTimeMillis()
                            )
                        )
                    } else {
                        productDao.insertProduct(
                            remote.copy(
                                createdAt = if (remote.createdAt > 0) remote.createdAt else System.currentTimeMillis(),
                                updatedAt = System.currentTimeMillis(),
                                lastSyncAt = System.currentTimeMillis()
                            )
                        )
                    }
                    // Counts updates and new rows alike, so the logged number is the number of
                    // products written after deduplication.
                    insertedCount++
                }
            }
            Log.i("KittyCasaSync", "Products inserted/updated: $insertedCount")

            // Sync active categories from Supabase
            val remoteCategoriesResult = supabaseCatalogService.fetchActiveCategories(token)
            // A category fetch failure only logs a warning. The sync still returns success, and
            // the products written above remain.
            if (remoteCategoriesResult.isSuccess) {
                val remoteCategories = remoteCategoriesResult.getOrNull() ?: emptyList()
                // An empty category list skips the insert, leaving the local categories as they
                // were.
                if (remoteCategories.isNotEmpty()) {
                    db.categoryDao().insertCategories(remoteCategories)
                    Log.d("KittyCasaSync", "Categories synchronized: ${remoteCategories.size}")
                }
            } else {
                Log.w("KittyCasaSync", "Categories sync warning: ${remoteCategoriesResult.exceptionOrNull()?.message}")
            }

            Log.i("KittyCasaSync", "Catalog sync completed successfully")
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e("KittyCasaSync", "Catalog sync failed: ${e.message}", e)
            Result.failure(e)
        } finally {
            syncMutex.unlock()
        }
    }

    override suspend fun saveProduct(adminToken: String, product: ProductEntity): Result<Unit> {
        // The token is checked before any remote or local work, and a non-admin gets a
        // SecurityException inside the Result, not a thrown one.
        val isAdmin = authService.verifyAdminToken(adminToken)
        if (!isAdmin) return Result.failure(SecurityException("Acesso negado. Apenas administradores podem salvar produtos."))
        
        return try {
            // Runs before the local write, so a thrown remote error returns failure with the local
            // copy unchanged.
            supabaseCatalogService.saveRemoteProduct(adminToken, product)
            // The local insert is tried twice. If the second attempt also throws, the outer catch
            // returns failure even though the remote save already happened.
            try {
                productDao.insertProduct(product)
            } catch (e: Exception) {
                // Nova tentativa de salvar localmente se a primeira inserção falhar
                productDao.insertProduct(product)
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun updateProductStatus(adminToken: String, productId: String, isActive: Boolean): Result<Unit> {
        val isAdmin = authService.verifyAdminToken(adminToken)
        if (!isAdmin) return Result.failure(SecurityException("Acesso negado. Apenas administradores podem alterar o status de produtos."))
        
        val newStatusStr = if (isActive) "ACTIVE" else "INACTIVE"
        return try {
            // Sends both fields so the remote boolean and status string agree, for example false
            // becomes is_active=false with status "INACTIVE". Locally only the boolean is passed
            // to the DAO.
            val updates = mapOf("is_active" to isActive, "status" to newStatusStr)
            supabaseCatalogService.patchRemoteProduct(adminToken, productId, updates)
            try {
                productDao.updateProductStatus(productId, isActive)
            } catch (e: Exception) {
                productDao.updateProductStatus(productId, isActive)
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun archiveProduct(adminToken: String, productId: String, isArchived: Boolean): Result<Unit> {
        val isAdmin = authService.verifyAdminToken(adminToken)
        if (!isAdmin) return Result.failure(SecurityException("Acesso negado. Apenas administradores podem arquivar produtos."))
        
        // Un-archiving always sends status "ACTIVE", whatever the product's status was before it
        // was archived.
        val newStatusStr = if (isArchived) "ARCHIVED" else "ACTIVE"
        return try {
            val updates = mapOf("is_archived" to isArchived, "status" to newStatusStr)
            supabaseCatalogService.patchRemoteProduct(adminToken, productId, updates)
            try {
                productDao.updateProductArchived(productId, isArchived)
            } catch (e: Exception) {
                productDao.updateProductArchived(productId, isArchived)
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun updateProductFeatured(adminToken: String, productId: String, isFeatured: Boolean): Result<Unit> {
        val isAdmin = authService.verifyAdminToken(adminToken)
        if (!isAdmin) return Result.failure(SecurityException("Acesso negado. Apenas administradores podem alterar o destaque."))
        
        return try {
            val updates = mapOf("featured" to isFeatured)
            supabaseCatalogService.patchRemoteProduct(adminToken, productId, updates)
            try {
                productDao.updateProductFeatured(productId, isFeatured)
            } catch (e: Exception) {
                productDao.updateProductFeatured(productId, isFeatured)
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun updateProductOfferUrl(adminToken: String, productId: String, offerUrl: String): Result<Unit> {
        val isAdmin = authService.verifyAdminToken(adminToken)
        if (!isAdmin) return Result.failure(SecurityException("Acesso negado. Apenas administradores podem atualizar links de oferta."))
        
        return try {
            // The URL is trimmed before both the remote patch and the local update, so both stores
            // receive the same value.
            val updates = mapOf("offer_url" to offerUrl.trim())
            supabaseCatalogService.patchRemoteProduct(adminToken, productId, updates)
            try {
                productDao.updateProductOfferUrl(productId, offerUrl.trim())
            } catch (e: Exception) {
                productDao.updateProductOfferUrl(productId, offerUrl.trim())
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun deleteProduct(adminToken: String, productId: String): Result<Unit> {
        val isAdmin = authService.verifyAdminToken(adminToken)
        if (!isAdmin) return Result.failure(SecurityException("Acesso negado. Apenas administradores podem excluir produtos."))
        
        return try {
            supabaseCatalogService.deleteRemoteProduct(adminToken, productId)
            // Favorites pointing at the product are removed before the product row. The retry
            // repeats both steps in the same order.
            try {
                db.favoriteDao().removeFavoritesByProductId(productId)
                productDao.deleteProductById(productId)
            } catch (e: Exception) {
                db.favoriteDao().removeFavoritesByProductId(productId)
                productDao.deleteProductById(productId)
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Only the admin check runs. No remote service or DAO is called before the fixed summary is
     * returned.
     */
    override suspend fun syncShopeeAffiliateCatalog(adminToken: String): Result<ShopeeSyncSummary> {
        val isAdmin = authService.verifyAdminToken(adminToken)
        if (!isAdmin) return Result.failure(SecurityException("Acesso negado. Apenas administradores podem sincronizar produtos."))
        
        // Placeholder: no products are synchronized yet
        val status = "Camada de integração com o backend proxy da Shopee Open API pronta e desacoplada."
        // Returns success with two zero counts and a fixed message, whatever state the catalog is
        // in.
        return Result.success(ShopeeSyncSummary(0, 0, message = status))
    }
}
