/*
 * Turns a per-category key function into an index lookup over items; an out-of-range index throws.
 */
package com.example.ui.screens

class CategoryItemsKeyLookup(
    private val key: (com.example.data.local.entity.CategoryEntity) -> Any,
    private val items: List<com.example.data.local.entity.CategoryEntity>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
