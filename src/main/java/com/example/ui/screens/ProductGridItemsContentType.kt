/*
 * Turns a per-product content type function into an index-based one by looking up items.
 */
package com.example.ui.screens

import com.example.data.local.entity.ProductEntity

internal class ProductGridItemsContentType(
    private val contentType: (ProductEntity) -> Any?,
    private val items: List<ProductEntity>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
