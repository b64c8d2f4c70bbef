package com.example.ui.screens

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class ProductGridItemContent(
    private val items: List<com.example.data.local.entity.ProductEntity>,
    private val favoriteIds: Set<String>,
    private val onProductClick: (String) -> Unit,
    private val onFavoriteToggle: (String) -> Unit,
    private val onOpenOffer: (String) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
    val product = items[index]

        com.example.ui.components.ProductCard(
            product = product,
            isFavorite = product.id in favoriteIds,
            onClick = onProductClick,
            onFavoriteClick = onFavoriteToggle,
            onOpenOffer = onOpenOffer,
            modifier = Modifier.width(220.dp),
        )
    }
}
