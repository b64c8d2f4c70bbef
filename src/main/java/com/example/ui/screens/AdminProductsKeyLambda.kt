/*
 * Maps a list index to the key of the product at that position in items.
 */
package com.example.ui.screens

import com.example.data.local.entity.ProductEntity

internal class AdminProductsKeyLambda(
    private val key: (ProductEntity) -> Any,
    private val items: List<ProductEntity>,
) : (Int) -> Any {
  override operator fun invoke(index: Int): Any { return key.invoke(items[index]) }
}
