/*
 * Resolves light or dark mode and builds the color scheme from the given hue and lightness. It
 * then supplies the scheme and the shared Typography to MaterialTheme. Mode matching ignores case,
 * and any string other than LIGHT or DARK follows the system setting.
 */
package com.example.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun KittyCasaTheme(
    themeMode: String = "SYSTEM",
    hue: Float = 345f,
    lightness: Float = 0.52f,
    content: @Composable () -> Unit
) {
    // Determine dark/light theme state
    val isDark = when (themeMode.uppercase()) {
        "LIGHT" -> false
        "DARK" -> true
        else -> isSystemInDarkTheme()
    }

    val colors = KittyThemeColors.createDynamicColorScheme(
        hue = hue,
        lightness = lightness,
        isDark = isDark
    )

    MaterialTheme(
        colorScheme = colors,
        typography = Typography,
        content = content
    )
}
