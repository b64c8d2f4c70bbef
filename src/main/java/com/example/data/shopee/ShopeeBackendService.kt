/*
 * Declares suspending Shopee backend calls for deals, product lookups, search, affiliate links and
 * admin catalog sync, each wrapped in ShopeeApiResult.
 */
package com.example.data.shopee

interface ShopeeBackendService {
    
    // Products
    suspend fun getFlashDeals(page: Int = 1, pageSize: Int = 20): ShopeeApiResult<List<ShopeeOfferDto>>
    /**
     * Defaults ask for page 1 of 20 items discounted by at least 20 percent.
     */
    suspend fun getDiscountedProducts(minDiscountPercent: Int = 20, page: Int = 1, pageSize: Int = 20): ShopeeApiResult<List<ShopeeProductDto>>
    /**
     * Takes a limit instead of paging, defaulting to ten products.
     */
    suspend fun getFeaturedProducts(limit: Int = 10): ShopeeApiResult<List<ShopeeProductDto>>
    suspend fun getProductDetails(productId: String): ShopeeApiResult<ShopeeProductDto>
    suspend fun getProductsByCategory(category: String, page: Int = 1, pageSize: Int = 20): ShopeeApiResult<List<ShopeeProductDto>>
    
    // Search
    suspend fun searchProducts(params: ShopeeSearchParams): ShopeeApiResult<List<ShopeeProductDto>>
    
    // Affiliate Links
    suspend fun generateAffiliateLink(productId: String, subId: String? = null): ShopeeApiResult<ShopeeAffiliateLinkDto>
    
    // Sync
    suspend fun syncCatalog(adminToken: String, category: String? = null): ShopeeApiResult<ShopeeCatalogSyncResult>
}
