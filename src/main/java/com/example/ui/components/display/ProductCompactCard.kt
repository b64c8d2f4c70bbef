/*
 * Compact tile for dense grids, built from the shared ProductCard pieces: ProductImage,
 * DiscountBadge, FavoriteHeartButton and formatPrice. The zoom factor is read once from
 * zoomPercent and multiplied into the font, icon and button sizes. Paddings and corner radii stay
 * fixed. The prices are laid out here rather than through ProductPrices, so they can stack
 * vertically with their own sizes. The test tags match the other cards, so tests work across
 * layouts.
 */
package com.example.ui.components.display

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.local.entity.ProductEntity
import com.example.ui.components.DiscountBadge
import com.example.ui.components.FavoriteHeartButton
import com.example.ui.components.ProductImage
import com.example.ui.components.formatPrice

/**
 * Small tile for dense grids: image with badge and heart, one line of name, the prices stacked and
 * a cart button for the offer. Text and button sizes follow zoomPercent.
 */
@Composable
fun ProductCompactCard(
    product: ProductEntity,
    isFavorite: Boolean,
    onClick: (ProductEntity) -> Unit,
    onFavoriteToggle: (ProductEntity) -> Unit,
    onOpenInStore: (ProductEntity) -> Unit,
    zoomPercent: Int,
    modifier: Modifier = Modifier
) {
    // Computed once per composition and reused below. Only sizes multiplied by it change with
    // zoomPercent.
    val zoom = ProductLayoutHelper.getZoomFactor(zoomPercent)
    // May be null, in which case only the current price is shown.
    val originalPrice = product.getOriginalPrice()
    Card(
        onClick = { onClick(product) },
        modifier = modifier
            .fillMaxWidth()
            .testTag("product_card_${product.id}"),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        // The image is declared first so the badge and heart draw over it.
        Box {
            ProductImage(
                imageUrl = product.imageUrl,
                contentDescription = product.name,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
            )
            // The badge gets 4.dp padding, half the grid card's, to suit the smaller tile.
            DiscountBadge(
                product = product,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(4.dp)
            )
            // No extra padding here. Only the icon inside scales with zoom (18.dp times the
            // factor). The button's own size is not set by this call.
            FavoriteHeartButton(
                isFavorite = isFavorite,
                onToggle = { onFavoriteToggle(product) },
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .testTag("favorite_button_${product.id}"),
                iconSize = 18.dp * zoom
            )
        }
        Column(modifier = Modifier.padding(8.dp)) {
            // The name is always one line, so tiles in the same row keep the same height whatever
            // the name's length.
            Text(
                text = product.name,
                fontSize = 12.sp * zoom,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The price column takes weight(1f), the width left after the fixed-size cart button.
            // A long price therefore cannot push the button out of the tile.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = formatPrice(product.currentPrice),
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold,
                        fontSize = 13.sp * zoom,
                        maxLines = 1
                    )
                    // The original price is shown only when it is strictly above the current one,
                    // the same rule as ProductPrices.
                    if (originalPrice != null && originalPrice > product.currentPrice) {
                        Text(
                            text = formatPrice(originalPrice),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 10.sp * zoom,
                            textDecoration = TextDecoration.LineThrough,
                            maxLines = 1
                        )
                    }
                }
                // The cart button replaces the text button of the larger cards. Its tap goes to
                // onOpenInStore, not to the card's onClick.
                FilledIconButton(
                    onClick = { onOpenInStore(product) },
                    modifier = Modifier
                        .size(30.dp * zoom)
                        .testTag("offer_button_${product.id}")
                ) {
                    // The cart icon is about half the button size (16 against 30, both times
                    // zoom), so it stays centred with margin at any zoom.
                    Icon(
                        imageVector = Icons.Filled.ShoppingCart,
                        contentDescription = "Ver oferta",
                        modifier = Modifier.size(16.dp * zoom)
                    )
                }
            }
        }
    }
}
