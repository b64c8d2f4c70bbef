package com.example.data.shopee

/**
 * Representa uma oferta de produto da Shopee.
 */
data class ShopeeOfferDto(
    val id: String,
    val productId: String,
    val title: String,
    val badge: String = "Oferta Especial",
    val discountPercent: Int,
    val currentPrice: Double,
    val originalPrice: Double?,
    val offerUrl: String,
    val endsAtMillis: Long? = null
)
