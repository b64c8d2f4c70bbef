/*
 * Pairs a product's original URL with its affiliate short link, timestamped at construction.
 */
package com.example.data.shopee

data class ShopeeAffiliateLinkDto(
    val productId: String,
    val originalUrl: String,
    val affiliateShortLink: String,
    val subId: String? = null,
    val generatedAt: Long = System.currentTimeMillis()
)
