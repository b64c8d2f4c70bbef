/*
 * Saves the product view mode and zoom percent in a private SharedPreferences file opened from the
 * application context. Zoom is snapped to the nearest allowed level both when saved and when read
 * back. A missing or unrecognised view mode id reads back as GRID. getPreferences reads each key
 * separately and combines them into one ProductDisplayPreferences.
 */
package com.example.ui.components.display

import android.content.Context
import android.content.SharedPreferences

class ProductDisplayPreferencesManager(context: Context) {
    private val prefs: SharedPreferences = context.applicationContext.getSharedPreferences(
        PREFS_NAME, Context.MODE_PRIVATE
    )

    fun getViewMode(): ProductViewMode {
        val stored = prefs.getString(KEY_VIEW_MODE, ProductViewMode.GRID.id)
        return ProductViewMode.fromId(stored)
    }

    fun saveViewMode(mode: ProductViewMode) {
        prefs.edit().putString(KEY_VIEW_MODE, mode.id).apply()
    }

    fun getZoomPercent(): Int {
        val stored = prefs.getInt(KEY_ZOOM_PERCENT, ProductZoomLevel.DEFAULT)
        return ProductZoomLevel.findClosest(stored)
    }

    fun saveZoomPercent(zoomPercent: Int) {
        // Snapping before storing means 110 is saved as 115, because 115 is 5 away and 100 is 10
        // away.
        val normalized = ProductZoomLevel.findClosest(zoomPercent)
        prefs.edit().putInt(KEY_ZOOM_PERCENT, normalized).apply()
    }

    fun getPreferences(): ProductDisplayPreferences {
        return ProductDisplayPreferences(
            viewMode = getViewMode(),
            zoomPercent = getZoomPercent()
        )
    }

    companion object {
        private const val PREFS_NAME = "kitty_casa_display_prefs"
        private const val KEY_VIEW_MODE = "pref_product_view_mode"
        private const val KEY_ZOOM_PERCENT = "pref_product_zoom_percent"
    }
}
