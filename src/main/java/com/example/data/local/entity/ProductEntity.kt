package com.example.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Prices are plain Doubles, and discount is a whole percentage; the getters below treat discount 0
 * as absent.
 */
@Entity(tableName = "products")
data class ProductEntity(
    @PrimaryKey
    val id: String,
    val name: String,
    val description: String = "",
    val imageUrl: String,
    val images: String = "",
    val currentPrice: Double,
    val oldPrice: Double? = null,
    val discount: Int = 0,        // discount percentage; 0 means no/unknown discount
    val category: String,
    val offerUrl: String,
    val status: String = "ACTIVE",
    val featured: Boolean = false,
    val isActive: Boolean = true,
    val isArchived: Boolean = false,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val shopeeItemId: String? = null,
    val shopeeShopId: String? = null,
    val commissionRate: Double? = null,
    val rating: Double? = null,
    val salesCount: Int? = null,
    val shopName: String? = null,
    val extraShopeeData: String? = null,
    val lastSyncAt: Long? = null
) {
    /**
     * Returns the effective discount percentage to DISPLAY.
     * Priority:
     * 1. Explicit `discount` field when > 0 (capped at 100)
     * 2. Calculated from oldPrice vs currentPrice when discount = 0
     * 3. Returns 0 if no discount can be determined
     */
    fun getDiscountPercent(): Int {
        // Explicit discount field always wins
        if (discount > 0) return discount.coerceAtMost(100)

        // Fallback: calculate from price difference
        val old = oldPrice ?: return 0
        // Requiring old above current and above 0 keeps the division below off zero and its result
        // positive.
        if (!(old > currentPrice && old > 0 && currentPrice >= 0)) return 0

        // Example: old 200.0, current 150.0 gives 50 / 200 * 100 = 25. Math.round on a Double
        // returns Long, hence toInt.
        val calculated = Math.round((old - currentPrice) / old * 100).toInt()
        // Only show if it makes sense (between 1-99%)
        return if (calculated in 1..99) calculated else 0
    }

    /**
     * Returns original price for strikethrough display.
     * Falls back to oldPrice (possibly null) when no higher price can be determined.
     */
    fun getOriginalPrice(): Double? {
        // If oldPrice is explicitly set, use it
        if (oldPrice != null && oldPrice > currentPrice) return oldPrice

        // If we have a discount field, calculate original price
        if (discount > 0 && discount < 100 && currentPrice > 0) {
            // Reverses the discount: current 75.0 at discount 25 gives 75 / 0.75 = 100.0; discount
            // 100 is excluded to avoid dividing by zero.
            return currentPrice / (1.0 - discount.toDouble() / 100.0)
        }

        // Without a usable discount, original price can't be reliably calculated
        return oldPrice
    }
}

/**
 * Remove duplicatas por ID exato e por shopeeItemId
 * (sozinho e combinado com shopeeShopId, quando houver)
 */
fun List<ProductEntity>.deduplicateProducts(): List<ProductEntity> {
    val seenIds = mutableSetOf<String>()
    val seenShopeeIds = mutableSetOf<String>()
    val result = mutableListOf<ProductEntity>()
    
    for (product in this) {
        // Evita duplicatas por ID exato
        if (product.id in seenIds) continue
        
        // Evita duplicatas por shopeeItemId (produtos importados do Shopee)
        val shopeeKey = product.shopeeItemId?.trim()?.takeIf { it.isNotEmpty() }
        val uniqueKey = if (!product.shopeeShopId.isNullOrBlank()) {
            "${product.shopeeShopId}_${shopeeKey}"
        } else {
            shopeeKey
        }
        
        if (shopeeKey != null) {
            // The bare item id is always recorded, so a repeated item id is dropped even under a
            // different shop id.
            if (shopeeKey in seenShopeeIds || uniqueKey in seenShopeeIds) {
                continue
            }
            seenShopeeIds.add(shopeeKey)
            seenShopeeIds.add(uniqueKey ?: shopeeKey)
        }
        
        // Only kept products record their id, so the first occurrence wins and input order is
        // preserved.
        seenIds.add(product.id)
        result.add(product)
    }
    
    return result
}
