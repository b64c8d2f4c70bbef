/*
 * Horizontal list card: the image and its discount badge on the left, then a weighted text column
 * with the name, shop or category, prices and an action row. The zoom factor from zoomPercent
 * scales the image size, the text sizes and the price size passed to ProductPrices. The heart icon
 * and the paddings keep their fixed sizes. The tap rules match the grid card: the buttons handle
 * their own taps, and the rest of the card calls onClick.
 */
package com.example.ui.components.display

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.local.entity.ProductEntity
import com.example.ui.components.DiscountBadge
import com.example.ui.components.FavoriteHeartButton
import com.example.ui.components.ProductImage
import com.example.ui.components.ProductPrices

/**
 * List row: image on the left, then name, shop or category, prices, the favorite heart and the
 * offer button. Image and text sizes follow zoomPercent.
 */
@Composable
fun ProductListCard(
    product: ProductEntity,
    isFavorite: Boolean,
    onClick: (ProductEntity) -> Unit,
    onFavoriteToggle: (ProductEntity) -> Unit,
    onOpenInStore: (ProductEntity) -> Unit,
    zoomPercent: Int,
    modifier: Modifier = Modifier
) {
    // Read once and multiplied into the sizes below.
    val zoom = ProductLayoutHelper.getZoomFactor(zoomPercent)
    Card(
        onClick = { onClick(product) },
        modifier = modifier
            .fillMaxWidth()
            .testTag("product_card_${product.id}"),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        // The 10.dp padding is fixed and does not follow zoom.
        Row(
            modifier = Modifier.padding(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The Box holds only the image and badge, so the badge overlays the image's top-left
            // corner.
            Box {
                // size comes before clip, so the rounded corners are cut from the final zoomed
                // square.
                ProductImage(
                    imageUrl = product.imageUrl,
                    contentDescription = product.name,
                    modifier = Modifier
                        .size(96.dp * zoom)
                        .clip(RoundedCornerShape(12.dp))
                )
                // Draws nothing when the product has no discount.
                DiscountBadge(
                    product = product,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(4.dp)
                )
            }
            Spacer(modifier = Modifier.width(12.dp))
            // weight(1f) gives the text column all the width left after the image and spacer, so
            // long names wrap or ellipsize instead of overflowing.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = product.name,
                    fontSize = 15.sp * zoom,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // Shows the shop name when there is one, otherwise the category, always on a
                // single line.
                Text(
                    text = product.shopName ?: product.category,
                    fontSize = 12.sp * zoom,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(modifier = Modifier.height(4.dp))
                // The strikethrough size is derived from the one passed in: at a factor of 1.25
                // the price is 20.sp and the struck price is 15.sp.
                ProductPrices(product = product, priceFontSize = 16.sp * zoom)
                Spacer(modifier = Modifier.height(6.dp))
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The offer button is sized by its content, so the heart sits right after it
                    // rather than at the row's end.
                    Button(
                        onClick = { onOpenInStore(product) },
                        modifier = Modifier.testTag("offer_button_${product.id}"),
                        shape = RoundedCornerShape(12.dp),
                        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 4.dp)
                    ) {
                        // Only the label's font scales with zoom. The padding does not.
                        Text("Ver oferta", fontSize = 13.sp * zoom)
                    }
                    // No iconSize is passed, so the heart keeps the 22.dp default at every zoom.
                    FavoriteHeartButton(
                        isFavorite = isFavorite,
                        onToggle = { onFavoriteToggle(product) },
                        modifier = Modifier.testTag("favorite_button_${product.id}")
                    )
                }
            }
        }
    }
}
