package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.local.entity.ProductEntity
import com.example.ui.components.DiscountBadge
import com.example.ui.components.FavoriteHeartButton
import com.example.ui.components.ProductImage
import com.example.ui.components.ProductPrices

/**
 * Bottom sheet with the whole product: image, name, prices with the original one and the
 * discount, rating, shop, description, the favorite heart and the offer button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProductDetailModal(
    product: ProductEntity,
    isFavorited: Boolean,
    sheetState: SheetState,
    onClose: () -> Unit,
    onToggleFavorite: (ProductEntity) -> Unit,
    onOfferClick: (ProductEntity) -> Unit
) {
    ModalBottomSheet(
        onDismissRequest = onClose,
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.surface
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, end = 20.dp, bottom = 28.dp)
                .testTag("product_detail_${product.id}"),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Box {
                ProductImage(
                    imageUrl = product.imageUrl,
                    contentDescription = product.name,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(240.dp)
                        .clip(RoundedCornerShape(20.dp))
                )
                DiscountBadge(
                    product = product,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(12.dp)
                )
            }

            Row(verticalAlignment = Alignment.Top) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(text = product.name, style = MaterialTheme.typography.headlineMedium)
                    Text(
                        text = product.category,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                FavoriteHeartButton(
                    isFavorite = isFavorited,
                    onToggle = { onToggleFavorite(product) },
                    modifier = Modifier.testTag("detail_favorite_button"),
                    iconSize = 26.dp
                )
            }

            ProductPrices(product = product, priceFontSize = 24.sp)

            // Rating and sales only show when the catalogue has them.
            if (product.rating != null || product.salesCount != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (product.rating != null) {
                        Icon(
                            imageVector = Icons.Filled.Star,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.primary,
                            modifier = Modifier.size(18.dp)
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                        Text(
                            text = String.format("%.1f", product.rating).replace('.', ','),
                            style = MaterialTheme.typography.titleMedium
                        )
                    }
                    if (product.salesCount != null) {
                        Text(
                            text = (if (product.rating != null) "  ·  " else "") + "${product.salesCount} vendidos",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }

            if (!product.shopName.isNullOrBlank()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = Icons.Filled.Storefront,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.size(18.dp)
                    )
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(
                        text = "Vendido por ${product.shopName}",
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }

            if (product.description.isNotBlank()) {
                Text(text = "Descrição", style = MaterialTheme.typography.titleMedium)
                Text(
                    text = product.description,
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }

            Spacer(modifier = Modifier.height(4.dp))
            Button(
                onClick = { onOfferClick(product) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .testTag("detail_offer_button"),
                shape = RoundedCornerShape(14.dp)
            ) {
                Text("Ver oferta na loja")
            }
        }
    }
}
