package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class CategoryItemContent(
    private val items: List<com.example.data.local.entity.CategoryEntity>,
    private val onCategoryClick: (String) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
    val category = items[index]

        // Chips here are never shown as selected, and a click passes the category name rather than
        // an id.
        com.example.ui.components.CategoryChip(
            name = category.name,
            isSelected = false,
            onClick = { onCategoryClick(category.name) }
        )
    }
}
