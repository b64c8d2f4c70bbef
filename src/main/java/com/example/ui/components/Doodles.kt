/*
 * Draws small decorative icons with Compose: three Canvas doodles whose shapes are placed as
 * fractions of the canvas width and height, so they scale with iconSize, plus a composable that
 * picks a Material icon from a category string. Each doodle reads w and h inside its draw scope,
 * builds paths or circles and fills them in call order, so later shapes paint over earlier ones.
 * No state is shared between the composables. Colors default to the current MaterialTheme color
 * scheme.
 */
package com.example.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AllInclusive
import androidx.compose.material.icons.filled.Bathtub
import androidx.compose.material.icons.filled.Bed
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Create
import androidx.compose.material.icons.filled.Kitchen
import androidx.compose.material.icons.filled.Weekend
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun KittyBowDoodle(
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.primary,
    iconSize: Dp = 24.dp
) {
    // Every coordinate below is a fraction of w and h, so the bow keeps its shape at any iconSize.
    Canvas(modifier = modifier.size(iconSize)) {
        val w = size.width
        val h = size.height

        // Left Bow Loop
        val leftBow = Path().apply {
            moveTo(w * 0.4f, h * 0.5f)
            // The loop starts and ends at (0.4w, 0.5h) and bulges out to 0.08w. With w = 24px it
            // spans about 1.9px to 9.6px horizontally, and close() adds no visible edge.
            cubicTo(
                w * 0.35f, h * 0.15f,  // top left curve control
                w * 0.05f, h * 0.2f,   // left outer control
                w * 0.08f, h * 0.5f    // left side mid
            )
            cubicTo(
                w * 0.05f, h * 0.8f,   // bottom left outer control
                w * 0.35f, h * 0.85f,  // bottom left curve control
                w * 0.4f, h * 0.5f     // back to center node
            )
            close()
        }

        // Right Bow Loop
        val rightBow = Path().apply {
            // This mirrors the left loop across the vertical centre line: each x is 1 minus the
            // left x, so 0.4 becomes 0.6 and 0.08 becomes 0.92.
            moveTo(w * 0.6f, h * 0.5f)
            cubicTo(
                w * 0.65f, h * 0.15f,
                w * 0.95f, h * 0.2f,
                w * 0.92f, h * 0.5f
            )
            cubicTo(
                w * 0.95f, h * 0.8f,
                w * 0.65f, h * 0.85f,
                w * 0.6f, h * 0.5f
            )
            close()
        }

        // Bow knot tails
        val leftTail = Path().apply {
            // The curve runs from the knot down to the tail tip at (0.22w, 0.92h). The two
            // straight lines come back up on a parallel track, which gives the tail its width.
            moveTo(w * 0.42f, h * 0.58f)
            quadraticTo(
                w * 0.30f, h * 0.85f,
                w * 0.22f, h * 0.92f
            )
            lineTo(w * 0.32f, h * 0.90f)
            lineTo(w * 0.46f, h * 0.65f)
            close()
        }
        val rightTail = Path().apply {
            moveTo(w * 0.58f, h * 0.58f)
            quadraticTo(
                w * 0.70f, h * 0.85f,
                w * 0.78f, h * 0.92f
            )
            lineTo(w * 0.68f, h * 0.90f)
            lineTo(w * 0.54f, h * 0.65f)
            close()
        }

        // Render tails with slight alpha
        drawPath(leftTail, color = color.copy(alpha = 0.9f), style = Fill)
        drawPath(rightTail, color = color.copy(alpha = 0.9f), style = Fill)

        // Render Bow Lobes
        drawPath(leftBow, color = color, style = Fill)
        // The knot oval drawn next spans 0.38w to 0.62w, so it covers the points where the loops
        // meet at 0.4w and 0.6w.
        drawPath(rightBow, color = color, style = Fill)

        // Bow Center knot sphere
        drawOval(
            color = color,
            topLeft = Offset(w * 0.38f, h * 0.36f),
            size = Size(w * 0.24f, h * 0.28f)
        )

        // Small highlight on the knot
        drawOval(
            color = Color.White.copy(alpha = 0.4f),
            topLeft = Offset(w * 0.42f, h * 0.4f),
            size = Size(w * 0.08f, h * 0.08f)
        )
    }
}

