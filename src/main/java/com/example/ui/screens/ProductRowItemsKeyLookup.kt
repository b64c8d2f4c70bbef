/*
 * Turns a per-product key function into an index lookup over items; an out-of-range index throws.
 */
package com.example.ui.screens

class ProductRowItemsKeyLookup(
    private val key: (com.example.data.local.entity.ProductEntity) -> Any,
    private val items: List<com.example.data.local.entity.ProductEntity>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
