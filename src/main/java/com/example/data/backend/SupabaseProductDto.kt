/*
 * Maps a product record decoded by Moshi into the local ProductEntity. Each field can arrive under
 * a snake_case or a camelCase key, and toEntity takes the snake_case value first, then the
 * camelCase one, then a default. Timestamps can be numbers or ISO-8601 strings, and a local helper
 * turns them into epoch milliseconds. The status string supplies the active and archived flags
 * when neither key variant carries them.
 */
package com.example.data.backend

import com.example.data.local.entity.ProductEntity
import com.squareup.moshi.Json
import java.time.Instant

/**
 * Every optional property defaults to null, so a payload that uses only one naming style still
 * decodes.
 */
data class SupabaseProductDto(
    val id: String,
    val name: String,
    val description: String? = null,
    
    // Both snake_case and camelCase keys are accepted
    @Json(name = "image_url") val image_url: String? = null,
    val imageUrl: String? = null,
    
    val images: String? = null,
    
    @Json(name = "current_price") val current_price: Double? = null,
    val currentPrice: Double? = null,
    
    @Json(name = "old_price") val old_price: Double? = null,
    val oldPrice: Double? = null,
    
    val discount: Int? = null,
    val category: String? = null,
    
    @Json(name = "offer_url") val offer_url: String? = null,
    val offerUrl: String? = null,
    
    val status: String? = null,
    val featured: Boolean? = null,
    
    @Json(name = "is_active") val is_active: Boolean? = null,
    val isActive: Boolean? = null,
    
    @Json(name = "is_archived") val is_archived: Boolean? = null,
    val isArchived: Boolean? = null,
    
    @Json(name = "created_at") val created_at: Any? = null,
    val createdAt: Any? = null,
    
    @Json(name = "updated_at") val updated_at: Any? = null,
    val updatedAt: Any? = null,
    
    @Json(name = "shopee_item_id") val shopee_item_id: String? = null,
    val shopeeItemId: String? = null,
    
    @Json(name = "shopee_shop_id") val shopee_shop_id: String? = null,
    val shopeeShopId: String? = null,
    
    @Json(name = "commission_rate") val commission_rate: Double? = null,
    val commissionRate: Double? = null,
    
    val rating: Double? = null,
    
    @Json(name = "sales_count") val sales_count: Int? = null,
    val salesCount: Int? = null,
    
    @Json(name = "shop_name") val shop_name: String? = null,
    val shopName: String? = null,
    
    @Json(name = "extra_shopee_data") val extra_shopee_data: String? = null,
    val extraShopeeData: String? = null,
    
    @Json(name = "last_sync_at") val last_sync_at: Any? = null,
    val lastSyncAt: Any? = null
) {
    fun toEntity(): ProductEntity {
        // Safe parser for different timestamp formats (Number or ISO String)
        fun parseTimestamp(ts: Any?): Long {
            // Numbers are used as they are, with any fraction cut off by toLong, and no unit
            // conversion is applied.
            return when (ts) {
                is Number -> ts.toLong()
                is String -> {
                    try {
                        // The string must be an ISO-8601 instant in UTC form, for example one
                        // ending in Z; any other text throws and falls through to the catch.
                        Instant.parse(ts).toEpochMilli()
                    } catch (e: Exception) {
                        // A bad string or a missing value becomes the time of conversion, so the
                        // mapping never fails on timestamps.
                        System.currentTimeMillis()
                    }
                }
                else -> System.currentTimeMillis()
            }
        }

        val derivedStatus = status ?: "ACTIVE"
        // Explicit flags override status. If no flag is present, a null status becomes ACTIVE,
        // giving active true and archived false; ARCHIVED gives false and true; any other status
        // gives false for both.
        val activeState = is_active ?: isActive ?: (derivedStatus == "ACTIVE")
        val archivedState = is_archived ?: isArchived ?: (derivedStatus == "ARCHIVED")

        // Required fields get fallbacks such as an empty string, 0.0, 0, false or Geral. The
        // Shopee fields, oldPrice and rating stay nullable. lastSyncAt is parsed only when
        // present, so it stays null, unlike createdAt and updatedAt, which fall back to the
        // current time.
        return ProductEntity(
            id = id,
            name = name,
            description = description ?: "",
            imageUrl = image_url ?: imageUrl ?: "",
            images = images ?: "",
            currentPrice = current_price ?: currentPrice ?: 0.0,
            oldPrice = old_price ?: oldPrice,
            discount = discount ?: 0,
            category = category ?: "Geral",
            offerUrl = offer_url ?: offerUrl ?: "",
            status = derivedStatus,
            featured = featured ?: false,
            isActive = activeState,
            isArchived = archivedState,
            createdAt = parseTimestamp(created_at ?: createdAt),
            updatedAt = parseTimestamp(updated_at ?: updatedAt),
            shopeeItemId = shopee_item_id ?: shopeeItemId,
            shopeeShopId = shopee_shop_id ?: shopeeShopId,
            commissionRate = commission_rate ?: commissionRate,
            rating = rating,
            salesCount = sales_count ?: salesCount,
            shopName = shop_name ?: shopName,
            extraShopeeData = extra_shopee_data ?: extraShopeeData,
            lastSyncAt = (last_sync_at ?: lastSyncAt)?.let { parseTimestamp(it) }
        )
    }
}
