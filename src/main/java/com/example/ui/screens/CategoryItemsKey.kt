/*
 * Turns a per-category key function into one taking an index into items.
 */
package com.example.ui.screens

import com.example.data.local.entity.CategoryEntity

internal class CategoryItemsKey(
    private val key: (CategoryEntity) -> Any,
    private val items: List<CategoryEntity>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
