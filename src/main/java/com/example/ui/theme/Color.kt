/*
 * Defines the fixed list of theme presets, in display order; each gives a name, a hue in degrees,
 * a lightness fraction and a preview color.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

val KittyPresets = listOf(
    ColorPreset("Hello Kitty Rose", 345f, 0.52f, Color(0xFFE91E63)),
    ColorPreset("Morango Doce", 355f, 0.48f, Color(0xFFE63946)),
    ColorPreset("Lavanda Pastel", 270f, 0.55f, Color(0xFF9C6ADE)),
    ColorPreset("Matcha Aconchegante", 150f, 0.45f, Color(0xFF2A9D8F)),
    ColorPreset("Pêssego Quentinho", 25f, 0.55f, Color(0xFFF4845F)),
    ColorPreset("Céu Pastel", 205f, 0.52f, Color(0xFF3A86FF))
)
