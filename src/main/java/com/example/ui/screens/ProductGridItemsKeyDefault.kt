/*
 * Maps every product to null, whatever its fields, as a key function.
 */
package com.example.ui.screens

import com.example.data.local.entity.ProductEntity

internal object ProductGridItemsKeyDefault : (ProductEntity) -> Nothing? {
    override fun invoke(item: ProductEntity): Nothing? = null
}