@Composable
fun SparkleDoodle(
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.primary,
    iconSize: Dp = 16.dp
) {
    Canvas(modifier = modifier.size(iconSize)) {
        val w = size.width
        val h = size.height
        val cx = w / 2f
        val cy = h / 2f

        // The four quadratic segments all use the centre as their control point. The path runs
        // top, right, bottom, left, top, so each edge bows inward and forms a four-pointed star
        // with its tips at the edge midpoints.
        val sparkle = Path().apply {
            moveTo(cx, 0f)
            quadraticTo(cx, cy, w, cy)
            quadraticTo(cx, cy, cx, h)
            quadraticTo(cx, cy, 0f, cy)
            quadraticTo(cx, cy, cx, 0f)
            close()
        }
        drawPath(sparkle, color = color, style = Fill)
    }
}

@Composable
fun FlowerDoodle(
    modifier: Modifier = Modifier,
    secondaryColor: Color = MaterialTheme.colorScheme.secondary,
    tertiaryColor: Color = MaterialTheme.colorScheme.tertiary,
    iconSize: Dp = 18.dp
) {
    Canvas(modifier = modifier.size(iconSize)) {
        val w = size.width
        val h = size.height
        val cx = w / 2f
        val cy = h / 2f
        // Petal centres sit 0.26w out, so their outer edges reach 0.44w, inside the 0.5w
        // half-width. The 0.15w centre disk overlaps their inner edges, which are at 0.08w.
        val petalRadius = w * 0.18f

        // Draw 5 outer flower petals
        val angles = listOf(0.0, 72.0, 144.0, 216.0, 288.0)
        // The angles are 72° apart and start at 0°, to the right of centre. Canvas y grows
        // downward, so 72° places the next petal below and to the right.
        for (angle in angles) {
            val rad = Math.toRadians(angle)
            // The x offset scales with w and the y offset with h, so on a non-square canvas the
            // petals sit on an ellipse while their radius still follows w.
            val xOffset = ((w * 0.26f) * cos(rad)).toFloat()
            val yOffset = ((h * 0.26f) * sin(rad)).toFloat()
            drawCircle(
                color = secondaryColor,
                radius = petalRadius,
                center = Offset(cx + xOffset, cy + yOffset)
            )
        }

        // center flower disk
        drawCircle(
            color = tertiaryColor,
            radius = w * 0.15f,
            center = Offset(cx, cy)
        )
    }
}

@Composable
fun CategoryIcon(
    category: String,
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.primary
) {
    // Trimming and lowercasing let " Cozinha " match. The Portuguese words match by substring, so
    // "sala de estar" hits "sala", but the English words must match exactly. The first matching
    // branch wins.
    val cleanCat = category.trim().lowercase()
    val icon = when {
        cleanCat.contains("cozinha") || cleanCat == "kitchen" -> Icons.Filled.Kitchen
        cleanCat.contains("sala") || cleanCat == "living" -> Icons.Filled.Weekend
        cleanCat.contains("quarto") || cleanCat == "bedroom" -> Icons.Filled.Bed
        cleanCat.contains("banheiro") || cleanCat == "bathroom" -> Icons.Filled.Bathtub
        cleanCat.contains("papelaria") || cleanCat == "stationery" -> Icons.Filled.Create
        cleanCat.contains("tudo") || cleanCat == "all" -> Icons.Filled.AllInclusive
        else -> Icons.Filled.Category
    }

    // The accessibility description uses the raw category, not the cleaned string.
    Icon(
        imageVector = icon,
        contentDescription = category,
        modifier = modifier,
        tint = color
    )
}
