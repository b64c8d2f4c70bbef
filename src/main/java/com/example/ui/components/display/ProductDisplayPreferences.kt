/*
 * Holds one view mode and zoom percent, defaulting to grid at 100%.
 */
package com.example.ui.components.display

data class ProductDisplayPreferences(
    val viewMode: ProductViewMode = ProductViewMode.GRID,
    val zoomPercent: Int = ProductZoomLevel.DEFAULT
)
