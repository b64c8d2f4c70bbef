/*
 * Renders one product cell of a lazy grid by index, choosing the card composable from the view
 * mode. Favorite state is looked up by product id in the given set. The click, favorite and offer
 * callbacks pass through unchanged. Only the list and compact cards receive the zoom percentage.
 */
package com.example.ui.screens

import androidx.compose.runtime.Composable
import com.example.data.local.entity.ProductEntity
import com.example.ui.components.ProductCard
import com.example.ui.components.display.ProductCompactCard
import com.example.ui.components.display.ProductListCard
import com.example.ui.components.display.ProductViewMode

/**
 * Holds the product list, favorites and callbacks captured when the grid content is built; each
 * invocation reads from them.
 */
internal class ProductGridItemContent(
    private val items: List<ProductEntity>,
    private val favoriteIds: Set<String>,
    private val viewMode: ProductViewMode,
    private val onProductClick: (ProductEntity) -> Unit,
    private val onFavoriteToggle: (ProductEntity) -> Unit,
    private val onOpenOffer: (ProductEntity) -> Unit,
    private val zoomPercent: Int,
) : @Composable (androidx.compose.foundation.lazy.grid.LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: androidx.compose.foundation.lazy.grid.LazyGridItemScope, index: Int) {
        // The index must lie within items, or the list lookup fails.
        val product = items[index]
        // A product counts as favorite only if its id is in favoriteIds, so an empty set marks
        // none.
        val isFav = favoriteIds.contains(product.id)
        when (viewMode) {
            ProductViewMode.GRID -> ProductCard(
                product = product,
                isFavorite = isFav,
                onClick = onProductClick,
                onFavoriteToggle = onFavoriteToggle,
                onOpenInStore = onOpenOffer
            )
            ProductViewMode.LIST -> ProductListCard(
                product = product,
                isFavorite = isFav,
                onClick = onProductClick,
                onFavoriteToggle = onFavoriteToggle,
                onOpenInStore = onOpenOffer,
                zoomPercent = zoomPercent
            )
            ProductViewMode.COMPACT -> ProductCompactCard(
                product = product,
                isFavorite = isFav,
                onClick = onProductClick,
                onFavoriteToggle = onFavoriteToggle,
                onOpenInStore = onOpenOffer,
                zoomPercent = zoomPercent
            )
        }
    }
}
