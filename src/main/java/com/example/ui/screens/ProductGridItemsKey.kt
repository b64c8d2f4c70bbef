/*
 * Turns a per-product key function into one taking an index into items.
 */
package com.example.ui.screens

import com.example.data.local.entity.ProductEntity

internal class ProductGridItemsKey(
    private val key: (ProductEntity) -> Any,
    private val items: List<ProductEntity>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
