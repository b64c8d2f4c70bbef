/*
 * Holds one theme choice: name, hue, lightness and preview swatch color.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

data class ColorPreset(
    val name: String,
    val hue: Float,
    val lightness: Float,
    val previewColor: Color
)
