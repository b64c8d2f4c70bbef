/*
 * Serves product search, category listings, featured items, flash deals, discount listings,
 * product details, affiliate links and a catalog sync result from the in-memory list catalogData,
 * with no network calls. Each public suspend method either goes through simulateLatency first and
 * then filters or looks up catalogData, or hands the work to searchProducts. The category and
 * discount listings build a ShopeeSearchParams and call searchProducts, so they share its
 * filtering, sorting and 1-based paging. getFlashDeals repeats the same paging over offers. A page
 * with no rows becomes ShopeeApiResult.Empty, while an unknown product id or a blank admin token
 * becomes ShopeeApiResult.Error.
 */
package com.example.data.shopee

import kotlinx.coroutines.delay

class MockShopeeBackendService(private val simulateNetworkDelay: Boolean = false) : ShopeeBackendService {

    /**
     * Every lookup, filter and count in this class reads this list, and nothing here changes it.
     */
    private val catalogData: List<ShopeeProductDto> = ArrayList()

    /**
     * Only when the constructor flag is true does a call pause for 150 ms before doing its work.
     */
    private suspend fun simulateLatency() {
        if (simulateNetworkDelay) {
            delay(150)
        }
    }

    override suspend fun searchProducts(params: ShopeeSearchParams): ShopeeApiResult<List<ShopeeProductDto>> {
        simulateLatency()

        // The term is trimmed and lowercased once, and each field is lowercased before contains,
        // so matching ignores case; a blank term matches every product.
        val term = params.query.trim().lowercase()
        
        // A product is kept only if all five checks pass; the literal category "Tudo" matches
        // every category.
        val filtered = catalogData.filter { product ->
            val matchesCategory = params.category == "Tudo" || 
                                  product.category.equals(params.category, ignoreCase = true)
            
            // The ?. chain with == true makes a product with a null shopName count as not matching
            // on that field instead of failing.
            val matchesQuery = term.isBlank() || 
                               product.name.lowercase().contains(term) || 
                               product.description.lowercase().contains(term) ||
                               product.category.lowercase().contains(term) ||
                               product.shopName?.lowercase()?.contains(term) == true
            
            // A null bound skips its check, and both bounds are inclusive, so minPrice 50 keeps a
            // product priced at exactly 50.
            val matchesMinPrice = params.minPrice == null || product.currentPrice >= params.minPrice
            val matchesMaxPrice = params.maxPrice == null || product.currentPrice <= params.maxPrice
            // Unlike the price bounds, this check has no null case and applies on every search.
            val matchesDiscount = product.discountPercent >= params.minDiscount
            
            matchesCategory && matchesQuery && matchesMinPrice && matchesMaxPrice && matchesDiscount
        }

        // Determine sorting
        val sorted = when (params.sortBy) {
            "price_asc" -> filtered.sortedBy { it.currentPrice }
            "price_desc" -> filtered.sortedByDescending { it.currentPrice }
            "sales" -> filtered.sortedByDescending { it.salesCount }
            "discount" -> filtered.sortedByDescending { it.discountPercent }
            else -> filtered // any other value keeps the catalog ordering
        }

        // Apply paginação (Pagination)
        val startIndex = (params.page - 1) * params.pageSize
        // Pages count from 1, so page 2 with pageSize 10 starts at index 10; with 15 matches it
        // returns indices 10 to 14, and page 3 returns nothing.
        val paged = if (startIndex < sorted.size) {
            sorted.subList(startIndex, minOf(startIndex + params.pageSize, sorted.size))
        } else {
            emptyList()
        }

        // Callers get Empty rather than a Success holding an empty list.
        return if (paged.isEmpty()) {
            ShopeeApiResult.Empty
        } else {
            ShopeeApiResult.Success(paged)
        }
    }

    /**
     * Query, price bounds, discount and sort come from the ShopeeSearchParams defaults.
     */
    override suspend fun getProductsByCategory(category: String, page: Int, pageSize: Int): ShopeeApiResult<List<ShopeeProductDto>> {
        return searchProducts(
            ShopeeSearchParams(
                category = category,
                page = page,
                pageSize = pageSize
            )
        )
    }

    override suspend fun getFeaturedProducts(limit: Int): ShopeeApiResult<List<ShopeeProductDto>> {
        simulateLatency()
        // Featured products keep catalog order, and take returns at most limit of them.
        val featured = catalogData.filter { it.isFeatured }.take(limit)
        return if (featured.isEmpty()) {
            ShopeeApiResult.Empty
        } else {
            ShopeeApiResult.Success(featured)
        }
    }

