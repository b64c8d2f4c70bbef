/*
 * Implements ProductProvider by passing each read, remote refresh and admin write in this class to
 * a ManualProductProvider built from the same database and auth service. The one piece of its own
 * logic is the Shopee catalog sync. That sync first checks the admin token, then asks
 * ShopeeCatalogRepository to pull the remote catalog into the local database. It then turns the
 * repository's ShopeeApiResult into a Kotlin Result carrying a ShopeeSyncSummary.
 */
package com.example.data.backend

import com.example.data.local.AppDatabase
import com.example.data.local.entity.ProductEntity
import com.example.data.shopee.ShopeeApiResult
import com.example.data.shopee.ShopeeCatalogRepository
import com.example.data.shopee.SupabaseShopeeBackendService
import kotlinx.coroutines.flow.Flow

/**
 * Provedor de produtos que delega leituras e operações de admin ao ManualProductProvider.
 * A sincronização do catálogo Shopee ocorre via ShopeeCatalogRepository.
 */
class ShopeeAffiliateProductProvider(
    private val db: AppDatabase,
    private val authService: AuthBackendService,
    private val shopeeCatalogRepository: ShopeeCatalogRepository = ShopeeCatalogRepository(
        db,
        SupabaseShopeeBackendService()
    )
) : ProductProvider {

    /**
     * Built once per provider from the constructor's db and authService. The default repository
     * uses the same db, so products written by the sync show up in these flows.
     */
    private val delegate = ManualProductProvider(db, authService)

    override fun observeActiveProducts(): Flow<List<ProductEntity>> = delegate.observeActiveProducts()

    override fun observeActiveProductsByCategory(category: String): Flow<List<ProductEntity>> =
        delegate.observeActiveProductsByCategory(category)

    override fun searchActiveProducts(query: String): Flow<List<ProductEntity>> =
        delegate.searchActiveProducts(query)

    override suspend fun getProductById(id: String): ProductEntity? = delegate.getProductById(id)

    override fun observeProductById(id: String): Flow<ProductEntity?> = delegate.observeProductById(id)

    /**
     * This goes through the manual provider, not the Shopee repository, so a plain refresh never
     * runs the Shopee sync.
     */
    override suspend fun refreshCatalogFromRemote(token: String?): Result<Unit> =
        delegate.refreshCatalogFromRemote(token)

    override suspend fun saveProduct(adminToken: String, product: ProductEntity): Result<Unit> =
        delegate.saveProduct(adminToken, product)

    override suspend fun updateProductStatus(adminToken: String, productId: String, isActive: Boolean): Result<Unit> =
        delegate.updateProductStatus(adminToken, productId, isActive)

    override suspend fun archiveProduct(adminToken: String, productId: String, isArchived: Boolean): Result<Unit> =
        delegate.archiveProduct(adminToken, productId, isArchived)

    override suspend fun updateProductFeatured(adminToken: String, productId: String, isFeatured: Boolean): Result<Unit> =
        delegate.updateProductFeatured(adminToken, productId, isFeatured)

    override suspend fun updateProductOfferUrl(adminToken: String, productId: String, offerUrl: String): Result<Unit> =
        delegate.updateProductOfferUrl(adminToken, productId, offerUrl)

    override suspend fun deleteProduct(adminToken: String, productId: String): Result<Unit> =
        delegate.deleteProduct(adminToken, productId)

    /**
     * Sincroniza o catálogo Shopee com o banco local; exige token de administrador.
     */
    override suspend fun syncShopeeAffiliateCatalog(adminToken: String): Result<ShopeeSyncSummary> {
        // The token is checked before any remote call, so a rejected caller gets a
        // SecurityException and neither the repository nor the database is touched.
        if (!authService.verifyAdminToken(adminToken)) {
            return Result.failure(SecurityException("Acesso negado. Apenas administradores podem sincronizar produtos."))
        }

        // The same admin token is also handed on to the repository for the remote request.
        val result = shopeeCatalogRepository.syncRemoteCatalogToDatabase(adminToken)
        return when (result) {
            is ShopeeApiResult.Success -> {
                val data = result.data
                Result.success(
                    ShopeeSyncSummary(
                        itemsFetched = data.itemsFetched,
                        itemsUpdated = data.itemsUpdated,
                        message = data.message
                    )
                )
            }
            is ShopeeApiResult.Error -> Result.failure(Exception(result.error.message))
            is ShopeeApiResult.Empty -> Result.success(
                ShopeeSyncSummary(0, 0, message = "Nenhum produto novo na Shopee no momento.")
            )
            is ShopeeApiResult.Loading -> Result.success(
                ShopeeSyncSummary(0, 0, message = "Sincronização em andamento...")
            )
        }
    }
}
