/*
 * Adapts a per-product span function to the index-based form. It resolves the product at the given
 * index and passes the span scope through unchanged.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import com.example.data.local.entity.ProductEntity

internal class ProductGridItemsSpan(
    private val span: (androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, ProductEntity) -> GridItemSpan,
    private val items: List<ProductEntity>,
) : (androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