    override suspend fun getFlashDeals(page: Int, pageSize: Int): ShopeeApiResult<List<ShopeeOfferDto>> {
        simulateLatency()
        
        // A product becomes a deal if it is a flash sale or has at least 20% off. The "Super
        // Oferta" badge needs 40% or more.
        val deals = catalogData.filter { it.isFlashSale || it.discountPercent >= 20 }
            .map { product ->
                ShopeeOfferDto(
                    id = "offer_${product.id}",
                    productId = product.id,
                    title = product.name,
                    badge = if (product.discountPercent >= 40) "Super Oferta ${product.discountPercent}% OFF" else "Oferta Relâmpago",
                    discountPercent = product.discountPercent,
                    currentPrice = product.currentPrice,
                    originalPrice = product.originalPrice,
                    offerUrl = product.offerUrl,
                    endsAtMillis = System.currentTimeMillis() + 86400000 // 24 hours expiration
                )
            }

        // Paging happens after the offers are built, so page numbers count offers, not catalog
        // products.
        val startIndex = (page - 1) * pageSize
        val paged = if (startIndex < deals.size) {
            deals.subList(startIndex, minOf(startIndex + pageSize, deals.size))
        } else {
            emptyList()
        }

        return if (paged.isEmpty()) {
            ShopeeApiResult.Empty
        } else {
            ShopeeApiResult.Success(paged)
        }
    }

    /**
     * Sorting by "discount" returns the largest discounts first.
     */
    override suspend fun getDiscountedProducts(minDiscountPercent: Int, page: Int, pageSize: Int): ShopeeApiResult<List<ShopeeProductDto>> {
        return searchProducts(
            ShopeeSearchParams(
                minDiscount = minDiscountPercent,
                page = page,
                pageSize = pageSize,
                sortBy = "discount"
            )
        )
    }

    override suspend fun getProductDetails(productId: String): ShopeeApiResult<ShopeeProductDto> {
        simulateLatency()
        // A product matches by either its own id or its shopeeItemId, and find returns the first
        // match in catalog order.
        val product = catalogData.find { it.id == productId || it.shopeeItemId == productId }
        return if (product != null) {
            ShopeeApiResult.Success(product)
        } else {
            ShopeeApiResult.Error(
                ShopeeError.EmptyDataError("Produto com ID '$productId' não encontrado no catálogo.")
            )
        }
    }

    override suspend fun generateAffiliateLink(
        productId: String,
        subId: String?
    ): ShopeeApiResult<ShopeeAffiliateLinkDto> {
        simulateLatency()
        val product = catalogData.find { it.id == productId || it.shopeeItemId == productId }
        // When no product matches, the link is built from the raw productId, so this method
        // returns Success even for unknown ids.
        val baseUrl = product?.offerUrl ?: "https://shopee.com.br/universal-link/product/$productId"
        // A null or blank subId, such as "  ", is replaced by a fixed default sub id.
        val cleanSubId = subId?.takeIf { it.isNotBlank() } ?: "app_kitty_casa"
        
        // Universal Link formatado dinamicamente para incluir e rastrear o sub_id do app
        val affiliateUrl = "$baseUrl?af_sub_id=$cleanSubId"

        return ShopeeApiResult.Success(
            data = ShopeeAffiliateLinkDto(
                productId = productId,
                originalUrl = baseUrl,
                affiliateShortLink = affiliateUrl,
                subId = cleanSubId,
                generatedAt = System.currentTimeMillis()
            )
        )
    }

    override suspend fun syncCatalog(
        adminToken: String,
        category: String?
    ): ShopeeApiResult<ShopeeCatalogSyncResult> {
        simulateLatency()
        // Only blankness is checked, and any non-blank token passes.
        if (adminToken.isBlank()) {
            return ShopeeApiResult.Error(
                ShopeeError.AuthenticationError("Token de administrador inválido ou expirado.")
            )
        }

        // The sync is reported as inserting every catalog item, with none updated or failed.
        return ShopeeApiResult.Success(
            data = ShopeeCatalogSyncResult(
                itemsFetched = catalogData.size,
                newItemsInserted = catalogData.size,
                itemsUpdated = 0,
                failedCount = 0,
                message = "Catálogo Shopee sincronizado com sucesso (${catalogData.size} itens processados)."
            )
        )
    }
}
