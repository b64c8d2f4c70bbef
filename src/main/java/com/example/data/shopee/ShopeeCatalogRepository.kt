package com.example.data.shopee

import com.example.data.backend.SupabaseCatalogService
import com.example.data.local.AppDatabase
import com.example.data.local.entity.ProductEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

/**
 * Shopee catalogue repository: local product cache, remote Shopee queries through the backend service,
 * and admin-only multi-category catalogue sync into the local database.
 */
class ShopeeCatalogRepository(
    private val db: AppDatabase,
    val shopeeService: ShopeeBackendService = SupabaseShopeeBackendService()
) {
    private val productDao = db.productDao()

    /**
     * Observes the locally cached active products.
     */
    fun observeCachedProducts(): Flow<List<ProductEntity>> {
        return productDao.getActiveProducts()
    }

    fun observeCachedProductsByCategory(category: String): Flow<List<ProductEntity>> {
        // "Tudo" (in any case) or a blank category means no filter.
        return if (category.equals("Tudo", ignoreCase = true) || category.isBlank()) {
            productDao.getActiveProducts()
        } else {
            productDao.getActiveProductsByCategory(category)
        }
    }

    /**
     * Searches Shopee products through the backend service.
     */
    suspend fun searchRemoteProducts(params: ShopeeSearchParams): ShopeeApiResult<List<ShopeeProductDto>> {
        return shopeeService.searchProducts(params)
    }

    /**
     * Fetches flash sale deals from the backend service.
     */
    suspend fun getFlashDeals(page: Int = 1, pageSize: Int = 20): ShopeeApiResult<List<ShopeeOfferDto>> {
        return shopeeService.getFlashDeals(page, pageSize)
    }

    /**
     * Fetches the details of a single product from the backend service.
     */
    suspend fun getRemoteProductDetails(productId: String): ShopeeApiResult<ShopeeProductDto> {
        return shopeeService.getProductDetails(productId)
    }

    /**
     * Generates an affiliate link for a Shopee item through the backend service.
     */
    suspend fun generateAffiliateLink(productId: String, subId: String? = null): ShopeeApiResult<ShopeeAffiliateLinkDto> {
        return shopeeService.generateAffiliateLink(productId, subId)
    }

    /**
     * Refreshes the local catalogue without a token.
     */
    suspend fun initialize(): Result<Unit> {
        return refreshCatalog()
    }

    /**
     * Copies the active products and categories from the backend into the local database.
     */
    suspend fun refreshCatalog(token: String? = null): Result<Unit> = withContext(Dispatchers.IO) {
        val remoteService = SupabaseCatalogService()
        val remoteProductsResult = remoteService.fetchActiveProducts(token)
        if (remoteProductsResult.isFailure) {
            // When products fail, the method returns before categories are fetched, and no local
            // rows are changed.
            return@withContext Result.failure(remoteProductsResult.exceptionOrNull() ?: Exception("Falha ao sincronizar catálogo"))
        }

        // A successful but null payload is treated as an empty list.
        val remoteProducts = remoteProductsResult.getOrNull() ?: emptyList()
        for (product in remoteProducts) {
            val shopeeItemId = product.shopeeItemId?.trim()?.takeIf { id -> id.isNotEmpty() }
            // Lookup is by id first, with the Shopee item ID as a fallback.
            var existing = productDao.getProductById(product.id)
            
            // Fall back to matching by Shopee item ID when no row has the same id.
            if (existing == null && shopeeItemId != null) {
                existing = productDao.getProductByShopeeItemId(shopeeItemId)
            }

            if (existing != null) {
                // Keep the existing row's id and creation time
                val updated = product.copy(
                    id = existing.id,
                    createdAt = existing.createdAt,
                    updatedAt = System.currentTimeMillis(),
                    lastSyncAt = System.currentTimeMillis()
                )
                // The written row carries the existing id and createdAt, so it targets the matched
                // row rather than adding a new one.
                productDao.insertProduct(updated)
            } else {
                // Insert new item, setting a creation time if it has none
                val inserted = product.copy(
                    createdAt = if (product.createdAt > 0L) product.createdAt else System.currentTimeMillis(),
                    updatedAt = System.currentTimeMillis(),
                    lastSyncAt = System.currentTimeMillis()
                )
                productDao.insertProduct(inserted)
            }
        }

        // A category failure is ignored and the refresh still reports success. An empty list
        // leaves the local categories untouched.
        val remoteCategoriesResult = remoteService.fetchActiveCategories(token)
        if (remoteCategoriesResult.isSuccess) {
            val remoteCategories = remoteCategoriesResult.getOrNull() ?: emptyList()
            if (remoteCategories.isNotEmpty()) {
                db.categoryDao().insertCategories(remoteCategories)
            }
        }

        Result.success(Unit)
    }

    /**
     * Syncs the Shopee catalogue into the database by searching each requested category.
     * Requires an admin token; duplicates are detected by Shopee item ID and by product id.
     */
    suspend fun syncRemoteCatalogToDatabase(
        adminToken: String,
        category: String? = null
    ): ShopeeApiResult<ShopeeCatalogSyncResult> = withContext(Dispatchers.IO) {
        // A blank token is rejected before any network call is made.
        if (adminToken.isBlank()) {
            return@withContext ShopeeApiResult.Error(ShopeeError.AuthenticationError("Operação restrita a administradores autenticados."))
        }

        // Choose categories to search for
        val categoriesToSearch = if (category.isNullOrBlank() || category.equals("Tudo", ignoreCase = true)) {
            // "Tudo" or no category expands to these fixed search keywords, which run one after
            // another.
            listOf("Cozinha", "Sala", "Quarto", "Banheiro", "Papelaria")
        } else {
            listOf(category)
        }

        // This set lives across all category loops, so an item returned under two keywords is
        // written only once. For example, item 123 of shop 9 found under both "Cozinha" and "Sala"
        // adds 2 to the fetched total but is kept only for "Cozinha".
        val processedShopeeIds = mutableSetOf<String>()
        var totalFetchedFromShopee = 0
        var totalInsertedNewItems = 0
        var totalUpdatedDuplicates = 0
        var searchError: ShopeeApiResult.Error? = null

        for (catItem in categoriesToSearch) {
            // Each category makes one request, so only the first page of up to 100 results is
            // synced.
            val searchParams = ShopeeSearchParams(query = catItem, pageSize = 100)
            val searchResult = shopeeService.searchProducts(searchParams)

            // A failed category search is skipped here and its error returned after the loop, so the
            // other categories are still synced.
            if (searchResult is ShopeeApiResult.Error) searchError = searchResult
            if (searchResult is ShopeeApiResult.Success) {
                val fetchedProducts = searchResult.data
                // This counts the raw page size before deduplication, so it can exceed inserted
                // plus updated.
                totalFetchedFromShopee += fetchedProducts.size

                val productsToInsert = mutableListOf<ProductEntity>()
                val productsToUpdate = mutableListOf<Pair<ProductEntity, ProductEntity>>() // Incoming entity -> Existing entity

                // Deduplicate from page responses using shopeeItemId or combined key
                val uniqueIncomingItems = fetchedProducts.filter { dto ->
                    val itemIdCandidate = dto.shopeeItemId?.trim()?.takeIf { it.isNotEmpty() }
                    if (itemIdCandidate != null) {
                        val fallbackCombinedKey = if (!dto.shopeeShopId.isNullOrBlank()) {
                            "${dto.shopeeShopId}_${itemIdCandidate}"
                        } else {
                            itemIdCandidate
                        }
                        // Both the bare item ID and the shop-qualified key are recorded, and a hit
                        // on either one drops the DTO.
                        if (processedShopeeIds.contains(itemIdCandidate) || processedShopeeIds.contains(fallbackCombinedKey)) {
                            false
                        } else {
                            processedShopeeIds.add(itemIdCandidate)
                            processedShopeeIds.add(fallbackCombinedKey)
                            true
                        }
                    } else {
                        // Items without a Shopee item ID are never deduplicated here and rely only
                        // on the id lookup below.
                        true // keep if no item ID
                    }
                }

                uniqueIncomingItems.forEach { dto ->
                    val incomingEntity = dto.toEntity()

                    // Match against database row
                    val shopeeIdCandidate = incomingEntity.shopeeItemId?.trim()?.takeIf { it.isNotEmpty() }
                    // This sync matches by Shopee item ID first and by id second, which is the
                    // reverse of refreshCatalog.
                    var existingEntity = if (shopeeIdCandidate != null) {
                        productDao.getProductByShopeeItemId(shopeeIdCandidate)
                    } else {
                        null
                    }
                    if (existingEntity == null) {
                        // Fallback check by primary key ID
                        existingEntity = productDao.getProductById(incomingEntity.id)
                    }

                    if (existingEntity != null) {
                        productsToUpdate.add(Pair(incomingEntity, existingEntity))
                    } else {
                        productsToInsert.add(incomingEntity)
                    }
                }

                // Execute updates (preserving local active/archived states)
                productsToUpdate.forEach { (incoming, existing) ->
                    val updatedEntity = incoming.copy(
                        id = existing.id,
                        isActive = existing.isActive,
                        isArchived = existing.isArchived,
                        createdAt = existing.createdAt,
                        updatedAt = System.currentTimeMillis(),
                        lastSyncAt = System.currentTimeMillis()
                    )
                    productDao.insertProduct(updatedEntity)
                    totalUpdatedDuplicates++
                }

                // Insert new ones
                productsToInsert.forEach { incoming ->
                    val newItem = incoming.copy(
                        createdAt = System.currentTimeMillis(),
                        updatedAt = System.currentTimeMillis(),
                        lastSyncAt = System.currentTimeMillis()
                    )
                    // createdAt is always reset to now here, even if the incoming entity carries
                    // its own value.
                    productDao.insertProduct(newItem)
                    totalInsertedNewItems++
                }
            }
        }

        searchError?.let { return@withContext it }
        // Return sync results
        ShopeeApiResult.Success(
            ShopeeCatalogSyncResult(
                totalFetchedFromShopee,
                totalUpdatedDuplicates,
                totalInsertedNewItems,
                0,
                message = "Catálogo Shopee sincronizado com sucesso (${totalInsertedNewItems} novos adicionados, ${totalUpdatedDuplicates} atualizados)."
            )
        )
    }
}
