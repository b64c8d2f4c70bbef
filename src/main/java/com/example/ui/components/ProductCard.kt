/*
 * Product card for grids, plus the shared pieces that ProductCompactCard and ProductListCard also
 * use: the price formatter, the price row, the discount badge and the favorite heart. ProductCard
 * stacks ProductImage, DiscountBadge and FavoriteHeartButton in a Box, then puts the name,
 * ProductPrices and the offer button below. Each callback receives the product itself, so callers
 * need no state of their own to know which card was tapped. The heart button is the only piece
 * with state: it keeps its own scale Animatable and coroutine scope, while isFavorite always comes
 * from the caller.
 */
package com.example.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.local.entity.ProductEntity
import com.example.ui.screens.animateHeartScale
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Grid card: square image with the discount badge and the favorite heart over it, then name,
 * prices and the offer button. Tapping anywhere else opens the product.
 */
@Composable
fun ProductCard(
    product: ProductEntity,
    isFavorite: Boolean,
    onClick: (ProductEntity) -> Unit,
    onFavoriteToggle: (ProductEntity) -> Unit,
    onOpenInStore: (ProductEntity) -> Unit,
    modifier: Modifier = Modifier
) {
    // The whole card is clickable, but the heart and offer buttons handle their own taps, so those
    // reach their own callbacks rather than onClick. Each test tag ends in product.id, so a test
    // can pick one card out of a grid.
    Card(
        onClick = { onClick(product) },
        modifier = modifier
            .fillMaxWidth()
            .testTag("product_card_${product.id}"),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        // Box draws its children in declaration order, so the image must come first for the badge
        // and heart to sit on top of it.
        Box {
            // fillMaxWidth with aspectRatio(1f) makes the image a square as wide as the card. The
            // placeholder uses the same modifier, so the layout does not jump when the bitmap
            // arrives.
            ProductImage(
                imageUrl = product.imageUrl,
                contentDescription = product.name,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
            )
            // When there is no discount, DiscountBadge emits nothing, so the image corner stays
            // clear.
            DiscountBadge(
                product = product,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(8.dp)
            )
            // The 4.dp padding is half the badge's 8.dp, because the IconButton already has space
            // around its icon.
            FavoriteHeartButton(
                isFavorite = isFavorite,
                onToggle = { onFavoriteToggle(product) },
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(4.dp)
                    .testTag("favorite_button_${product.id}")
            )
        }
        Column(modifier = Modifier.padding(12.dp)) {
            Text(
                text = product.name,
                style = MaterialTheme.typography.titleMedium,
                // Two lines always, so cards side by side line up their prices and buttons.
                minLines = 2,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(modifier = Modifier.height(6.dp))
            ProductPrices(product = product)
            Spacer(modifier = Modifier.height(10.dp))
            // The store callback is separate from the card's onClick, so opening the offer and
            // opening the product detail stay two different actions.
            Button(
                onClick = { onOpenInStore(product) },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("offer_button_${product.id}"),
                shape = RoundedCornerShape(12.dp),
                contentPadding = PaddingValues(vertical = 6.dp)
            ) {
                Text("Ver oferta")
            }
        }
    }
}

/** Prices in reais, e.g. "R$ 129,90". */
internal fun formatPrice(value: Double): String =
    NumberFormat.getCurrencyInstance(Locale("pt", "BR")).format(value)

/**
 * Current price, and the original one struck through when it is higher (ProductEntity works it
 * out from oldPrice or the discount).
 */
@Composable
internal fun ProductPrices(
    product: ProductEntity,
    modifier: Modifier = Modifier,
    priceFontSize: TextUnit = 16.sp
) {
    // The original price is read once and may be null, in which case only the current price is
    // shown.
    val originalPrice = product.getOriginalPrice()
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = formatPrice(product.currentPrice),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            fontSize = priceFontSize,
            maxLines = 1
        )
        // Only a strictly higher original price is struck through. For example, 100.0 against
        // 100.0 shows the current price alone.
        if (originalPrice != null && originalPrice > product.currentPrice) {
            // The struck price is three quarters of the main size: with the default 16.sp it is
            // 12.sp.
            Text(
                text = formatPrice(originalPrice),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = priceFontSize * 0.75f,
                textDecoration = TextDecoration.LineThrough,
                maxLines = 1
            )
        }
    }
}

/** "-25%" pill; nothing when the product has no discount. */
@Composable
internal fun DiscountBadge(
    product: ProductEntity,
    modifier: Modifier = Modifier
) {
    // Zero and negative values both return before the Surface, so no empty pill is ever drawn. A
    // discount of 25 gives the text "-25%".
    val discount = product.getDiscountPercent()
    if (discount <= 0) return
    Surface(
        modifier = modifier,
        color = MaterialTheme.colorScheme.primary,
        shape = RoundedCornerShape(8.dp)
    ) {
        Text(
            text = "-$discount%",
            color = MaterialTheme.colorScheme.onPrimary,
            style = MaterialTheme.typography.labelLarge,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
        )
    }
}

/**
 * Filled heart for a favorite, outlined otherwise; each tap toggles and pops the heart with
 * animateHeartScale.
 */
@Composable
internal fun FavoriteHeartButton(
    isFavorite: Boolean,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
    iconSize: Dp = 22.dp
) {
    // The Animatable is remembered, so the scale survives recompositions. It starts at 1f, the
    // icon's normal size.
    val heartScale = remember { Animatable(1f) }
    val scope = rememberCoroutineScope()
    // The toggle callback runs first, then the animation is launched without waiting. The scope
    // belongs to this composition, so a running pop is cancelled when the button leaves the
    // screen.
    IconButton(
        onClick = {
            onToggle()
            scope.launch { animateHeartScale(heartScale) }
        },
        modifier = modifier,
        colors = IconButtonDefaults.iconButtonColors(
            containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.85f)
        )
    ) {
        // Reading heartScale.value here recomposes the icon on every animation frame. The icon and
        // its description follow isFavorite from the caller, not the tap itself.
        Icon(
            imageVector = if (isFavorite) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
            contentDescription = if (isFavorite) "Remover dos favoritos" else "Adicionar aos favoritos",
            tint = MaterialTheme.colorScheme.primary,
            modifier = Modifier
                .size(iconSize)
                .scale(heartScale.value)
        )
    }
}
