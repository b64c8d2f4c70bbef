/*
 * Turns a per-category content type function into an index-based one by looking up items.
 */
package com.example.ui.screens

import com.example.data.local.entity.CategoryEntity

internal class CategoryItemsContentType(
    private val contentType: (CategoryEntity) -> Any?,
    private val items: List<CategoryEntity>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
