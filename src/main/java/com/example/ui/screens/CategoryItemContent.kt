package com.example.ui.screens

import androidx.compose.runtime.Composable
import com.example.data.local.entity.CategoryEntity
import com.example.ui.components.CategoryChip

/**
 * selectedCategory holds a category name, not an id. Home leaves it empty: chips there are never
 * shown as selected, and a click passes the category name rather than an id.
 */
internal class CategoryItemContent(
    private val items: List<CategoryEntity>,
    private val selectedCategory: String = "",
    private val onCategorySelected: (String) -> Unit,
) : @Composable (androidx.compose.foundation.lazy.LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        val category = items[index]
        CategoryChip(
            name = category.name,
            isSelected = selectedCategory.equals(category.name, ignoreCase = true),
            onClick = { onCategorySelected(category.name) }
        )
    }
}
