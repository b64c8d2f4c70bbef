/*
 * Carries one user's theme, accent color and notification settings; updated_at may be omitted.
 */
package com.example.data.sync

data class SupabaseUserSettingsDto(
    val user_id: String,
    val theme_mode: String,
    val accent_hue: Float,
    val accent_lightness: Float,
    val notifications_enabled: Boolean,
    val updated_at: String? = null
)
