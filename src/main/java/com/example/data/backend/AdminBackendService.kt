/*
 * Gives an admin dashboard and catalog management, each gated on an admin token checked through
 * AuthBackendService. Dashboard figures are read straight from the local Room DAOs and packed into
 * AdminDashboardStats. Product changes and the Shopee sync are handed whole to ProductProvider,
 * which gets the token. Category saves and deletes go to SupabaseCatalogService first and only
 * then to the local cache. Admin configs are written only locally, and failures come back as
 * Result values rather than being thrown.
 */
package com.example.data.backend

import com.example.data.local.AppDatabase
import com.example.data.local.entity.AdminConfigEntity
import com.example.data.local.entity.CategoryEntity
import com.example.data.local.entity.ProductEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

/**
 * Serviço de administração global e analytics.
 */
class AdminBackendService(
    private val db: AppDatabase,
    private val authService: AuthBackendService,
    private val productProvider: ProductProvider,
    private val supabaseCatalogService: SupabaseCatalogService = SupabaseCatalogService()
) {

    // Analytics e Monitoramento de Dashboard Administrativo
    suspend fun getDashboardStats(adminToken: String): Result<AdminDashboardStats> {
        // A rejected token returns a failed Result before any count is read.
        if (!authService.verifyAdminToken(adminToken)) {
            return Result.failure(SecurityException("Acesso negado. Apenas administradores autorizados."))
        }

        val totalProducts = db.productDao().getTotalProductsCount()
        val activeProducts = db.productDao().getActiveProductsCount()
        val archivedProducts = db.productDao().getArchivedProductsCount()
        val usersTotal = db.userDao().getUserCount()
        val totalFavorites = db.favoriteDao().getTotalFavoritesCount()
        val views = db.analyticsDao().getTotalProductViews()
        val clicks = db.analyticsDao().getTotalOfferClicks()
        // Only the five most-clicked products are requested; how they are ranked is left to the
        // analytics DAO.
        val topClicked = db.analyticsDao().getTopClickedProducts(5)

        return Result.success(
            AdminDashboardStats(
                totalProducts = totalProducts,
                activeProducts = activeProducts,
                archivedProducts = archivedProducts,
                totalUsers = usersTotal,
                totalFavorites = totalFavorites,
                totalProductViews = views,
                totalOfferClicks = clicks,
                topClickedProducts = topClicked
            )
        )
    }

    // Consultas de Gerenciamento
    fun observeAllProductsAdmin(adminToken: String): Flow<List<ProductEntity>> {
        // The flow is cold, so the token is checked again each time it is collected; a rejected
        // token yields one empty list rather than an error, so callers cannot tell denial from an
        // empty catalog.
        return flow {
            if (authService.verifyAdminToken(adminToken)) emitAll(db.productDao().getAllProductsAdmin()) else emit(emptyList())
        }
    }

    fun observeAllCategoriesAdmin(): Flow<List<CategoryEntity>> {
        return db.categoryDao().getAllCategoriesAdmin()
    }

    fun observeAdminConfigs(): Flow<List<AdminConfigEntity>> {
        return db.adminConfigDao().getAllConfigs()
    }

    // Ações de Gerenciamento / Upserts / Deletes
    suspend fun saveProduct(adminToken: String, product: ProductEntity): Result<Unit> {
        // No token check is done here; any access control for product writes comes from
        // ProductProvider, which receives the token.
        return productProvider.saveProduct(adminToken, product)
    }

    suspend fun updateProductStatus(adminToken: String, productId: String, isActive: Boolean): Result<Unit> {
        return productProvider.updateProductStatus(adminToken, productId, isActive)
    }

    suspend fun archiveProduct(adminToken: String, productId: String, isArchived: Boolean): Result<Unit> {
        return productProvider.archiveProduct(adminToken, productId, isArchived)
    }

    suspend fun updateProductFeatured(adminToken: String, productId: String, isFeatured: Boolean): Result<Unit> {
        return productProvider.updateProductFeatured(adminToken, productId, isFeatured)
    }

    suspend fun updateProductOfferUrl(adminToken: String, productId: String, offerUrl: String): Result<Unit> {
        return productProvider.updateProductOfferUrl(adminToken, productId, offerUrl)
    }

    suspend fun deleteProduct(adminToken: String, productId: String): Result<Unit> {
        return productProvider.deleteProduct(adminToken, productId)
    }

    suspend fun saveCategory(adminToken: String, category: CategoryEntity): Result<Unit> {
        if (!authService.verifyAdminToken(adminToken)) {
            return Result.failure(SecurityException("Acesso negado."))
        }
        
        // 1. Salva na nuvem do Supabase primeiro
        try {
            supabaseCatalogService.saveRemoteCategory(adminToken, category)
        } catch (e: Exception) {
            return Result.failure(e)
        }

        // 2. Atualiza o cache local
        return try {
            db.categoryDao().insertCategory(category)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun deleteCategory(adminToken: String, categoryId: String): Result<Unit> {
        if (!authService.verifyAdminToken(adminToken)) {
            return Result.failure(SecurityException("Acesso negado."))
        }
        
        // 1. Remove do Supabase na nuvem
        try {
            supabaseCatalogService.deleteRemoteCategory(adminToken, categoryId)
        } catch (e: Exception) {
            return Result.failure(e)
        }

        // 2. Remove do cache local
        return try {
            db.categoryDao().deleteCategory(categoryId)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun saveAdminConfig(adminToken: String, key: String, value: String): Result<Unit> {
        if (!authService.verifyAdminToken(adminToken)) {
            return Result.failure(SecurityException("Acesso negado."))
        }
        return try {
            // Configs are stored only in the local database; updatedAt is wall-clock milliseconds
            // taken at the moment of saving.
            db.adminConfigDao().setConfig(
                AdminConfigEntity(
                    configKey = key,
                    configValue = value,
                    updatedAt = System.currentTimeMillis()
                )
            )
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun syncShopeeCatalog(adminToken: String): Result<ShopeeSyncSummary> {
        // The sync runs entirely inside ProductProvider, and its result, summary or failure, is
        // returned unchanged.
        return productProvider.syncShopeeAffiliateCatalog(adminToken)
    }

    // Limpeza para testes
    suspend fun resetTestUserAccounts(adminToken: String): Result<Unit> {
        if (!authService.verifyAdminToken(adminToken)) {
            return Result.failure(SecurityException("Acesso negado. Apenas administradores autorizados."))
        }
        return try {
            // Runs only after the admin check; any exception from the reset becomes a failed
            // Result instead of escaping.
            authService.resetUserAuthenticationData()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
