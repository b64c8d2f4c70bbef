/*
 * Builds a full Material 3 color scheme from a single hue and lightness. The primary color comes
 * from the given hue, secondary from the hue shifted by 25 degrees, and tertiary from the opposite
 * hue. Background, surface and outline roles use fixed colors for each mode. All derived colors go
 * through hslToColor, and onPrimary and onSecondary are picked by a luminance check so text stays
 * readable.
 */
package com.example.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color
import androidx.core.graphics.ColorUtils

object KittyThemeColors {
    /**
     * Clamps hue to 0..360 and saturation and lightness to 0..1 before converting, so out-of-range
     * input gives an edge color rather than an error.
     */
    fun hslToColor(hue: Float, saturation: Float, lightness: Float): Color {
        val hsl = floatArrayOf(hue.coerceIn(0f, 360f), saturation.coerceIn(0f, 1f), lightness.coerceIn(0f, 1f))
        return Color(ColorUtils.HSLToColor(hsl))
    }

    fun isLightColor(color: Color): Boolean {
        // Perceived luminance formula
        val r = color.red
        val g = color.green
        val b = color.blue
        // The weights sum to 1, so lum stays within 0..1; white gives 1.0 (light, so dark text),
        // and black gives 0.0 (white text).
        val lum = 0.2126 * r + 0.7152 * g + 0.0722 * b
        return lum > 0.5
    }

    fun createDynamicColorScheme(hue: Float, lightness: Float, isDark: Boolean): ColorScheme {
        // The clamp keeps primary from being near black or white, for example lightness 0.9
        // becomes 0.75 and 0.1 becomes 0.25, while a preset value of 0.52 passes through
        // unchanged.
        val primary = hslToColor(hue, 0.82f, lightness.coerceIn(0.25f, 0.75f))
        val onPrimary = if (isLightColor(primary)) Color(0xFF1B1B1F) else Color.White
        
        // Wraps past 360, for example hue 345 gives 370 % 360 = 10.
        val secondaryHue = (hue + 25f) % 360f
        val secondary = hslToColor(secondaryHue, 0.55f, if (isDark) 0.65f else 0.45f)
        val onSecondary = if (isLightColor(secondary)) Color(0xFF1B1B1F) else Color.White
        
        // Complementary hue: 345 gives 525 % 360 = 165.
        val tertiaryHue = (hue + 180f) % 360f
        val tertiary = hslToColor(tertiaryHue, 0.6f, if (isDark) 0.7f else 0.48f)
        
        // Containers are dark with light "on" text in dark mode and light with dark "on" text in
        // light mode, all keeping the role's hue.
        return if (isDark) {
            darkColorScheme(
                primary = primary,
                onPrimary = onPrimary,
                primaryContainer = hslToColor(hue, 0.5f, 0.24f),
                onPrimaryContainer = hslToColor(hue, 0.9f, 0.88f),
                
                secondary = secondary,
                onSecondary = onSecondary,
                secondaryContainer = hslToColor(secondaryHue, 0.4f, 0.22f),
                onSecondaryContainer = hslToColor(secondaryHue, 0.8f, 0.88f),
                
                tertiary = tertiary,
                onTertiary = Color(0xFF1E1B1B),
                
                background = Color(0xFF131114),
                onBackground = Color(0xFFF3EDF4),
                
                surface = Color(0xFF1E1A1F),
                onSurface = Color(0xFFF3EDF4),
                surfaceVariant = Color(0xFF2D2730),
                onSurfaceVariant = Color(0xFFD4C9D8),
                
                outline = Color(0xFF756C7A),
                outlineVariant = Color(0xFF453E4A)
            )
        } else {
            lightColorScheme(
                primary = primary,
                onPrimary = onPrimary,
                primaryContainer = hslToColor(hue, 0.65f, 0.92f),
                onPrimaryContainer = hslToColor(hue, 0.9f, 0.2f),
                
                secondary = secondary,
                onSecondary = onSecondary,
                secondaryContainer = hslToColor(secondaryHue, 0.5f, 0.92f),
                onSecondaryContainer = hslToColor(secondaryHue, 0.8f, 0.2f),
                
                tertiary = tertiary,
                onTertiary = Color.White,
                
                background = Color(0xFFFFF9FA),
                onBackground = Color(0xFF231A1D),
                
                surface = Color(0xFFFFFFFF),
                onSurface = Color(0xFF231A1D),
                surfaceVariant = Color(0xFFF7EFF2),
                onSurfaceVariant = Color(0xFF6B5860),
                
                outline = Color(0xFFD4C0C8),
                outlineVariant = Color(0xFFECE0E5)
            )
        }
    }
}
