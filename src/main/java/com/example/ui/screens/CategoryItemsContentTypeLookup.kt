/*
 * Turns a per-category content-type function into an index lookup by reading items[index]; an
 * out-of-range index throws.
 */
package com.example.ui.screens

class CategoryItemsContentTypeLookup(
    private val contentType: (com.example.data.local.entity.CategoryEntity) -> Any?,
    private val items: List<com.example.data.local.entity.CategoryEntity>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
