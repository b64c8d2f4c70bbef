/*
 * Converts a product between Shopee-style fields and the local ProductEntity, in both directions.
 * toEntity joins the gallery into one comma-separated string, records the flash-sale flag as a
 * marker in extraShopeeData, and always marks the entity active and not archived. fromEntity
 * reverses this and fills defaults where the entity holds nulls.
 */
package com.example.data.shopee

import com.example.data.local.entity.ProductEntity

/**
 * lastUpdated defaults to the clock time when the object is built, so two DTOs made from the same
 * data can differ in it.
 */
data class ShopeeProductDto(
    val id: String,
    val shopeeItemId: String? = null,
    val shopeeShopId: String? = null,
    val name: String,
    val description: String = "",
    val imageUrl: String,
    val galleryImages: List<String> = emptyList(),
    val currentPrice: Double,
    val originalPrice: Double? = null,
    val discountPercent: Int = 0,
    val category: String,
    val offerUrl: String,
    val rating: Double = 5.0,
    val salesCount: Int = 0,
    val shopName: String? = null,
    val commissionRate: Double? = null,
    val isFeatured: Boolean = false,
    val isFlashSale: Boolean = false,
    val lastUpdated: Long = System.currentTimeMillis()
) {
    fun toEntity(): ProductEntity {
        // lastUpdated fills both updatedAt and lastSyncAt; an empty gallery gives an empty images
        // string, which fromEntity reads back as an empty list.
        return ProductEntity(
            id = this.id,
            name = this.name,
            description = this.description,
            imageUrl = this.imageUrl,
            images = this.galleryImages.joinToString(","),
            currentPrice = this.currentPrice,
            oldPrice = this.originalPrice,
            discount = this.discountPercent,
            category = this.category,
            offerUrl = this.offerUrl,
            status = "ACTIVE",
            featured = this.isFeatured,
            isActive = true,
            isArchived = false,
            updatedAt = this.lastUpdated,
            shopeeItemId = this.shopeeItemId,
            shopeeShopId = this.shopeeShopId,
            commissionRate = this.commissionRate,
            rating = this.rating,
            salesCount = this.salesCount,
            shopName = this.shopName,
            extraShopeeData = if (this.isFlashSale) "FLASH_SALE" else null,
            lastSyncAt = this.lastUpdated
        )
    }

    companion object {
        fun fromEntity(entity: ProductEntity): ShopeeProductDto {
            // Gallery parsing trims each item and drops blank ones, so "a.jpg, ,b.jpg" becomes
            // [a.jpg, b.jpg], and a URL containing a comma would be split in two. lastSyncAt takes
            // precedence over updatedAt, and a null rating or salesCount becomes 5.0 or 0.
            return ShopeeProductDto(
                id = entity.id,
                shopeeItemId = entity.shopeeItemId,
                shopeeShopId = entity.shopeeShopId,
                name = entity.name,
                description = entity.description,
                imageUrl = entity.imageUrl,
                galleryImages = if (entity.images.isNotBlank()) entity.images.split(",").map { it.trim() }.filter { it.isNotBlank() } else emptyList(),
                currentPrice = entity.currentPrice,
                originalPrice = entity.oldPrice,
                discountPercent = entity.discount,
                category = entity.category,
                offerUrl = entity.offerUrl,
                rating = entity.rating ?: 5.0,
                salesCount = entity.salesCount ?: 0,
                shopName = entity.shopName,
                commissionRate = entity.commissionRate,
                isFeatured = entity.featured,
                isFlashSale = entity.extraShopeeData == "FLASH_SALE",
                lastUpdated = entity.lastSyncAt ?: entity.updatedAt
            )
        }
    }
}
