package com.example.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

/**
 * The app mark: a little house with the kitty bow on its roof. It fills the given modifier's size
 * and draws the house in the middle 56%, so it sits inside a round badge.
 */
@Composable
fun KittyCasaLogo(
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.primary
) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.fillMaxSize(0.56f)) {
            val w = size.width
            val h = size.height
            // Roof over the top 45%, walls below it, and a rounded door in the middle.
            val roof = Path().apply {
                moveTo(w * 0.5f, 0f)
                lineTo(w, h * 0.45f)
                lineTo(0f, h * 0.45f)
                close()
            }
            drawPath(roof, color = color)
            drawRoundRect(
                color = color,
                topLeft = Offset(w * 0.14f, h * 0.4f),
                size = Size(w * 0.72f, h * 0.6f),
                cornerRadius = CornerRadius(w * 0.06f)
            )
            drawRoundRect(
                color = Color.White.copy(alpha = 0.85f),
                topLeft = Offset(w * 0.4f, h * 0.64f),
                size = Size(w * 0.2f, h * 0.36f),
                cornerRadius = CornerRadius(w * 0.1f)
            )
        }
        // The bow sits on the roof's peak.
        KittyBowDoodle(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .offset(y = 6.dp),
            color = MaterialTheme.colorScheme.secondary,
            iconSize = 28.dp
        )
    }
}

/**
 * "Kitty Casa" in the accent colour and the text colour; the full form adds the tagline below,
 * the compact one is the name alone in a smaller size.
 */
@Composable
fun KittyCasaWordmark(
    compact: Boolean,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = buildAnnotatedString {
                withStyle(SpanStyle(color = MaterialTheme.colorScheme.primary)) { append("Kitty") }
                withStyle(SpanStyle(color = MaterialTheme.colorScheme.onSurface)) { append(" Casa") }
            },
            style = if (compact) MaterialTheme.typography.titleLarge else MaterialTheme.typography.displayLarge
        )
        if (!compact) {
            Text(
                text = "Achadinhos fofos para a sua casa",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
