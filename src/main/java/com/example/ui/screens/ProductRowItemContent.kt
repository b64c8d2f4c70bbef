/*
 * Draws the product at a given index of a lazy row as a card 220dp wide. The product comes from
 * the items list held here, its favourite flag comes from favoriteIds, and the click, favourite
 * and offer callbacks are passed straight through to the card.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class ProductRowItemContent(
    private val items: List<com.example.data.local.entity.ProductEntity>,
    private val favoriteIds: Set<String>,
    private val onProductClick: (com.example.data.local.entity.ProductEntity) -> Unit,
    private val onFavoriteToggle: (com.example.data.local.entity.ProductEntity) -> Unit,
    private val onOpenOffer: (com.example.data.local.entity.ProductEntity) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
    // The index must fall within items, so the row's item count has to match this list.
    val product = items[index]

        com.example.ui.components.ProductCard(
            product = product,
            isFavorite = product.id in favoriteIds,
            onClick = onProductClick,
            onFavoriteToggle = onFavoriteToggle,
            onOpenInStore = onOpenOffer,
            modifier = Modifier.width(220.dp),
        )
    }
}
