/*
 * Renders the product at a given index as a full-width card with 16 dp rounded corners in the
 * theme's surface color, and passes the card body to AdminProductsCardContent. The constructor
 * holds the product list, the featured, edit and archive callbacks, the currency formatter and the
 * shared productToDelete state. Each call forwards all of these unchanged for the indexed product.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.data.local.entity.ProductEntity
import java.text.NumberFormat

// Item content of the admin product list: one card per product.
internal class AdminProductsItemContent(
    private val items: List<ProductEntity>,
    private val onToggleFeatured: (ProductEntity, Boolean) -> Unit,
    private val onEdit: (ProductEntity) -> Unit,
    private val onArchive: (ProductEntity, Boolean) -> Unit,
    private val currencyFormat: NumberFormat,
    private val productToDelete: MutableState<ProductEntity?>,
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
      // The index must lie within items, because List.get throws IndexOutOfBoundsException for any
      // other value.
      val product = items.get(index)
      Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
      ) {
          // productToDelete is a single MutableState shared by every card.
          AdminProductsCardContent(
            product = product,
            onToggleFeatured = onToggleFeatured,
            onEdit = onEdit,
            onArchive = onArchive,
            currencyFormat = currencyFormat,
            productToDelete = productToDelete,
          )
      }
    }
}
