@file:JvmName("ProductEntityKt")

package com.example.data.local.entity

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
