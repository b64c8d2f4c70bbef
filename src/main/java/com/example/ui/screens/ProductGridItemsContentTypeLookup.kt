/*
 * Turns a per-product content-type function into an index lookup by reading items[index]; an
 * out-of-range index throws.
 */
package com.example.ui.screens

class ProductGridItemsContentTypeLookup(
    private val contentType: (com.example.data.local.entity.ProductEntity) -> Any?,
    private val items: List<com.example.data.local.entity.ProductEntity>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
