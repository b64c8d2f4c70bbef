/*
 * Turns the available width, view mode and zoom percent into a column count and item spacing.
 * Higher zoom makes cards wider, so fewer columns fit. The column count clamps zoom to the
 * ProductZoomLevel range before using it.
 */
package com.example.ui.components.display

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

object ProductLayoutHelper {

    fun calculateColumnCount(
        availableWidth: Dp,
        viewMode: ProductViewMode,
        zoomPercent: Int
    ): Int {
        val zoomFactor = zoomPercent.coerceIn(ProductZoomLevel.MIN, ProductZoomLevel.MAX) / 100f
        val padding = 32.dp
        // Subtracting 32dp, with a floor of 100dp, keeps the division positive on narrow widths.
        // For example, 400dp leaves 368dp, which fits two 162dp grid cards at 100%.
        val usableWidth = (availableWidth - padding).coerceAtLeast(100.dp)

        return when (viewMode) {
            ProductViewMode.GRID -> {
                val cardMin = 162.dp * zoomFactor
                (usableWidth / cardMin).toInt().coerceIn(1, 8)
            }
            ProductViewMode.LIST -> {
                // Under 620dp of usable width the list uses one column; at 868dp and 100% zoom it
                // uses two.
                if (usableWidth < 620.dp) 1
                else (usableWidth / (360.dp * zoomFactor)).toInt().coerceIn(1, 3)
            }
            ProductViewMode.COMPACT -> {
                val cardMin = 118.dp * zoomFactor
                val computed = (usableWidth / cardMin).toInt()
                // Compact mode never drops below two columns, and under 340dp of usable width it
                // stops at four.
                if (usableWidth < 340.dp) computed.coerceIn(2, 4)
                else computed.coerceIn(2, 9)
            }
        }
    }

    fun calculateSpacing(viewMode: ProductViewMode, zoomPercent: Int): Dp {
        // Zoom is not clamped here; each mode's bounds cap the spacing instead.
        val factor = zoomPercent / 100f
        return when (viewMode) {
            ProductViewMode.GRID -> (12.dp * factor).coerceIn(8.dp, 20.dp)
            ProductViewMode.LIST -> (10.dp * factor).coerceIn(8.dp, 16.dp)
            ProductViewMode.COMPACT -> (8.dp * factor).coerceIn(6.dp, 14.dp)
        }
    }

    fun getZoomFactor(zoomPercent: Int): Float {
        return zoomPercent.coerceIn(ProductZoomLevel.MIN, ProductZoomLevel.MAX) / 100f
    }
}
