/*
 * Describes one product category; iconUrl may be null, productCount defaults to zero.
 */
package com.example.data.shopee

data class ShopeeCategoryDto(
    val id: String,
    val name: String,
    val iconUrl: String? = null,
    val productCount: Int = 0
)
