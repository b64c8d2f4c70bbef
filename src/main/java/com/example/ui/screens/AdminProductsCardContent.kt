/*
 * One admin product card's body. The top row shows the product's image, name, category, prices,
 * discount and state. The bottom row holds the featured switch and the edit, archive and delete
 * actions. All values are read straight from the product; changes go out only through the
 * callbacks or the shared productToDelete slot, so what is shown updates only when the caller
 * supplies a new product. Prices use the caller's currencyFormat rather than formatPrice, so the
 * admin screen picks the locale.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Unarchive
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.data.local.entity.ProductEntity
import com.example.ui.components.ProductImage
import java.text.NumberFormat

/**
 * Body of one admin product card: image, name, prices and state, then the featured switch and the
 * edit, archive and delete actions. Delete only marks the product in productToDelete; the screen
 * asks for confirmation.
 */
@Composable
internal fun AdminProductsCardContent(
    product: ProductEntity,
    onToggleFeatured: (ProductEntity, Boolean) -> Unit,
    onEdit: (ProductEntity) -> Unit,
    onArchive: (ProductEntity, Boolean) -> Unit,
    currencyFormat: NumberFormat,
    productToDelete: MutableState<ProductEntity?>,
) {
    // The test tag includes product.id, so a test can find the card for one product.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp)
            .testTag("admin_product_${product.id}")
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A fixed 64.dp thumbnail with no zoom. ProductImage shows its placeholder at that
            // size when loading fails.
            ProductImage(
                imageUrl = product.imageUrl,
                contentDescription = product.name,
                modifier = Modifier
                    .size(64.dp)
                    .clip(RoundedCornerShape(12.dp))
            )
            Spacer(modifier = Modifier.width(12.dp))
            // weight(1f) lets the text take the width left after the thumbnail and spacer.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = product.name,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    text = product.category,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // The formatter comes from the caller, so all cards on the screen share its
                    // locale and currency.
                    Text(
                        text = currencyFormat.format(product.currentPrice),
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold
                    )
                    // The original price is shown only when it is not null and strictly above the
                    // current price. An equal value is hidden.
                    val originalPrice = product.getOriginalPrice()
                    if (originalPrice != null && originalPrice > product.currentPrice) {
                        Text(
                            text = currencyFormat.format(originalPrice),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textDecoration = TextDecoration.LineThrough
                        )
                    }
                    // Here the discount is shown as plain secondary-coloured text, not the
                    // DiscountBadge pill. Zero or less shows nothing.
                    val discount = product.getDiscountPercent()
                    if (discount > 0) {
                        Text(
                            text = "-$discount%",
                            style = MaterialTheme.typography.labelLarge,
                            color = MaterialTheme.colorScheme.secondary
                        )
                    }
                }
                // State line: archived wins over inactive, as an archived product is out of the
                // catalogue either way.
                Text(
                    text = when {
                        product.isArchived -> "Arquivado"
                        // Only reached when the product is not archived. A product that is both
                        // archived and inactive reads "Arquivado", and both non-active states use
                        // the error colour.
                        !product.isActive -> "Inativo"
                        else -> "Ativo"
                    },
                    style = MaterialTheme.typography.labelSmall,
                    color = if (product.isArchived || !product.isActive) MaterialTheme.colorScheme.error
                    else MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The switch shows product.featured and has no local state. It moves only after the
            // caller acts on onToggleFeatured and recomposes with an updated product.
            Switch(
                checked = product.featured,
                onCheckedChange = { checked -> onToggleFeatured(product, checked) },
                modifier = Modifier.testTag("admin_featured_${product.id}")
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = "Destaque",
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.weight(1f)
            )
            // Hands the product to the caller. Any editing happens outside this card.
            IconButton(
                onClick = { onEdit(product) },
                modifier = Modifier.testTag("admin_edit_${product.id}")
            ) {
                Icon(Icons.Filled.Edit, contentDescription = "Editar")
            }
            // Passes the opposite of the current flag: an archived product sends false
            // (unarchive), any other sends true.
            IconButton(
                onClick = { onArchive(product, !product.isArchived) },
                modifier = Modifier.testTag("admin_archive_${product.id}")
            ) {
                Icon(
                    imageVector = if (product.isArchived) Icons.Filled.Unarchive else Icons.Filled.Archive,
                    contentDescription = if (product.isArchived) "Desarquivar" else "Arquivar"
                )
            }
            // There is a single shared slot, so tapping delete on another card replaces the
            // pending product before confirmation.
            IconButton(
                onClick = { productToDelete.value = product },
                modifier = Modifier.testTag("admin_delete_${product.id}")
            ) {
                Icon(
                    Icons.Filled.Delete,
                    contentDescription = "Excluir",
                    tint = MaterialTheme.colorScheme.error
                )
            }
        }
    }
}
